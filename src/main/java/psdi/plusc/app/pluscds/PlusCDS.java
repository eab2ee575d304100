/*
 * Models a datasheet plan record whose status, revision and history flag decide which fields and
 * child sets stay editable. On load, init and setFieldEditibilityFlags flag the key and audit
 * fields, and initRelationship flags most related sets once the record is locked. Copying goes
 * through duplicate, copyDSInstrAndPoints and copyAcrossSite, with skipCopyField consulting a
 * lazily filled static set of field names. A revision is a duplicate with the next revision number
 * in PNDREV status, and approving a revision moves the prior revision to REVISED.
 */
package psdi.plusc.app.pluscds;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.HashSet;
import java.util.Vector;

import psdi.app.doclink.DoclinksSet;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValueInfo;
import psdi.mbo.SqlFormat;
import psdi.mbo.StatefulMbo;
import psdi.mbo.StatusHandler;
import psdi.plusc.app.pluscds.virtual.PlusCDSChngStatusSet;
import psdi.server.AppService;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXSystemException;

/**
 * This mbo class represents the PlusDSPlan record
 */
public class PlusCDS extends StatefulMbo implements PlusCDSRemote {

  /**
   * Upper-case field names that skipCopyField reports as excluded; shared by all instances and
   * filled by loadSkipFieldCopyHashSet on first use.
   */
  private static HashSet skipFieldCopy = new HashSet();
  /**
   * Volatile, so a thread that reads true also sees every name added before the flag was set.
   */
  private static volatile boolean isHashSetLoaded = false;
  
  public PlusCDS(MboSet plusdsplanset) throws MXException,
      RemoteException {
    super(plusdsplanset);
  }

  /**
   * After the base init, recomputes the field flags; saved records also get flag 7L on plan
   * number, revision comments, org and site, while new records leave them unset.
   */
  public void init()
      throws MXException
  {
    super.init();
    try
    {
      setFieldEditibilityFlags();
      if (!toBeAdded())
      {
        setFieldFlag(new String []
                     {
            "dsplannum", "revcomments", "revcomments_longdescription", "orgid", "siteid"
                     }, 7L, true);
      }
    }
    catch (RemoteException re)
    {
      re.printStackTrace();
    }
  }

  /**
   * Audit fields are flagged for every record; saved records that are history or in internal
   * status APPR, REVISED or INACTIVE also get the descriptive and DS1 to DS10 fields flagged,
   * while viewasloop is explicitly cleared.
   */
  protected void setFieldEditibilityFlags() throws MXException, RemoteException
  {
    setAlwaysReadOnlyFields();
    // New records return here, so only the audit fields carry the flag.
    if (toBeAdded())
      return;

    if(getBoolean("HistoryFlag") || this.getInternalStatus().equalsIgnoreCase("APPR") || getInternalStatus().equalsIgnoreCase("REVISED") || getInternalStatus().equalsIgnoreCase("INACTIVE"))
    {
      setFieldFlag(new String[]{"DESCRIPTION","DS1","DS2","DS3","DS4","DS5","DS6","DS7","DS8","DS9","DS10","DSPLANNUM","REVISIONNUM","REVCOMMENTS", "DESCRIPTION_LONGDESCRIPTION", "REVCOMMENTS_LONGDESCRIPTION"}, 7L, true);
      setFieldFlag("viewasloop", 7L, false);
    }
  }

  /**
   * Applies the same lock test as setFieldEditibilityFlags to each related set; when it holds, the
   * set gets flag 7L unless it is a status-change, asset-link or doclinks set, so those three stay
   * changeable on a locked plan.
   */
  public void initRelationship(String name, MboSetRemote boset)
      throws MXException, RemoteException
  {
    super.initRelationship(name, boset);
    if(toBeAdded())
      return;
    
    if((getBoolean("HistoryFlag") || this.getInternalStatus().equalsIgnoreCase("APPR") || this.getInternalStatus().equalsIgnoreCase("REVISED")  || getInternalStatus().equalsIgnoreCase("INACTIVE")) && !(boset instanceof PlusCDSChngStatusSet) && !(boset instanceof PlusCDSAssetsLinkSet) && !(boset instanceof DoclinksSet))
      boset.setFlag(7L, true);
  }

