package psdi.plusc.app.jobplan;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * This mbo class represents a job plan.
 */
public class PlusCJobPlan extends Mbo
{
	/**
	 * The owning set is handed to Mbo unchanged; nothing else is added.
	 */
	public PlusCJobPlan(MboSet plusjobplanset) throws MXException, RemoteException
	{
		super(plusjobplanset);
	}
}
