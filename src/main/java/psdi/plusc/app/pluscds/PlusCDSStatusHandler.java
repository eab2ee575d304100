/*
 * Guards and applies status changes for a stateful record whose statuses come from the
 * PLUSCDSSTATUS domain. canChangeStatus translates both statuses to internal values, checks the
 * pair against statusChangeMatrix, then routes to a per-target check. changeStatus refuses a
 * transaction date earlier than the stored statusdate, writes the new status, then writes the new
 * statusdate. checkStatusChangeAuthorization translates a status and asks the user's profile
 * whether the record's application grants the matching option for the record's orgid.
 */
package psdi.plusc.app.pluscds;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.mbo.StatefulMbo;
import psdi.mbo.StatusHandler;
import psdi.security.ProfileRemote;
import psdi.util.BitFlag;
import psdi.util.MXAccessException;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * Change status handler for pluscds.
 */
public class PlusCDSStatusHandler extends StatusHandler
{
	/**
	 * Row and column indexes of statusChangeMatrix; convertStatusToInt maps each internal status
	 * name onto one of these.
	 */
	static final int Draft = 0;
	static final int Wappr = 1;
	static final int Appr = 2;
	static final int Inactive = 3;
	static final int Pndrev = 4;
	static final int Revised = 5;
	
	/**
	 * Rows are the status being left and columns the target, so statusChangeMatrix[Draft][Appr] is
	 * true while statusChangeMatrix[Appr][Draft] is false. An approved record may go only to
	 * INACTIVE, and a REVISED record may go nowhere. The array is public and static, so a write to
	 * it changes the rules for every handler.
	 */
	public static boolean statusChangeMatrix[][] = {
			//DRAFT,WAPPR,APPR,INACTIVE,PNDREV,REVISED
			{false,true,true,false, false, false},									    //DRAFT
			{false,false,true,false, false, false},										//WAPPR
			{false,false,false,true, false, false},										//APPR
			{false,true,true,false, false, false},										//INACTIVE
			{false,true,true,false, false, false},										//PNDREV
			{false,false,false,false, false, false},									//REVISED
	};
	
	/**
	 * Same record as the one passed to the superclass; every status, date, translator and profile
	 * lookup below goes through it.
	 */
	private StatefulMbo parent = null;

	/**
	 * Internal status values compared against translated statuses; PNDREV and REVISED are compared
	 * as literals instead.
	 */
	private String DRAFT = "DRAFT"; 
	private String WAPPR = "WAPPR"; 
	private String APPR = "APPR"; 
	private String INACTIVE = "INACTIVE";
	
	public PlusCDSStatusHandler(StatefulMbo mbo)
	{
		super(mbo);
		parent = mbo;
	}
	
	/**
	 * Matching ignores case, so "appr" and "APPR" both give Appr; a name outside the six gives -1.
	 */
	static int convertStatusToInt(String s)
	{
		if(s.equalsIgnoreCase("DRAFT"))
			return Draft;
		if(s.equalsIgnoreCase("WAPPR"))
			return Wappr;
		if(s.equalsIgnoreCase("APPR"))
			return Appr;
		if(s.equalsIgnoreCase("INACTIVE"))
			return Inactive;
		if(s.equalsIgnoreCase("PNDREV"))
			return Pndrev;
		if(s.equalsIgnoreCase("REVISED"))
			return Revised;
		
		return -1;
	}	

	public void checkStatusChangeAuthorization(String statusValue) throws MXException, RemoteException
	{
		// The value is turned into its internal form before the security check, so a synonym
		// status is authorised under its internal option.
		checkUserSecurity(parent.getTranslator().toInternalString("PLUSCDSSTATUS", statusValue));
	}
	
	private void possibleStatusChange(String fromStatus, String toStatus)
	throws MXException, RemoteException
	{
		// Example: fromStatus "WAPPR" and toStatus "DRAFT" give row 1, column 0, which is false,
		// so the change is rejected.
		if(!statusChangeMatrix[convertStatusToInt(fromStatus)][convertStatusToInt(toStatus)])
		{
			throw new MXApplicationException("plusdsplan", "invalidstatuschange");
		}
	}
	
	public void checkUserSecurity(String toStatus)
	throws MXException, RemoteException
	{
		String appName = this.parent.getThisMboSet().getApp();
		// When the record's set has no application name, no option check is made.
		if(appName==null || appName.equals(""))
			return;
		ProfileRemote profile = parent.getMboServer().getProfile(parent.getUserInfo());
		String authOption = null;
		// Each of the six internal statuses maps to an option of the same name; any other value
		// leaves authOption null and is refused below.
		if (toStatus.equals("DRAFT"))
			authOption = "DRAFT";
		else if (toStatus.equals("WAPPR"))
			authOption = "WAPPR";
		else if (toStatus.equals("APPR"))
			authOption = "APPR";
		else if (toStatus.equals("INACTIVE"))
			authOption = "INACTIVE";
		else if (toStatus.equals("PNDREV"))
			authOption = "PNDREV";
		else if (toStatus.equals("REVISED"))
			authOption = "REVISED";
		
		// The option is looked up for the record's own orgid, so the same user may be allowed a
		// status in one organisation and refused in another.
		if(authOption==null || !profile.getAppOptionAuth(appName,authOption, parent.getString("orgid")))
			throw new MXAccessException("access", "notauthorized");
	}
	