  /**
   * Seeds a new plan: the plan number is set again to its own current value through the 11L path,
   * audit fields take the server date and current user, and status takes the external value mapped
   * to internal DRAFT in the PLUSCDSSTATUS list.
   */
  public void add() throws MXException, RemoteException {

    super.add();
    MXServer mxserver = ((AppService) (this.getMboServer())).
        getMXServer();

    Date date = mxserver.getDate();

    this.setValue("dsplannum", this.getString("dsplannum"), 11L);
    this.setValue("changeby", this.getUserInfo().getUserName(),11L);
    this.setValue("changedate", date,11L);
    this.setValue("status", this.getTranslator().toExternalDefaultValue("PLUSCDSSTATUS","DRAFT", this),11L);
    this.setValue("statusdate", date,11L);
    this.setValue("historyflag", false,11L);
    this.setValue("revisionnum", 0,11L);
  }
  /**
   * New records can always be deleted; saved ones are refused while any work order or job plan
   * datasheet row still refers to them.
   */
  public void canDelete()
      throws MXException, RemoteException
  {
    if (this.toBeAdded())
      return;
    if (this.getMboSet("PLUSCWODS").count(16) != 0)
      throw new MXApplicationException("plusdsplan", "DsNoDeleteOnWO");

    if (this.getMboSet("PLUSCJPDATASHEET").count(16) != 0)
      throw new MXApplicationException("plusdsplan", "DsNoDeleteOnJP");
  }
  /**
   * Cascades to instruments, asset links and status history after the base delete.
   */
  public void delete(long accessModifier) throws MXException, RemoteException
  {
    super.delete(accessModifier);
    getMboSet("PLUSCDSINSTR").deleteAll(2L);
    getMboSet("PLUSCDSASSETSLINK").deleteAll(2L);
    getMboSet("PLUSCDSSTATUS").deleteAll(2L);
  }
  /**
   * Restores the three sets that delete cascades to, and also undeletes DOCLINKS and
   * PLUSCJPDATASHEET.
   */
  public void undelete () throws MXException, RemoteException {
    super.undelete();
    getMboSet("PLUSCDSINSTR").undeleteAll();
    getMboSet("PLUSCDSASSETSLINK").undeleteAll();
    getMboSet("PLUSCDSSTATUS").undeleteAll();
    getMboSet("DOCLINKS").undeleteAll();
    getMboSet("PLUSCJPDATASHEET").undeleteAll();
  }
  
  
 
  /**
   * Builds the new record with copy(), then copies asset links, doclinks, instruments and each
   * instrument's points into it; the skip set is loaded first so copy() can consult the full list.
   */
  public MboRemote duplicate() throws MXException,
      RemoteException {
    if (!isHashSetLoaded)
      loadSkipFieldCopyHashSet();
    MboRemote dataSheetCopy = this.copy();
    this.getMboSet("PLUSCDSASSETSLINK").copy(dataSheetCopy.getMboSet(
        "PLUSCDSASSETSLINK"));
    this.getMboSet("DOCLINKS").copy(dataSheetCopy.getMboSet("DOCLINKS"));
    
    MboSetRemote instrSet = this.getMboSet("PLUSCDSINSTR");
    instrSet.copy(dataSheetCopy.getMboSet("PLUSCDSINSTR"));
    // Instrument rows are matched to their copies by index, so both sets must hold them in the
    // same order.
    for (int i = 0; i < instrSet.count(); i++){
      MboSetRemote pointSet = instrSet.getMbo(i).getMboSet("PLUSCDSINSTRPOINTS");
      pointSet.copy(dataSheetCopy.getMboSet("PLUSCDSINSTR").getMbo(i).getMboSet("PLUSCDSINSTRPOINTS"));
    }
   
    
    // A plain duplicate starts at revision 0 with empty comments; reviseDataSheet overwrites
    // revisionnum afterwards.
    dataSheetCopy.setValue("revisionnum", 0, 2L);
    dataSheetCopy.setValue("revcomments","",11L);
    return dataSheetCopy;
  }
  
