package psdi.plusc.app.workorder;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * This mbo class represents a work order that data sheets are applied to.
 */
public class PlusCWO extends Mbo implements PlusCWORemote
{
	public PlusCWO(MboSet ms) throws MXException, RemoteException
	{
		super(ms);
	}

	/**
	 * A work order in history can't have its related records changed.
	 */
	public void canEditRelatedSet(String relationship) throws MXException, RemoteException
	{
		// Every relationship is refused alike; the message carries the work order number and the
		// relationship name.
		if (getBoolean("historyflag"))
			throw new MXApplicationException("workorder", "WOHistoryNoEdit", new Object[] {getString("wonum"), relationship});
	}

	public boolean canEditAsFoundAsLeftFields() throws MXException, RemoteException
	{
		// False while historyflag is set, so the as-found and as-left fields lock once the work
		// order is in history.
		return !getBoolean("historyflag");
	}

	public boolean canEditAsset() throws MXException, RemoteException
	{
		return !getBoolean("historyflag");
	}

	/**
	 * Copies an approved data sheet onto this work order's data sheet record of the same plan
	 * number (the current record of PLUSCWODS when it is that one): the plan's description and
	 * revision, each instrument with its points, and the plan's doclinks onto the work order.
	 */
	public void copyDSPlanToWO(Mbo plan) throws MXException, RemoteException
	{
		String dsplannum = plan.getString("dsplannum");
		MboSetRemote wodsSet = getMboSet("PLUSCWODS");
		MboRemote wods = wodsSet.getMbo();
		// The current record is used only when it is live and of this plan; otherwise the whole
		// set is searched.
		if (wods == null || wods.toBeDeleted() || !wods.getString("dsplannum").equals(dsplannum))
		{
			wods = null;
			MboRemote candidate = null;
			// Stops at the first live record with the plan number; a record marked for deletion is
			// skipped even when it matches.
			for (int i = 0; wods == null && (candidate = wodsSet.getMbo(i)) != null; i++)
			{
				if (!candidate.toBeDeleted() && candidate.getString("dsplannum").equals(dsplannum))
					wods = candidate;
			}
			// With no data sheet of this plan on the work order, nothing is copied, doclinks
			// included, and no error is raised.
			if (wods == null)
				return;
		}

		wods.setValue("description", plan.getString("description"), 11L);
		wods.setValue("revisionnum", plan.getString("revisionnum"), 11L);

		// What the instrument and point sets hold before the copy is an earlier copy onto this
		// work order (another revision, or rows the caller removed through a set of its own): it
		// goes, so the record holds the plan's instruments and points once.
		MboSetRemote wodsInstrSet = wods.getMboSet("PLUSCWODSINSTR");
		wodsInstrSet.deleteAll(2L);
		MboSetRemote planInstrSet = plan.getMboSet("PLUSCDSINSTR");
		MboRemote planInstr = null;
		for (int i = 0; (planInstr = planInstrSet.getMbo(i)) != null; i++)
		{
			MboRemote wodsInstr = planInstr.copy(wodsInstrSet);
			MboSetRemote wodsPoints = wodsInstr.getMboSet("PLUSCWODSINSTRPOINTS");
			// Cleared before the plan's points come in, so the new instrument ends with exactly
			// the plan's points.
			wodsPoints.deleteAll(2L);
			planInstr.getMboSet("PLUSCDSINSTRPOINTS").copy(wodsPoints);
		}

		// A plan doclink the work order already holds (same document, docinfoid and doctype, as
		// PlusCWODS.removeDSDocLinksFromWO matches them) is not copied again.
		MboSetRemote planDocLinks = plan.getMboSet("DOCLINKS");
		MboSetRemote woDocLinks = getMboSet("DOCLINKS");
		MboRemote planDoc = null;
		for (int i = 0; (planDoc = planDocLinks.getMbo(i)) != null; i++)
		{
			boolean there = false;
			MboRemote woDoc = null;
			for (int j = 0; (woDoc = woDocLinks.getMbo(j)) != null; j++)
			{
				// A work order link marked for deletion doesn't count, so its document is copied
				// again.
				there |= !woDoc.toBeDeleted() && planDoc.getString("document").equals(woDoc.getString("document"))
						&& planDoc.getString("docinfoid").equals(woDoc.getString("docinfoid"))
						&& planDoc.getString("doctype").equals(woDoc.getString("doctype"));
			}
			if (!there)
				planDoc.copy(woDocLinks);
		}
	}
}
