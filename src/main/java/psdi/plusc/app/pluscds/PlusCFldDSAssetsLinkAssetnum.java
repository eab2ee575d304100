/*
 * Looks up and validates an asset number on an assets-link record. Choices are limited to the
 * record's organisation and site and, while the record is not a zombie, to assets not in any
 * status that translates to DECOMMISSIONED. validate and getList both rebuild the criteria before
 * delegating, and action rechecks the item, asset and location combination on the owning
 * PlusCDSAssetsLink.
 */
package psdi.plusc.app.pluscds;

import java.rmi.RemoteException;

import psdi.app.asset.FldAssetnum;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.util.MXException;

public class PlusCFldDSAssetsLinkAssetnum extends FldAssetnum {

	public PlusCFldDSAssetsLinkAssetnum(MboValue mbv) throws MXException
	  {
	    super(mbv);
	    String attr = getMboValue().getAttributeName();	    
	    // The relationship binds to whichever attribute this class is attached to, not a fixed
	    // column name.
	    setRelationship("ASSET", "assetnum = :" + attr);
	    String lookupkeymapping[][] = {
	      {
	          "orgid", "siteid", "assetnum"
	      },{
	          "orgid", "siteid", "assetnum"
	      }
	    };
	    setLookupKeyMapInOrder(lookupkeymapping[0], lookupkeymapping[1]);
	  }
	
	  public void validate()
	    throws MXException, RemoteException
	  {
	    setListCriteria(buildListCriteria());
	    super.validate();
	  }
	  
	  public String buildListCriteria()
	    throws MXException, RemoteException
	  {
	    MboRemote mbo = getMboValue().getMbo();
	    String criteria;
	    // For a zombie record the status filter is dropped, and " 1=1 " keeps the appended " and"
	    // clauses valid.
	    if(!mbo.isZombie())
	    {
	        // Every external synonym of DECOMMISSIONED in LOCASSETSTATUS is excluded.
	        String attributeValue = getTranslator().toExternalList("LOCASSETSTATUS", "DECOMMISSIONED");
	    	criteria = " status not in (" +  attributeValue + ") ";
	    }
	    else
	    {
	    	criteria = " 1=1 ";
	    }
	    // Example: a live record with orgid set and siteid null gives " status not in (...)  and
	    // (orgid=:orgid) ".
	    if(!mbo.isNull("orgid"))
	      criteria = criteria + " and (orgid=:orgid) ";
	    if(!mbo.isNull("siteid"))
	      criteria = criteria + " and (siteid=:siteid) ";    
	
	    return criteria;
	  }

	public MboSetRemote getList()
	      throws MXException, RemoteException
	{
			setListCriteria(buildListCriteria());
			return super.getList();
	}
   
	/**
	* validate the item/asset/location combination and clear the asset description when the asset is emptied
	*/
	public void action()
		throws MXException, RemoteException
	{
		((PlusCDSAssetsLink)getMboValue().getMbo()).validateItemEqLoc(false,true,false);
		// Runs after the combination check above, whose second flag marks the asset as the changed
		// field; an emptied asset also blanks ASSETDESCRIPTION.
		if (getMboValue().isNull() || getMboValue().getString().equalsIgnoreCase("")){
			getMboValue().getMbo().setValue("ASSETDESCRIPTION", "", 3L);
		}
	  }
}
