/*
 * Builds PlusCJobPlan rows for this set and extends save. Before the base save runs, it clears the
 * PLUSCJPDSASSETSPLINK rows under each JPASSETSPLINK row of the current job plan that is marked
 * for deletion.
 */
package psdi.plusc.app.jobplan;

import java.rmi.RemoteException;

import psdi.app.jobplan.JobPlanSet;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

public class PlusCJobPlanSet extends JobPlanSet implements PlusCJobPlanSetRemote
{

	public PlusCJobPlanSet(MboServerInterface ms)
			throws MXException, RemoteException {
		super(ms);

	}
	/**
	 * Called to create each row object, so every row this set builds is a PlusCJobPlan.
	 */
	protected Mbo getMboInstance(MboSet plusjobplanset) throws MXException,
			RemoteException {
		return new PlusCJobPlan(plusjobplanset);

	}

	/**
	 * This method delete the rows in PlusCjpdsAssetsLink.
	 */
	public void save() throws MXException, RemoteException {
		MboRemote plusjobplan = getMbo(getCurrentPosition());
		int i = 0;
		if (plusjobplan != null) {
			MboSetRemote plusjobplanAssetSet = plusjobplan.getMboSet("JPASSETSPLINK");
			MboRemote plusjobplanAssets = null;
			// Walks the link set by index until getMbo returns null, so an empty link set skips
			// the loop entirely.
			while ((plusjobplanAssets = plusjobplanAssetSet.getMbo(i)) != null) {
				if (plusjobplanAssets.toBeDeleted()) {
					plusjobplanAssets.getMboSet("PLUSCJPDSASSETSPLINK").deleteAll();
				}
				i++;
			}
		}
		// The base save runs only after the loop, so every deleteAll call above is made before it.
		super.save();
	}

}
