/* Stand-in for the host's psdi.app.item.FldItemnum: the host can't be had, so this plain version lets the add-on run. */
package psdi.app.item;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboValue;
import psdi.util.MXException;

/**
 * An item-number field: its value must be an item.
 */
public class FldItemnum extends MAXTableDomain
{
	public FldItemnum(MboValue mbv) throws MXException
	{
		super(mbv);
		setRelationship("ITEM", "itemnum = :" + mbv.getAttributeName());
	}
}
