package psdi.plusc.app.pluscds;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * The set of the asset, location and item links of a data sheet.
 */
public class PlusCDSAssetsLinkSet extends MboSet
{
	public PlusCDSAssetsLinkSet(MboServerInterface ms) throws MXException, RemoteException
	{
		super(ms);
	}

	/**
	 * Every record this set creates is a PlusCDSAssetsLink, so validateItemEqLoc is available on
	 * it.
	 */
	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
	{
		return new PlusCDSAssetsLink(ms);
	}
}
