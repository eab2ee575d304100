/* Stand-in for the host's psdi.app.asset.FldAssetnum: the host can't be had, so this plain version lets the add-on run. */
package psdi.app.asset;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboValue;
import psdi.util.MXException;

/**
 * An asset-number field: its value must be an asset.
 */
public class FldAssetnum extends MAXTableDomain
{
	public FldAssetnum(MboValue mbv) throws MXException
	{
		super(mbv);
		setRelationship("ASSET", "assetnum = :" + mbv.getAttributeName());
	}
}