  /**
   * When the target has viewasloop set, instrument points are skipped and loop points are copied
   * instead.
   */
  public MboRemote copyDSInstrAndPoints(MboRemote target) throws MXException, RemoteException{
    MboRemote srcDataSheetInstr = null;
    MboSetRemote targetDataSheetPoints = null;
    MboRemote srcDataSheetPoint = null;
    MboSetRemote srcDataSheetInstrSetRemote = null;
    srcDataSheetInstrSetRemote = this.getMboSet("PLUSCDSINSTR");
    MboSetRemote targetDataSheetInstrSet = target.getMboSet("PLUSCDSINSTR");
    
    MboRemote targetDataSheetInstr = srcDataSheetInstrSetRemote.getMbo();
    
    // Each source instrument is copied into the target set, and that copy becomes the parent for
    // its points; the loop stops at the first index where getMbo returns null.
    for (int i = 0; (srcDataSheetInstr = srcDataSheetInstrSetRemote.getMbo(i)) != null; i++) {
      targetDataSheetInstr = srcDataSheetInstr.copy(targetDataSheetInstrSet);
      
      if(!target.getBoolean("viewasloop"))
      {
        MboSetRemote srcDataSheetPointsSet = srcDataSheetInstr.getMboSet("PLUSCDSINSTRPOINTS");
        targetDataSheetPoints = targetDataSheetInstr.getMboSet("PLUSCDSINSTRPOINTS");
        for (int j = 0; (srcDataSheetPoint = srcDataSheetPointsSet.getMbo(j)) != null; j++) {
          srcDataSheetPoint.copy(targetDataSheetPoints);
        }
      }
    }
    
    // Loop points hang off the plan itself, so they are copied once here rather than inside the
    // instrument loop.
    if(target.getBoolean("viewasloop"))
    {
      MboSetRemote srcDataSheetLoopPointsSet = this.getMboSet("PLUSCDSLOOPPOINTS");                                           
      MboSetRemote targetDataSheetLoopPointsSet = target.getMboSet("PLUSCDSLOOPPOINTS");
      
      MboRemote srcDataSheetLoopPoint = null;
      for(int i = 0; (srcDataSheetLoopPoint = srcDataSheetLoopPointsSet.getMbo(i)) !=null; i++)
        srcDataSheetLoopPoint.copy(targetDataSheetLoopPointsSet);
    
    }
    return target;
  }

  /**
   * The method does not recheck isHashSetLoaded, so two threads that both saw false both add; the
   * HashSet ignores the repeated names.
   */
  private static synchronized void loadSkipFieldCopyHashSet() throws MXException,RemoteException {
    skipFieldCopy.add("DSPLANNUM");
    skipFieldCopy.add("HISTORYFLAG");
    skipFieldCopy.add("STATUS");
    skipFieldCopy.add("STATUSDATE");
    skipFieldCopy.add("CHANGEDATE");
    skipFieldCopy.add("CHANGEBY");
    skipFieldCopy.add("REPORTDATE");
    skipFieldCopy.add("REPORTEDBY");
    skipFieldCopy.add("DS1");
    skipFieldCopy.add("DS2");
    skipFieldCopy.add("DS3");
    skipFieldCopy.add("DS4");
    skipFieldCopy.add("DS5");
    skipFieldCopy.add("DS6");
    skipFieldCopy.add("DS7");
    skipFieldCopy.add("DS8");
    skipFieldCopy.add("DS9");
    skipFieldCopy.add("DS10");
    skipFieldCopy.add("VIEWASLOOP");
    // Set after the adds, so no caller reads the set while it is filled.
    isHashSetLoaded = true;
  }
  
  /**
   * Loads the name set on first call, then answers by membership, so a name such as STATUS or DS1
   * yields true.
   */
  protected boolean skipCopyField(MboValueInfo mvi) throws RemoteException,
      MXException {
    if (!isHashSetLoaded)
      loadSkipFieldCopyHashSet();
    return skipFieldCopy.contains(mvi.getName());
  }
  
  /**
   * StatefulMbo status changes use this handler, and their history rows go to PLUSCDSSTATUS.
   */
  protected StatusHandler getStatusHandler(){
    return new PlusCDSStatusHandler(this);
  }

  protected MboSetRemote getStatusHistory() throws MXException, RemoteException{
    return getMboSet("PLUSCDSSTATUS");
  }
  
  /**
   * Also the value list that add() uses to map DRAFT to its external value.
   */
  public String getStatusListName(){
    return "PLUSCDSSTATUS";
  }
  
  /**
   * Called from setFieldEditibilityFlags before its new-record check, so new plans get these flags
   * too.
   */
  private void setAlwaysReadOnlyFields() throws MXException, RemoteException{
    setFieldFlag(new String[]{"changeby","changedate","statusdate","status","historyflag","revisionnum"}, 7L, true);
  } 
  
  
    /**
     * Each of the three copy methods refuses a plan without a number, then copies this plan's
     * asset-link rows into the given set, matching on site plus location, asset number or item
     * number respectively.
     */
    public void copyLocations(MboSetRemote dsLinkSet) throws RemoteException,
    MXException {
    if (this.isNull("dsplannum"))
      throw new MXApplicationException("plusdsplan", "PlusCNoDSPlanNumDefined");

    // Both key arrays are identical, mapping each field onto the same-named field of the target
    // rows.
    String[] key1 = { "siteid" , "location"};
    String[] key2 = { "siteid" , "location"};

    MboSetRemote srcSet = getMboSet("PLUSCDSASSETSLINK");
    srcSet.copy(dsLinkSet, key1, key2);
    }
    
