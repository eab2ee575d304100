/*
 * Governs a work order DS plan number field: it binds the field to the PLUSDSPLAN table by plan
 * number, builds the lookup list, validates entries and copies the chosen plan into the record.
 * getList offers approved plans for the record's org and site, narrowed to plans linked to the
 * record's asset when the owner's usembodata is true and no smart find is running. smartFind
 * raises the smart flag, and getList clears it on each call.
 */
package psdi.plusc.app.pluscds;

import java.rmi.RemoteException;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.plusc.app.workorder.PlusCWORemote;
import psdi.util.MXException;

public class PlusCFldWODSPlanNum extends MAXTableDomain
{
	// Set while a smart find is running so the asset restriction is skipped for that list
	boolean smart = false;
    public PlusCFldWODSPlanNum(MboValue mbv) throws MXException
    {
      super(mbv);
      setRelationship("PLUSDSPLAN", "dsplannum=:dsplannum");
      String[] associatedFields= {"revisionnum", "dsplannum"};
      // The lookup copies the chosen row's revisionnum and dsplannum into the same-named fields,
      // in that order.
      setLookupKeyMapInOrder(new String[] {"revisionnum", "dsplannum"}, associatedFields);
    }
    
    public MboSetRemote getList() throws MXException, RemoteException
    {

    	Mbo mbo = getMboValue().getMbo();

    	// Zombie records skip every filter and get the plain PLUSDSPLAN relationship set.
    	if (!mbo.isZombie())
    	{
    		String whereClauseSuffix = "";
    		String whereClause = "status in (" + getTranslator().toExternalList("PLUSCDSSTATUS", "APPR") + " ) and ((orgid=:orgid and siteid=:siteid) or (orgid=:orgid and siteid is null) or (orgid is null and siteid is null))";

    		// If work order is for an asset, restrict DS Plan List to DS Plans linked to that asset.
    		boolean singleUseDS = mbo.getOwner().getBoolean("usembodata");
    		if (singleUseDS && !smart && !mbo.isNull("assetnum"))
    		{
    			String assetNum = mbo.getString("assetnum");
    			if (assetNum != null)
    			{
    				// Doubling quotes keeps the SQL literal intact, so an asset number A'1 is
    				// written as A''1 inside the quotes.
    				assetNum = assetNum.replace("'", "''");
    			}
    			whereClauseSuffix = " and dsplannum in ( " +
    								"select dsplannum from PLUSCDSASSETLINK where assetnum = '" +
    								assetNum + "')";
    		}

    		MboSetRemote dslist =  mbo.getMboSet("$ApprDs", "PLUSDSPLAN", whereClause + whereClauseSuffix);
    		smart = false;
    		return dslist;
    	}
    	smart = false;
    	return getMboValue().getMbo().getMboSet("PLUSDSPLAN", "PLUSDSPLAN", "");

    }

    public MboSetRemote smartFind(String s, boolean flag) throws MXException, RemoteException {
    	smart = true;
        return super.smartFind(s, flag);
    }
    public void init() throws MXException, RemoteException
    {
        MboValue mbv = getMboValue();
        mbv.setRequired(true);
    }
public void validate()throws MXException, RemoteException
{
	Mbo mbo = getMboValue().getMbo();
   	if (mbo instanceof PlusCWODS)
    {
    	PlusCWODS wods =(PlusCWODS)mbo;
    	// Key propagation is switched off before validating, and an empty value skips validateDS.
    	wods.setPropagateKeyFlag(false);
    	if(getMboValue().getString() != null && !getMboValue().getString().equalsIgnoreCase(""))
    	{
    		wods.validateDS(getMboValue().getString(),getMboValue().getMbo().getString("revisionnum"));
    	}
    	
    }
}
    public void action() throws MXException, RemoteException
    {
   	 	if (getMboValue().getMbo() instanceof PlusCWODS)
   	    {
   	    	PlusCWODS wods = (PlusCWODS) getMboValue().getMbo();
   	    	PlusCWORemote wo = (PlusCWORemote)wods.getOwner();  
   	    	// Only a work order that is both flagged mobile and new skips the copy; every other
   	    	// case recopies the plan data.
   	    	if (!wo.getBoolean("PLUSCISMOBILE") || !wo.isNew() )
   	    	{
   	    		 wods.copyDStoWODS();  
   	    	}
   	    }    	
    }
	 public void setValueFromLookup(MboRemote mbo) throws MXException, RemoteException
     {
		 boolean revisionChanged = false;
		 	PlusCWODS wods=(PlusCWODS)getMboValue().getMbo();
		 	// Same plan picked with a different revision: validate the change and recopy afterwards
		 	if(!wods.isNull("dsplannum")&& wods.getString("dsplannum").equals(mbo.getString("dsplannum")) && !wods.getString("revisionnum").equals(mbo.getString("revisionnum")))
		    {
		    	wods.validateDS(mbo.getString("dsplannum"), mbo.getString("revisionnum"));
		    	revisionChanged = true;
		    }
	        // The super call stores the lookup values first, so the copy runs after the new
	        // revision is set.
	        super.setValueFromLookup(mbo);
	        if (revisionChanged){
	        	wods.copyDStoWODS();
	        }
     }
    
}
