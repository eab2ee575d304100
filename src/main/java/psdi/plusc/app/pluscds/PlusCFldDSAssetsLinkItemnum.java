/*
 * Looks up and validates an item number on an assets-link record. Item sets are narrowed to those
 * reachable from the record's orgid, from its siteid through the site's organisation, and to its
 * own itemsetid, each only when that field is filled. validate and getList rebuild the criteria on
 * every call, and getList also filters to rotating items. action rechecks the item, asset and
 * location combination on the owning PlusCDSAssetsLink.
 */
package psdi.plusc.app.pluscds;

import java.rmi.RemoteException;

import psdi.app.item.FldItemnum;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.util.MXException;

public class PlusCFldDSAssetsLinkItemnum extends FldItemnum {

	public PlusCFldDSAssetsLinkItemnum(MboValue mbv) throws MXException
	  {
	    super(mbv);
	    String lookupkeymapping[][] = new String[][] {
	      {
	          "itemsetid", "itemnum"
	      },{
	          "itemsetid", "itemnum"
	      }
	    };
	    // Source and target keys are the same two names in the same order.
	    setLookupKeyMapInOrder(lookupkeymapping[0], lookupkeymapping[1]);
	  }
	
	  /**
	   * validates against the list criteria
	   */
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
	    // Starting with " 1=1 " lets each filled field append an " and" clause; with orgid, siteid
	    // and itemsetid all null the list is unrestricted.
	    String criteria = " 1=1 ";
	    if(!mbo.isNull("orgid"))
	      criteria = criteria + " and (itemsetid in (select itemsetid from organization where orgid=:orgid)) ";
	    if(!mbo.isNull("siteid"))
	      criteria = criteria + " and (itemsetid in (select itemsetid from organization where orgid in (select orgid from site where siteid=:siteid))) ";
	    if(!mbo.isNull("itemsetid"))
	      criteria = criteria + " and (itemsetid=:itemsetid) ";
	    return criteria;
	  }
	
	  public MboSetRemote getList()
	    throws MXException, RemoteException
	  {
			setListCriteria(buildListCriteria());
	    MboSetRemote set = super.getList();
	    // The rotating filter is a QBE on the lookup list only; validate checks against the list
	    // criteria without it.
	    set.setQbe("rotating", "1");
	    return set;
	  }
	  
	  /**
	   * validate the item/asset/location combination and clear the asset description when the item is emptied
	   */
	  public void action()
		throws MXException, RemoteException
	  {
			((PlusCDSAssetsLink)getMboValue().getMbo()).validateItemEqLoc(true,false,false);
			// Runs after the combination check above, whose first flag marks the item as the
			// changed field; an emptied item also blanks ASSETDESCRIPTION.
			if (getMboValue().isNull() || getMboValue().getString().equalsIgnoreCase("")){
				getMboValue().getMbo().setValue("ASSETDESCRIPTION", "", 3L);
			}
	  }
  
}