    public void copyAssets(MboSetRemote dsLinkSet) throws RemoteException,
        MXException {
      if (this.isNull("dsplannum"))
        throw new MXApplicationException("plusdsplan", "PlusCNoDSPlanNumDefined");

      String[] key1 = { "siteid", "assetnum" };
      String[] key2 = { "siteid", "assetnum" };

      MboSetRemote srcSet = getMboSet("PLUSCDSASSETSLINK");
      srcSet.copy(dsLinkSet, key1, key2);
      }
    
    public void copyItems(MboSetRemote dsLinkSet) throws RemoteException,
    MXException {
      if (this.isNull("dsplannum"))
        throw new MXApplicationException("plusdsplan", "PlusCNoDSPlanNumDefined");

      String[] key1 = { "siteid","itemnum" };
      String[] key2 = { "siteid","itemnum" };

      MboSetRemote srcSet = getMboSet("PLUSCDSASSETSLINK");
      srcSet.copy(dsLinkSet, key1, key2);
      }
    
    /**
     * Copies this plan into the target set under the same plan number at the given site, then adds
     * instruments and points, or loop points, through copyDSInstrAndPoints.
     */
    public MboRemote copyAcrossSite(MboSetRemote target, String site)
    throws MXException, RemoteException {

    MboRemote result = copy(target);
    result.setValue("dsplannum", this.getString("dsplannum"), 11L);
    result.setValue("siteid", site,11L);
    
    copyDSInstrAndPoints(result);
    
    return result;
  }
    
  /**
   * Copies each source plan into this set at the given site and saves after each one, so a failure
   * affects only that plan. It returns two newline-joined lists of plan numbers: index 0 holds
   * successes and index 1 failures, so sources A and B with B failing give {"A\n", "B\n"}.
   */
  public String[] bulkCopyAcrossSite(Vector sourceDataSheets, String site)
      throws MXException, RemoteException {

    MboSetRemote target = getThisMboSet();
    MboRemote result;
    PlusCDSRemote sourceDataSheet;
    Vector failureVector = new Vector();
    Vector successVector = new Vector();
    // The where clause 1=0 empties the set, so it holds and saves only the new copies.
    target.setWhere("1=0");
    target.reset();
    String[] successFailure = new String[2];
    for (int i = 0; i < sourceDataSheets.size(); i++) {
      result = null;

      // load the source Mbo
      sourceDataSheet = (PlusCDSRemote) sourceDataSheets.get(i);

      try {
        result = sourceDataSheet.copyAcrossSite(target, site);
        target.save();
        successVector.add(result.getString("dsplannum"));
      } catch (MXSystemException mxe) {
        if (result != null)
          target.remove(result);
        failureVector.add(sourceDataSheet.getString("dsplannum"));
      }

    }

    StringBuffer successBuffer = new StringBuffer("");
    if (successVector.size() != 0) {
      for (int i = 0; i < successVector.size(); i++) {
        successBuffer.append(successVector.elementAt(i));
        successBuffer.append("\n");
      }
    }
    successFailure[0] = successBuffer.toString();

    StringBuffer failureBuffer = new StringBuffer("");
    if (failureVector.size() != 0) {
      for (int i = 0; i < failureVector.size(); i++) {
        failureBuffer.append(failureVector.elementAt(i));
        failureBuffer.append("\n");
      }
    }
    successFailure[1] = failureBuffer.toString();

    return successFailure;
  }
    
  /**
   * Approving a revision above 0 first loads revision n-1 of the same plan (revision 1 when
   * approving 2) and moves it to REVISED unless it already is; then the base change runs and a
   * success warning naming the plan and status is added.
   */
  public void changeStatus(String newStatus, Date transdate, String memo)
      throws MXException, RemoteException {
    if (newStatus.equalsIgnoreCase("APPR") && this.getInt("revisionnum") > 0){
      int revisionNumber = this.getInt("revisionnum");
      MboSetRemote prevDataSheetSet = this.getMboSet("$prevDataSheet",
          "PLUSDSPLAN");
      // :dsplannum binds from this record, and :1 is bound to revisionNumber - 1 on the next line.
      SqlFormat where = new SqlFormat(this, "dsplannum = :dsplannum and revisionnum = :1");
      where.setInt(1, revisionNumber - 1);
      prevDataSheetSet.setWhere(where.format());
      prevDataSheetSet.reset();
      PlusCDS plusDataSheet = (PlusCDS)prevDataSheetSet.getMbo(0);
      if(!plusDataSheet.getString("STATUS").equalsIgnoreCase("REVISED")){
        //if previous datasheet status is not revised, make the status of prev record as revised.
        plusDataSheet.setValue("changedate", MXServer.getMXServer().getDate(), 11L);
        plusDataSheet.setValue("changeby", getUserName(), 11L);
        plusDataSheet.changeStatus("REVISED", MXServer.getMXServer().getDate(), "Revised",11L);
      }
    }
      
    super.changeStatus(newStatus, transdate, memo);
    Object[] params = { this.getString("dsplannum"), newStatus };
    ((MboSet) this.getThisMboSet()).addWarning(new MXApplicationException(
        "plusdsplan", "StatusChangeSuccess", params));
  }
  
