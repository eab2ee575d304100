/* Stand-in for the host's psdi.app.jobplan.JobPlanSet: the host can't be had, so this plain version lets the add-on run. */
package psdi.app.jobplan;

import java.rmi.RemoteException;

import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * The set class of JOBPLAN.
 */
public class JobPlanSet extends MboSet implements JobPlanSetRemote
{
	public JobPlanSet(MboServerInterface ms) throws MXException, RemoteException
	{
		super(ms);
	}
}
