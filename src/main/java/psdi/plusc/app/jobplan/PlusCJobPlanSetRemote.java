/*
 * Remote interface that exposes the PlusCJobPlanSet save, which first clears linked datasheet
 * asset rows.
 */
package psdi.plusc.app.jobplan;

import java.rmi.RemoteException;

import psdi.app.jobplan.JobPlanSetRemote;
import psdi.util.MXException;

public interface PlusCJobPlanSetRemote extends JobPlanSetRemote {

	public void save() throws MXException, RemoteException;

}