  /**
   * Requires an APPR record and a revision description, taken from the first PLUSCDSREVISIONINPUT
   * row when one exists and otherwise from the argument.
   */
  public MboRemote reviseDataSheet(String revisionDescription) throws MXException, RemoteException {
    canReviseDataSheet();
    MboRemote plusrevinputmbo = getMboSet("PLUSCDSREVISIONINPUT").getMbo(0);
    if (plusrevinputmbo!=null) {
      if(plusrevinputmbo.getString("revdescription").equals("")){
      throw new MXApplicationException("plusdsplan", "RevDescriptionEmpty");
      }
    }
    else if(revisionDescription==null||revisionDescription.equals("")){
      throw new MXApplicationException("plusdsplan", "RevDescriptionEmpty"); 
    }
    // The bulletin board entry and the disabled auto-key flag last only for the duplicate call;
    // the finally block undoes both even when the copy fails.
    MXServer.getBulletinBoard().post("pluscds.REVISEDATASHEET", this.getUserInfo());
    boolean autoKey=this.getThisMboSet().setAutoKeyFlag(false); 
    // Revising revision 2 gives revision 3.
    int revisionNumber = this.getInt("revisionnum") + 1;
    PlusCDS plusDataSheet;
    try {
      plusDataSheet = (PlusCDS)this.duplicate();
    } finally {
      this.getThisMboSet().setAutoKeyFlag(autoKey);    
      MXServer.getBulletinBoard().remove("pluscds.REVISEDATASHEET", this.getUserInfo());
    }
    if(plusrevinputmbo!=null)
      plusDataSheet.setValue("revcomments", plusrevinputmbo.getString("revdescription"), 11L);
    else    
    plusDataSheet.setValue("revcomments", revisionDescription, 11L);
    // Plan number, org and site come from this record, so the revision shares the plan number and
    // differs only in revisionnum.
    plusDataSheet.setValue("revisionnum", revisionNumber, 2L);
    plusDataSheet.setValue("dsplannum", this.getString("dsplannum"), 2L);
    plusDataSheet.setValue("orgid", this.getString("orgid"), 2L);
    plusDataSheet.setValue("siteid", this.getString("siteid"), 2L);
    try{
      // If the PNDREV change fails, the new copy is deleted before the exception is rethrown.
      plusDataSheet.changeStatus("PNDREV", MXServer.getMXServer().getDate(), "", 3L);
    }  
    catch(MXException mxe){
      plusDataSheet.delete();
      throw mxe;
    }
    // For a revision number above zero, the plan number gets flag 7L on the new record.
    if(plusDataSheet.getInt("revisionnum")>0)
      plusDataSheet.setFieldFlag("dsplannum", 7L, true);
    return plusDataSheet;
  }
  
  /**
   * REVISED records get their own AlreadyRevised message, and any other status except APPR gets
   * ShouldBeAppr.
   */
  public void canReviseDataSheet() throws MXException, RemoteException 
  {
    String sStatus = this.getInternalStatus();

    if (sStatus.equalsIgnoreCase("REVISED"))
      throw new MXApplicationException("plusdsplan", "AlreadyRevised");

    if (!sStatus.equalsIgnoreCase("APPR"))
      throw new MXApplicationException("plusdsplan", "ShouldBeAppr");
  }
  /**
   * changeby is refreshed only when the record has changes, so saving an unchanged plan leaves it
   * as it was.
   */
  public void save() throws MXException, RemoteException{
    if(isModified())
      setValue("changeby", getUserInfo().getUserName(),11L);
    super.save();
  }
  
  /**
   * Compares the external status string, not the internal one, with APPR, and throws
   * CannotAddToApprDS on a match.
   */
  public void checkStatus() throws MXException, RemoteException
  {
      String status = this.getString("status");
      if (status.equalsIgnoreCase("APPR"))
        throw new MXApplicationException("plusdsplan", "CannotAddToApprDS");
  }
  
}
