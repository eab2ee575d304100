package psdi.plusc.app.pluscds;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.util.MXApplicationException;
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

	/**
	 * Keeps the link's item, asset and location in agreement: when the link has an asset, that asset
	 * must have the link's item and location where those are set. The flag of the field that just
	 * changed picks the check and its message. A found asset gives ASSETDESCRIPTION its description.
	 */
	public void validateItemEqLoc(boolean item, boolean asset, boolean location) throws MXException, RemoteException
	{
		// Without an asset there is nothing to compare, and ASSETDESCRIPTION is left as it is.
		if (isNull("assetnum"))
			return;
		String where = "assetnum = :assetnum";
		// The site narrows the lookup only when the link has one.
		if (!isNull("siteid"))
			where = where + " and siteid = :siteid";
		MboSetRemote assetSet = getMboSet("$pluscdsasset", "ASSET", where);
		// Reset so the lookup follows the link's current assetnum and siteid.
		assetSet.reset();
		MboRemote assetMbo = assetSet.getMbo(0);
		// An asset that is not there is refused by the asset field itself.
		if (assetMbo == null)
			return;
		// An empty item or location on the link never counts as differing.
		boolean itemDiffers = !isNull("itemnum") && !getString("itemnum").equals(assetMbo.getString("itemnum"));
		boolean locationDiffers = !isNull("location") && !getString("location").equals(assetMbo.getString("location"));
		// Only checks whose flag is true can throw; with all flags false the description is still
		// set.
		if (item && itemDiffers)
			throw new MXApplicationException("plusdsplan", "ItemNotEqAsset", new Object[] {getString("itemnum"), getString("assetnum")});
		if (location && locationDiffers)
			throw new MXApplicationException("plusdsplan", "LocationNotEqAsset", new Object[] {getString("location"), getString("assetnum")});
		if (asset && (itemDiffers || locationDiffers))
			throw new MXApplicationException("plusdsplan", "AssetNotEqItemLoc", new Object[] {getString("assetnum"), getString("itemnum"), getString("location")});
		// Reached only when no check above threw.
		setValue("assetdescription", assetMbo.getString("description"), 11L);
	}
}
