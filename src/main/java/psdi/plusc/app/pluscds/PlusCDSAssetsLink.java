package psdi.plusc.app.pluscds;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * This mbo class represents a link of a data sheet to an asset, a location or an item.
 */
public class PlusCDSAssetsLink extends Mbo
{
	public PlusCDSAssetsLink(MboSet ms) throws MXException, RemoteException
	{
		super(ms);
	}

	public void validateItemEqLoc(boolean item, boolean asset, boolean location) throws MXException, RemoteException
	{
		throw new UnsupportedOperationException("PlusCDSAssetsLink.validateItemEqLoc is not written yet");
	}
}
