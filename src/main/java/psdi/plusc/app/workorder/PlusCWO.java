package psdi.plusc.app.workorder;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;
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
		if (getBoolean("historyflag"))
			throw new MXApplicationException("workorder", "WOHistoryNoEdit", new Object[] {getString("wonum"), relationship});
	}

	public boolean canEditAsFoundAsLeftFields() throws MXException, RemoteException
	{
		return !getBoolean("historyflag");
	}

	public boolean canEditAsset() throws MXException, RemoteException
	{
		return !getBoolean("historyflag");
	}

	public void copyDSPlanToWO(Mbo plan) throws MXException, RemoteException
	{
		throw new UnsupportedOperationException("PlusCWO.copyDSPlanToWO is not written yet");
	}
}