	public void canChangeStatus(String fromStatus, String toStatus, long lOptions)
	throws MXException, RemoteException
	{
		// With option bit 2 set, the transition matrix and every per-status check are skipped.
		if((new BitFlag(lOptions)).isFlagSet(2L))
			return;
		fromStatus = parent.getTranslator().toInternalString("PLUSCDSSTATUS", fromStatus);
		toStatus = parent.getTranslator().toInternalString("PLUSCDSSTATUS", toStatus);
		// The matrix check runs before the per-status methods, so they only see pairs the matrix
		// allows.
		possibleStatusChange(fromStatus, toStatus);
		if(toStatus.equals(DRAFT))
			canDraft(fromStatus);
		else
		if(toStatus.equals(WAPPR))
			canWaitApprove(fromStatus);
		else
		if(toStatus.equals(APPR))
			canApprove(fromStatus);
		else
		if(toStatus.equals(INACTIVE))
			canInactive(fromStatus);
		else
		if(toStatus.equals("REVISED"))
			canRevise(fromStatus);
		else
		if(toStatus.equals("PNDREV"))
			canPndRev(fromStatus);
		else
			throw new MXApplicationException("plusdsplan", "invalidstatus");
	}

    /**
     * Per-target hooks called from canChangeStatus after the matrix check; each currently accepts
     * any source status.
     */
    private void canDraft(String fromStatus)
    throws MXException, RemoteException
    {
    }
    
    private void canWaitApprove(String fromStatus)
    throws MXException, RemoteException
    {
    }

    private void canApprove(String fromStatus)
    throws MXException, RemoteException
    {
    }

    private void canInactive(String fromStatus)
    throws MXException, RemoteException
    {
    }

    private void canRevise(String fromStatus)
    throws MXException, RemoteException
    {
    }

    private void canPndRev(String fromStatus)
    throws MXException, RemoteException
    {
    }

    public void changeStatus(String fromStatus, String toStatus, Date transDate, String memo)
    throws MXException, RemoteException
    {
        // A transaction date equal to the current statusdate passes; only an earlier one is
        // refused.
        if(transDate.getTime() < parent.getDate("statusdate").getTime())
            throw new MXApplicationException("plusdsplan", "statusdate");
		fromStatus = parent.getTranslator().toInternalString("PLUSCDSSTATUS", fromStatus);
		// the internal value selects the transition, the status is stored with the value passed in
		String internalToStatus = parent.getTranslator().toInternalString("PLUSCDSSTATUS", toStatus);
        if(internalToStatus.equals(DRAFT))
            draft(fromStatus, toStatus);
        else
        if(internalToStatus.equals(WAPPR))
            waitapprove(fromStatus, toStatus);
        else
        if(internalToStatus.equals(APPR))
            approve(fromStatus, toStatus, transDate);
        else
        if(internalToStatus.equals(INACTIVE))
            inactive(fromStatus, toStatus);
        else
        if(internalToStatus.equals("REVISED"))
            revise(fromStatus, toStatus);
        else
        if(internalToStatus.equals("PNDREV"))
            pndRev(fromStatus, toStatus);
        // statusdate is written after the status, so it records transDate for the change just
        // made.
        parent.setValue("statusdate", transDate, 2L);
    }

    /**
     * Stores the caller's toStatus as the record's status; the other transition methods below do
     * the same with the same set flag.
     */
    private void draft(String fromStatus, String toStatus)
    throws MXException, RemoteException
    {
        parent.setValue("status", toStatus, 2L);
    }

    private void waitapprove(String fromStatus, String toStatus)
    throws MXException, RemoteException
    {
        parent.setValue("status", toStatus, 2L);
    }

    private void approve(String fromStatus, String toStatus, Date transDate)
    throws MXException, RemoteException
    {
        parent.setValue("status", toStatus, 2L);
    }

    private void inactive(String fromStatus, String toStatus)
    throws MXException, RemoteException
    {
        parent.setValue("status", toStatus, 2L);
    }

    private void revise(String fromStatus, String toStatus)
    throws MXException, RemoteException
    {
    	parent.setValue("status", toStatus, 2L);
    }
           
    private void pndRev(String fromStatus, String toStatus)
    throws MXException, RemoteException
    {
    	 parent.setValue("status", toStatus, 2L);
    }
}
