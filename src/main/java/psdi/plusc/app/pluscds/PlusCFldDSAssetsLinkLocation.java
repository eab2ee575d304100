/*
 * Looks up and validates a location on an assets-link record through the LOCATIONS relationship
 * keyed on this attribute. Choices are limited to the record's orgid and siteid when those are
 * filled. validate and getList rebuild the criteria before each use, and action rechecks the item,
 * asset and location combination on the owning PlusCDSAssetsLink.
 */
package psdi.plusc.app.pluscds;

import java.rmi.RemoteException;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.util.MXException;

public class PlusCFldDSAssetsLinkLocation extends MAXTableDomain {
	
	public PlusCFldDSAssetsLinkLocation(MboValue mbv) throws MXException
	  {
	    super(mbv);
	    String attr = getMboValue().getAttributeName();	    
	    setRelationship("LOCATIONS", "location = :" + attr);
	    String lookupkeymapping[][] = {
	      {
	          "orgid", "siteid", "location"
	      },{
	          "orgid", "siteid", "location"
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
	    // Unlike the asset field, no status filter is applied; with orgid and siteid both null the
	    // criteria stay " 1=1 ".
	    String criteria = " 1=1 ";
	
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
	* validate the item/asset/location combination and clear the asset description when the location is emptied
	*/
	public void action()
		throws MXException, RemoteException
	{
		PlusCDSAssetsLink assetsLink = (PlusCDSAssetsLink)getMboValue().getMbo();
		// The third flag marks the location as the changed field; the item and asset fields pass
		// true in the first and second places.
		assetsLink.validateItemEqLoc(false,false,true);
		// An emptied location also blanks ASSETDESCRIPTION.
		if (getMboValue().isNull() || getMboValue().getString().equalsIgnoreCase("")){
			getMboValue().getMbo().setValue("ASSETDESCRIPTION", "", 3L);
		}
  }
}
