package psdi.plusc.app.pluscds;

import java.rmi.RemoteException;
import java.util.HashSet;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValueInfo;
import psdi.mbo.SqlFormat;
import psdi.plusc.app.workorder.PlusCWO;
import psdi.plusc.app.workorder.PlusCWORemote;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class PlusCWODS extends Mbo implements PlusCWODSRemote
{
    /**
     * This set is shared by all instances and filled once, on first use by skipCopyField. It holds
     * upper-case field names and is checked with a case-sensitive contains.
     */
    private static HashSet skipFieldCopy = new HashSet();
    private static volatile boolean isHashSetLoaded = false;
    
    /**
     * These flags live in memory only and are not saved. deletingFromWO is set by delete and
     * copyDStoWODS, and cleared by undelete.
     */
    boolean addingToWO  = false,
            deletingFromWO = false;
    
    /**
     * PlusCWODS
     * @param MboSet ms
     * @throws MXException
     * @throws RemoteException
     */
    public PlusCWODS(MboSet ms)
    throws MXException, RemoteException
    {
        super(ms);
    }

    
    /**
     * init
     * initialize some fields 
     * set the appropriate fields as read only
     * @throws MXException
     */
    public void init()
    throws MXException
    {
        super.init();

        try
        {
            // Defaults are applied only to null fields, so values already on the record are kept.
            // add sets viewasloop false and isadded true for new records.
            if (isNull("viewasloop"))
                setValue("viewasloop", true, 3L);
            if (isNull("isadded"))
                setValue("isadded", false, 3L);
            if (isNull("addingtowo"))
                setValue("addingtowo", true, 3L);
            
            setReadOnlyFields();
        }
        catch (Exception e)
        {
            // Any exception from the defaults or the read only setup is printed and swallowed, so
            // init never fails. The message says RemoteException whatever the actual type.
            System.out.println("PlusCWODS.init() RemoteException " + e.toString());
        }
    }
    
    
    /**
     * getOwner
     * get related workorder
     * @return MboRemote owner
     */
    public MboRemote getOwner()
    {
        MboRemote owner = super.getOwner();
        
        try
        {
            String relName = getThisMboSet().getRelationName();
            // Only when this set was reached through PLUSCPLUSCWODS is the owner replaced by the
            // work order from PLUSCWODSWO. getMbo() gives the current record, with the first
            // record as fallback.
            if ((relName != null) && (relName.equalsIgnoreCase("PLUSCPLUSCWODS")))
            {
                owner = this.getMboSet("PLUSCWODSWO").getMbo();
                if (owner == null)
                    owner = this.getMboSet("PLUSCWODSWO").getMbo(0);
            }
        }
        catch (RemoteException re)
        {
            // Errors are printed and the inherited owner is returned, so callers may still get a
            // null owner or one that is not a work order.
            re.printStackTrace();
        }
        catch (MXException mxe)
        {
            mxe.printStackTrace();
        }
        
        return owner;
    }
    
    
    /**
     * add
     * add a new datasheet
     * default init information and
     * get related asset if it exists
     * @throws MXException
     * @throws RemoteException
     */
    public void add()
    throws MXException, RemoteException
    {
        // An owner is required. wonum and langcode are always copied, and assetnum only when the
        // owner has one.
        MboRemote owner = getOwner();
        
        setValue("wonum", owner.getString("wonum"), 3L);
        setValue("noadjmade", false, 3L);
        setValue("viewasloop", false, 3L);
        setValue("isadded", true, 3L);
        setValue("langcode", getUserInfo().getLangCode(), 3L);
        
        if (!owner.isNull("assetnum"))
            setValue("assetnum", owner.getString("assetnum"), 3L);
    }
    
    
    /**
     * save
     * auto update status
     * @throws MXException
     * @throws RemoteException
     */
    public void save()
    throws MXException, RemoteException
    {
        /*
            if the DS is new, then just save it
            there will be no status info to band from
            the children to update the status of the DS
        */
        if (toBeAdded())
        {
            // A new datasheet has no saved instruments or points to derive a status from, so it is
            // saved without the status pass.
            super.save();
            return;
        }
        else
        {
            /*
                if the auto status update is on
                band from the instrument points (if there is data) to the
                status fields of this datasheet
            */
            String orgid = this.getInsertOrganization();

            // The PLUSCAUTOSTATUS setting is read for the insert organization. When it is off,
            // save leaves both calibration statuses as they are.
            boolean autoStatusUpdate = this.getMboServer().getMaxVar().getBoolean("PLUSCAUTOSTATUS", orgid);
            if (autoStatusUpdate)
            {
                /*
                    variables
                    
                    statusflag                  set if tolerance values were found
                    
                    foundstatusflag             set to TRUE if a point lacks an as found value, so the found status cannot be determined
                    leftstatusflag              set to TRUE if a point lacks an as left value, so the left status cannot be determined
                    ---------------------------------------------------------------------------------
                    tol1status - tol4status     the tolerance status values of the instrument
                    ---------------------------------------------------------------------------------
                    fstatusNum                  the number of the status (1,2,3,4) to get the correct TOLXSTATUS value for found
                    lstatusNum                  the number of the status (1,2,3,4) to get the correct TOLXSTATUS value for left
                    ---------------------------------------------------------------------------------
                    
                */
                boolean statusflag = false,          // is set to show if the statuses have been set
                        foundstatusflag = false,     // set to show the found status cannot be determined
                        leftstatusflag = false;      // set to show the left status cannot be determined
                
                // These keep the highest tolerance level with a nonzero error across every point
                // of every instrument, not per instrument. For example, one point with
                // ASFOUNDERROR1 0 and ASFOUNDERROR2 0.5, and another with only ASFOUNDERROR1 1.2,
                // give fstatusNum 2, so ASFOUNDCALSTATUS takes the TOL2STATUS word.
                int fstatusNum = 0,             // highest tolerance exceeded for found
                    lstatusNum = 0;             // highest tolerance exceeded for left
                
                // Each instrument that has TOL1STATUS overwrites these, so the status words picked
                // at the end come from the last such instrument.
                String tol1status = null, // tolerance values for the datasheet
                       tol2status = null,
                       tol3status = null,
                       tol4status = null;
                
                MboRemote instrOrPoint = null;        // instrument or point being checked
                                
                // tolerance set
                MboSetRemote instruments = this.getMboSet("PLUSCWODSINSTR");
                
                // if you are not viewing as a loop
                if (!this.getBoolean("VIEWASLOOP"))
                {
                    // get each tolerance
                    for (int instrIndex = 0; (instrOrPoint = instruments.getMbo(instrIndex)) != null; instrIndex++)
                    {
                        // Instruments without TOL1STATUS are skipped entirely. If none has it,
                        // statusflag stays false and neither calibration status is changed. The
                        // found and left flags carry across instruments, so one incomplete point
                        // anywhere leaves that status as it was.
                        if (!instrOrPoint.isNull("TOL1STATUS"))
                        {
                            // set the status to yes tolerance values exist
                            statusflag = true;
                            
                            // get tolerance values if they are not null
                            // and get the value
                            boolean tol1set = !instrOrPoint.isNull("TOL1STATUS");
                            // Each of these is true when the matching TOLnSTATUS holds a value. A
                            // level without a status word is neither required to have an error nor
                            // counted.
                            boolean tol2set = !instrOrPoint.isNull("TOL2STATUS");
                            boolean tol3set = !instrOrPoint.isNull("TOL3STATUS");
                            boolean tol4set = !instrOrPoint.isNull("TOL4STATUS");
                            
                            // tolerance amounts
                            tol1status = instrOrPoint.getString("TOL1STATUS");
                            tol2status = instrOrPoint.getString("TOL2STATUS");
                            tol3status = instrOrPoint.getString("TOL3STATUS");
                            tol4status = instrOrPoint.getString("TOL4STATUS");
                            
                            // go through all the data points and check if they are null
                            MboSetRemote mboPoints = instrOrPoint.getMboSet("PLUSCWODSINSTRPOINTS");
                            // instrOrPoint is reused here for each point. The outer loop header reloads
                            // the instrument by index, so the reuse does not carry into the next
                            // instrument. The loop ends once both found and left are undetermined,
                            // since nothing more could be set.
                            for (int pointIndex = 0; ((instrOrPoint = mboPoints.getMbo(pointIndex)) != null) && (!foundstatusflag || !leftstatusflag); pointIndex++)
                            {
                                // if the found status not been determined and not all points have values
                                if (!foundstatusflag)
                                {
                                    // get and see if the values are empty and thus we are stuck with an undetermined value
                                    if (tol1set && instrOrPoint.isNull("ASFOUNDERROR1"))
                                        foundstatusflag = true;
                                    if (tol2set && instrOrPoint.isNull("ASFOUNDERROR2"))
                                        foundstatusflag = true;
                                    if (tol3set && instrOrPoint.isNull("ASFOUNDERROR3"))
                                        foundstatusflag = true;
                                    if (tol4set && instrOrPoint.isNull("ASFOUNDERROR4"))
                                        foundstatusflag = true;
                                }
                                
                                // if the left status has not been determined and not all the left points have values
                                if (!leftstatusflag)
                                {
                                    // get and see if the values are empty and thus we are stuck with an undetermined value
                                    if (tol1set && instrOrPoint.isNull("ASLEFTERROR1"))
                                        leftstatusflag = true;
                                    if (tol2set && instrOrPoint.isNull("ASLEFTERROR2"))
                                        leftstatusflag = true;
                                    if (tol3set && instrOrPoint.isNull("ASLEFTERROR3"))
                                        leftstatusflag = true;
                                    if (tol4set && instrOrPoint.isNull("ASLEFTERROR4"))
                                        leftstatusflag = true;
                                }
                                
                                // if both statuses are undetermined there is nothing left to work out
                                if (foundstatusflag && leftstatusflag)
                                    continue;
                                
                                // The null checks above must stay before these reads. A point with
                                // a missing error sets the flag first, so its null value is never
                                // read here as zero.
                                if (!foundstatusflag)
                                {
                                    // get each status
                                    // if their value is null do not bother with them
                                    if (tol1set && fstatusNum < 1 && instrOrPoint.getDouble("ASFOUNDERROR1") != 0.0)
                                        fstatusNum = 1;
                                    if (tol2set && fstatusNum < 2 && instrOrPoint.getDouble("ASFOUNDERROR2") != 0.0)
                                        fstatusNum = 2;
                                    if (tol3set && fstatusNum < 3 && instrOrPoint.getDouble("ASFOUNDERROR3") != 0.0)
                                        fstatusNum = 3;
                                    if (tol4set && fstatusNum < 4 && instrOrPoint.getDouble("ASFOUNDERROR4") != 0.0)
                                        fstatusNum = 4;
                                }
                                
                                if (!leftstatusflag)
                                {
                                    // get each status
                                    // if their value is null do not bother with them
                                    if (tol1set && lstatusNum < 1 && instrOrPoint.getDouble("ASLEFTERROR1") != 0.0)
                                        lstatusNum = 1;
                                    if (tol2set && lstatusNum < 2 && instrOrPoint.getDouble("ASLEFTERROR2") != 0.0)
                                        lstatusNum = 2;
                                    if (tol3set && lstatusNum < 3 && instrOrPoint.getDouble("ASLEFTERROR3") != 0.0)
                                        lstatusNum = 3;
                                    if (tol4set && lstatusNum < 4 && instrOrPoint.getDouble("ASLEFTERROR4") != 0.0)
                                        lstatusNum = 4;
                                }
                            }
                        }
                    }
                }
                
                // if you are viewing as a loop
                if (this.getBoolean("VIEWASLOOP"))
                {
                    // check the datasheet status by marrying the TOL from the instrument
                    // to the dsdetail and then figuring out the status from there
                    this.getMboSet("PLUSCWODSLOOPPOINTS");
                    MboRemote instrument = null;
                    MboRemote loopPoint = null;
                    // get each tolerance
                    for (int instrIndex = 0; (instrument = instruments.getMbo(instrIndex)) != null; instrIndex++)
                    {
                        if (!instrument.isNull("TOL1STATUS"))
                        {
                            // get the tolerance statuses
                            // and see what status value they point to
                            tol1status = instrument.getString("TOL1STATUS");
                            tol2status = instrument.getString("TOL2STATUS");
                            tol3status = instrument.getString("TOL3STATUS");
                            tol4status = instrument.getString("TOL4STATUS");
                            
                            MboSetRemote loopPoints = this.getMboSet("PLUSCWODSLOOPPOINTS");
                            
                            // In loop view only points whose instrseq equals the instrument's
                            // count toward the status. Other points are passed over without
                            // setting statusflag.
                            for (int pointIndex = 0; (loopPoint = loopPoints.getMbo(pointIndex)) != null && (!foundstatusflag || !leftstatusflag); pointIndex++)
                            {
                                // check to make sure that the datasheet and the instrument match
                                if (instrument.getString("instrseq").equals(loopPoint.getString("instrseq")))
                                {
                                    // set the status to yes tolerance values exist
                                    statusflag = true;
                                    
                                    // get tolerance values if they are not null
                                    // and get the value
                                    boolean tol1set = !instrument.isNull("TOL1STATUS");
                                    boolean tol2set = !instrument.isNull("TOL2STATUS");
                                    boolean tol3set = !instrument.isNull("TOL3STATUS");
                                    boolean tol4set = !instrument.isNull("TOL4STATUS");
                                    
                                    // if you are figuring out the found and the found status is not set
                                    if (!foundstatusflag)
                                    {
                                        // get and see if the values are empty and thus we are stuck with an undetermined value
                                        if (tol1set && loopPoint.isNull("ASFOUNDERROR1"))
                                            foundstatusflag = true;
                                        if (tol2set && loopPoint.isNull("ASFOUNDERROR2"))
                                            foundstatusflag = true;
                                        if (tol3set && loopPoint.isNull("ASFOUNDERROR3"))
                                            foundstatusflag = true;
                                        if (tol4set && loopPoint.isNull("ASFOUNDERROR4"))
                                            foundstatusflag = true;
                                    }
                                    
                                    // if you are figuring out the left and the left status is not set
                                    if (!leftstatusflag)
                                    {
                                        // get and see if the values are empty and thus we are stuck with an undetermined value
                                        if (tol1set && loopPoint.isNull("ASLEFTERROR1"))
                                            leftstatusflag = true;
                                        if (tol2set && loopPoint.isNull("ASLEFTERROR2"))
                                            leftstatusflag = true;
                                        if (tol3set && loopPoint.isNull("ASLEFTERROR3"))
                                            leftstatusflag = true;
                                        if (tol4set && loopPoint.isNull("ASLEFTERROR4"))
                                            leftstatusflag = true;
                                    }
                                    
                                    // if both statuses are undetermined there is nothing left to work out
                                    if (foundstatusflag && leftstatusflag)
                                        continue;
                                    
                                    if (!foundstatusflag)
                                    {
                                        // get each status
                                        // if their value is null do not bother with them
                                        if (tol1set && fstatusNum < 1 && loopPoint.getDouble("ASFOUNDERROR1") != 0.0)
                                            fstatusNum = 1;
                                        if (tol2set && fstatusNum < 2 && loopPoint.getDouble("ASFOUNDERROR2") != 0.0)
                                            fstatusNum = 2;
                                        if (tol3set && fstatusNum < 3 && loopPoint.getDouble("ASFOUNDERROR3") != 0.0)
                                            fstatusNum = 3;
                                        if (tol4set && fstatusNum < 4 && loopPoint.getDouble("ASFOUNDERROR4") != 0.0)
                                            fstatusNum = 4;
                                    }
                                    
                                    if (!leftstatusflag)
                                    {
                                        // get each status
                                        // if their value is null do not bother with them
                                        if (tol1set && lstatusNum < 1 && loopPoint.getDouble("ASLEFTERROR1") != 0.0)
                                            lstatusNum = 1;
                                        if (tol2set && lstatusNum < 2 && loopPoint.getDouble("ASLEFTERROR2") != 0.0)
                                            lstatusNum = 2;
                                        if (tol3set && lstatusNum < 3 && loopPoint.getDouble("ASLEFTERROR3") != 0.0)
                                            lstatusNum = 3;
                                        if (tol4set && lstatusNum < 4 && loopPoint.getDouble("ASLEFTERROR4") != 0.0)
                                            lstatusNum = 4;
                                    }
                                }
                            }
                        }
                    }
                }
                
                // if there were statuses then set them from the highest tolerance exceeded
                if (statusflag && (!foundstatusflag || !leftstatusflag))
                {
                    // if you are looking for the found status
                    if (!foundstatusflag)
                    {
                        // get the word from the correct tolerance status
                        if (fstatusNum == 1)
                            this.setValue("ASFOUNDCALSTATUS", tol1status, 3L);
                        else if (fstatusNum == 2)
                            this.setValue("ASFOUNDCALSTATUS", tol2status, 3L);
                        else if (fstatusNum == 3)
                            this.setValue("ASFOUNDCALSTATUS", tol3status, 3L);
                        else if (fstatusNum == 4)
                            this.setValue("ASFOUNDCALSTATUS", tol4status, 3L);
                        else
                        {
                            // get default translation value for pass
                            String passstr = this.getTranslator().toExternalDefaultValue("PLUSCCALSTATUS", "PASS"); 
                            // No counted point had a nonzero as found error, so the default
                            // external value for PASS is stored.
                            this.setValue("ASFOUNDCALSTATUS", passstr, 3L);
                        }
                    }
                    
                    // if you are looking for the left status
                    if (!leftstatusflag)
                    {
                        // get the word from the correct tolerance status
                        if (lstatusNum == 1)
                            this.setValue("ASLEFTCALSTATUS", tol1status, 3L);
                        else if (lstatusNum == 2)
                            this.setValue("ASLEFTCALSTATUS", tol2status, 3L);
                        else if (lstatusNum == 3)
                            this.setValue("ASLEFTCALSTATUS", tol3status, 3L);
                        else if (lstatusNum == 4)
                            this.setValue("ASLEFTCALSTATUS", tol4status, 3L);
                        else
                        {
                            // get default translation value for pass
                            String passstr = this.getTranslator().toExternalDefaultValue("PLUSCCALSTATUS", "PASS"); 
                            // The same rule applies to as left: with no nonzero error the default
                            // PASS value is stored.
                            this.setValue("ASLEFTCALSTATUS", passstr, 3L);
                        }
                    }
                }
            }
        }
        
        super.save();
    }
    
    
    /**
     * canDelete
     * make sure the owner can edit data sheets
     * @throws MXException
     * @throws RemoteException
     */
    public void canDelete()
    throws MXException, RemoteException
    {
        ((PlusCWO) getMyWOOwner()).canEditRelatedSet("PLUSCWODS");
    }
    
    
    /**
     * delete
     * delete all underlying points and instruments
     * set delete update flag
     * @param long accessModifier
     * @throws MXException
     * @throws RemoteException
     */
    public void delete(long accessModifier)
    throws MXException, RemoteException
    {
        // The record itself is marked deleted before its children. Loop points are deleted only in
        // loop view, while instruments always are. The deleting flag stays set until undelete
        // clears it.
        super.delete(accessModifier);
        setIsDeleteingFromWO(true);
        if (getBoolean("viewasloop"))
            this.getMboSet("PLUSCWODSLOOPPOINTS").deleteAll(); 
        
        this.getMboSet("PLUSCWODSINSTR").deleteAll();
        
        // Doclinks are handled by plan number. An empty plan number or an owner that is not a work
        // order makes this do nothing.
        removeDSDocLinksFromWO(this.getString("dsplannum"), true);
    }
    
    
    /**
     * undelete
     * undelete all underlying points and instruments
     * unset delete update flag
     * @throws MXException
     * @throws RemoteException
     */
    public void undelete()
    throws MXException, RemoteException
    {
        // Undelete mirrors delete. The flag is cleared, instruments and, in loop view, loop points
        // are restored, and the plan's doclinks are undeleted on the work order.
        super.undelete();
        setIsDeleteingFromWO(false);
        this.getMboSet("PLUSCWODSINSTR").undeleteAll(); 
        
        if (getBoolean("viewasloop"))
            this.getMboSet("PLUSCWODSLOOPPOINTS").undeleteAll();
            
        removeDSDocLinksFromWO(this.getString("dsplannum"), false);

    }
    
    
    /**
     * propagateKeyValue
     * set the value of a key field (only used for wonum)
     * @param String field
     * @param String value
     * @throws MXException
     * @throws RemoteException
     */
    public void propagateKeyValue(String field, String value)
    throws MXException, RemoteException
    {
        // Only wonum is propagated; any other key field is ignored.
        if (field.equalsIgnoreCase("wonum"))
            this.setValue("wonum", value, 3L);
    }
    
    
    /**
     * skipCopyField
     * skip copying the fields in the hash table as well
     * calibration information and environmental information
     * @param MboValueInfo mboi
     * @return true if you should skip 
     *             false if you should not
     * @throws RemoteException
     * @throws MXException
     */
    protected boolean skipCopyField(MboValueInfo mboi)
    throws RemoteException, MXException
    {
        // first time load
        if (!isHashSetLoaded)
            loadSkipFieldCopyHashSet();
        
        // check against the hashtable
        if (skipFieldCopy.contains(mboi.getName()))
            return true;
        
        return false;
    }
    
    
    /**
     * loadSkipFieldCopyHashSet
     * set the bit to show set and add all the fields to the 
     * constant hashset
     * @throws MXException
     * @throws RemoteException
     */
    private static synchronized void loadSkipFieldCopyHashSet()
    throws MXException, RemoteException
    {
        // KEY 
        skipFieldCopy.add("WONUM");
        
        // calibration
        skipFieldCopy.add("ASFOUNDCALSTATUS");
        skipFieldCopy.add("ASFOUNDCOMMENTS");
        skipFieldCopy.add("ASFOUNDCOMMENTS_LONGDESCRIPTION");
        skipFieldCopy.add("ASLEFTCALSTATUS");
        skipFieldCopy.add("ASLEFTCOMMENTS");
        skipFieldCopy.add("ASLEFTCOMMENTS_LONGDESCRIPTION");
        
        // environmental
        skipFieldCopy.add("BAROPRESSURE");
        skipFieldCopy.add("BAROPRESSUREEU");
        skipFieldCopy.add("HUMIDITY");
        skipFieldCopy.add("HUMIDITYEU");
        skipFieldCopy.add("NOADJMADE");
        skipFieldCopy.add("TEMPERATURE");
        skipFieldCopy.add("TEMPERATUREEU");
        
        // used to keep track, set after the adds so no caller reads the set while it is filled
        isHashSetLoaded = true;
    }
    
    
    /**
     * setReadOnlyFields
     * set the calibration and related set fields to
     * be read only and can't be set if certain
     * status's are in affect
     * @throws MXException
     * @throws RemoteException
     */
    public void setReadOnlyFields()
    throws MXException, RemoteException
    {
        // use to check for field editting
        boolean canChangeMbo = false;
        String fields = null;
        
        // An owner that is not a work order leaves canChangeMbo false, so the calibration fields
        // are locked.
        MboRemote owner = getOwner();
        
        // if the owner is the workorder then 
        // see if you can change the field 
        // (used for calibrate option)
        if (owner.getName().equalsIgnoreCase("WORKORDER"))
            canChangeMbo = ((PlusCWO)owner).canEditAsFoundAsLeftFields();
        
        // standard fields
        fields = "DESCRIPTION,DSPLANNUM";
        
        // if you cannot edit the calibrate information
        // set those fields as uneditable as well
        if (!canChangeMbo)
        {
            // Without edit rights on as found and as left, the calibration and environmental
            // fields are made read only. These are the same fields, apart from WONUM, that
            // skipCopyField skips.
            this.setFieldFlag(new String[] {"ASFOUNDCALSTATUS","ASFOUNDCOMMENTS","ASLEFTCALSTATUS","ASLEFTCOMMENTS","BAROPRESSURE",
                    "BAROPRESSUREEU", "HUMIDITY", "HUMIDITYEU", "NOADJMADE", "TEMPERATURE", "TEMPERATUREEU", "ASFOUNDCOMMENTS_LONGDESCRIPTION", "ASLEFTCOMMENTS_LONGDESCRIPTION"}, 7L, true);
            
        }
        
        if(isNull("DSPLANNUM")) {
            this.setFieldFlag("DSPLANNUM", 7L, false);
        }
        
        // the datasheet can only be changed if the asset can be edited
        if(!(owner instanceof PlusCWORemote) || !((PlusCWORemote)owner).canEditAsset()) {
            // The work order's canEditAsset decides the final read only state of DSPLANNUM,
            // whatever was set above; an owner that is not a work order locks it.
            this.setFieldFlag("DSPLANNUM", 7L, true);
        }
        else {
            this.setFieldFlag("DSPLANNUM", 7L, false);
        }
    }
    
    
    /**
     * isAddingToWO
     * find out if we are adding related data sheets to a workorder
     * @return true if adding
     *             false if not
     * @throws MXException
     * @throws RemoteException
     */
    public boolean isAddingToWO()
    throws MXException, RemoteException
    {
        // if the field has been checked OR
        // the global add has been set, then return true
        if (this.getBoolean("addingtowo"))
            return true;
    
        // This is true when either the saved addingtowo field or the in-memory flag is set.
        // Clearing the in-memory flag alone does not make it false.
        return addingToWO;
    }
    
    
    /**
     * setIsAddingToWO
     * set if you are adding related data sheets to a workorder
     * @param boolean toadd
     * @throws MXException
     * @throws RemoteException
     */
    public void setIsAddingToWO(boolean toadd)
    throws MXException, RemoteException
    {
        addingToWO = toadd;
    }
    
    
    /**
     * isDeletingFromWO
     * find out if we are deleting related data sheets from a workorder
     * @return true if deleting
     *             false if not
     * @throws MXException
     * @throws RemoteException
     */
    public boolean isDeletingFromWO()
    throws MXException, RemoteException
    {
        return this.deletingFromWO;
    }
    
    
    /**
     * setIsDeleteingFromWO
     * set if you are deleting related data sheets from a workorder
     * @param boolean todel
     * @throws MXException
     * @throws RemoteException
     */
    public void setIsDeleteingFromWO(boolean todel)
    throws MXException, RemoteException
    {
        deletingFromWO = todel;
    }
    
    
    /**
     * getMyWOOwner
     * get the workorder parent of a data sheet (if there is one)
     * @return MboRemote for the owner
     * @throws MXException
     * @throws RemoteException
     */
    private MboRemote getMyWOOwner()
    throws MXException, RemoteException
    {
        // This walks up at most three owner levels and returns the first WORKORDER. It returns
        // null when none is found.
        MboRemote owner = getOwner();
        
        if (owner == null)
            return null;
        if (owner.getName().equalsIgnoreCase("WORKORDER"))
            return owner;
        
        owner = owner.getOwner();
        
        if (owner == null)
            return null; 
        if (owner.getName().equalsIgnoreCase("WORKORDER"))
            return owner;
        
        owner = owner.getOwner();
        
        if (owner == null)
            return null;
        if (owner.getName().equalsIgnoreCase("WORKORDER"))
            return owner;
        
        return null;
    }
    
    
    /**
     * getMyDSOwner
     * get the data sheet parent of an instrument (or multi asset) (if there is one)
     * @return MboRemote for the owner
     * @throws MXException
     * @throws RemoteException
     */
    private MboRemote getMyDSOwner()
    throws MXException, RemoteException
    {
        // A datasheet is found either directly or through one PLUSCWODSINSTR owner; any other
        // chain gives null.
        MboRemote owner = getOwner();
        
        if (owner == null)
            return null;
        if (owner.getName().equalsIgnoreCase("PLUSCWODS"))
            return owner;
        
        if (owner.getName().equalsIgnoreCase("PLUSCWODSINSTR"))
        {
            owner = owner.getOwner();
            if (owner == null)
                return null;
            if (owner.getName().equalsIgnoreCase("PLUSCWODS"))
                return owner;
        }
        
        return null;
    }
    
    
    /**
     * getMyInstrOwner
     * get the data sheet instrument parent of the looped point (if there is one)
     * @return MboRemote for the owner
     * @throws MXException
     * @throws RemoteException
     */
    public MboRemote getMyInstrOwner()
    throws MXException, RemoteException
    {
        MboRemote owner = getOwner();
        
        if (owner.getName().equalsIgnoreCase("PLUSCWODSINSTR"))
            return owner;

        if (owner.getName().equalsIgnoreCase("PLUSCWODS"))
        {
            MboSetRemote mboset = owner.getMboSet("PLUSCWODSINSTR");
            MboRemote mboInstr = null;
            
            if (mboset != null)
            {
                // The instrument is matched on instrseq, ignoring case. The first match wins, and
                // null is returned when none matches or the owner is neither type.
                for (int instri = 0; (mboInstr = mboset.getMbo(instri)) != null; instri++)
                {
                    // if it is the same loop ref
                    if (mboInstr.getString("instrseq").equalsIgnoreCase(this.getString("instrseq")))
                       return mboInstr;
                }
            }
        }
        
        return null;
    }
    
    
    /**
     * copyDStoWODS
     * copy datasheet object onto the related data sheet object
     * add or remove objects if necessary
     * @throws MXException
     * @throws RemoteException
     */
    public void copyDStoWODS()
    throws MXException, RemoteException
    {
        // The owner must be a PlusCWO; any other owner fails this cast.
        PlusCWO myWO = (PlusCWO)getOwner();
        
        // set pass key value to false
        setPropagateKeyFlag(false);
        
        // With no plan number the record is emptied. The description is cleared and every
        // instrument is deleted, with each instrument's points deleted before the instrument set.
        if (getMboValue("DSPLANNUM").isNull())
        {
            // no datasheet, so clear the description
            setValue("description", "",  3L);
            
            // remove the instruments and their points
            MboSetRemote mboset = null,
                         msetPoints = null;
            MboRemote instr = null;
            
            mboset = getMboSet("PLUSCWODSINSTR");
            for (instr = mboset.moveFirst(); instr != null; instr = mboset.moveNext())
            {
                msetPoints = instr.getMboSet("PLUSCWODSINSTRPOINTS");
                msetPoints.deleteAll(2L);
            }
            
            mboset.deleteAll(2L);
            
        }
        // otherwise remove what came from a previous datasheet
        // and copy the current datasheet to the workorder
        else
        {
            // if the new value is not null, it has been modified
            // and the old value is not null also
            if ( !isNull("DSPLANNUM") && getMboValue("DSPLANNUM").isModified() && !getMboValue("DSPLANNUM").getPreviousValue().isNull())
            {
                // get the previous
                String prevval = getMboValue("DSPLANNUM").getPreviousValue().asString(); 
                
                // The previous plan number is embedded in the where clause with each single quote
                // doubled, so O'B becomes 'O''B'. The :wonum and :siteid values are bound from
                // this record.
                String wheres = "wonum = :wonum and siteid = :siteid and dsplannum = '" + prevval.replace("'", "''") + "'";
                // The relation name includes the previous value, so each earlier plan number gets
                // its own set.
                MboSetRemote mset = this.getMboSet("$pluscWoDsInstr_" + prevval, "PLUSCWODSINSTR", wheres);
                
                // set the items to be deleted from the workorder
                setIsDeleteingFromWO(true);
                
                // The delete flag is raised only around deleteAll and cleared in finally, so a
                // failed delete does not leave this record marked as deleting.
                try
                {
                    // make sure there are items attached
                    if (!mset.isEmpty())
                        mset.deleteAll();
                }
                finally
                {
                    // reset no matter what
                    setIsDeleteingFromWO(false);
                }
                // Doclinks of the replaced plan are deleted from the work order after its
                // instruments.
                removeDSDocLinksFromWO(prevval, true); 
            }
            
            
            // if there is a revision number then use it 
            String whereclause = "dsplannum = :1 ";
            // The revision filter is added only when this record has a revision. Otherwise any
            // revision of the plan number matches.
            if (!isNull("revisionnum"))
            {
                whereclause = whereclause + " and revisionnum =:2 ";
            }
            
            SqlFormat sqf = new SqlFormat(this, whereclause);
            sqf.setObject(1, "PLUSDSPLAN", "dsplannum", this.getString("DSPLANNUM"));
            if (!isNull("revisionnum"))
                sqf.setObject(2, "PLUSDSPLAN", "revisionnum", this.getString("REVISIONNUM"));
            
            // get the data sheet object from the datasheet table
            MboSetRemote msetDS = getMboSet("$datasheet", "PLUSDSPLAN", sqf.format());
            
            msetDS.setWhere("status in (" + this.getTranslator().toExternalList("PLUSCDSSTATUS", "APPR") + ")");
            msetDS.reset();
            
            // get the data sheet object
            msetDS = getMboSet("$datasheet", "PLUSDSPLAN", sqf.format());
            msetDS.reset();
            
            // if no datasheet then return
            if (msetDS.isEmpty())
                return;
            
            // get the datasheet object, set viewasloop
            // then copy the datasheet over
            msetDS.getMbo(0).setValue("VIEWASLOOP", true, 3L);
            // Only the first matching plan is copied, after VIEWASLOOP is set on it.
            myWO.copyDSPlanToWO((Mbo)msetDS.getMbo(0));
        }
        
    }
    
    
    /**
     * validateDS
     * make sure the approved datasheet is attached to the workorder
     * @param String dsnum
     * @param String revision
     * @throws MXException
     * @throws RemoteException
     */
    public void validateDS(String dsnum, String revision)
    throws MXException, RemoteException
    {
        MboRemote owner = getOwner();
        MboSetRemote mboset = ((PlusCWO)owner).getMboSet("PLUSCWODS");
        
        // make sure there are no replicates
        MboRemote mbo = null;
        // Another record on the work order with the same plan number and revision is rejected.
        // This record itself is excluded by equals.
        for (int mboi = 0; mboi < mboset.count(); mboi++)
        {
            mbo = mboset.getMbo(mboi);
            if (dsnum.equals(mbo.getString("dsplannum")))
            {
                if (revision.equals(mbo.getString("revisionnum")))
                {
                    if (!equals(mbo))
                        throw new MXApplicationException("plusdsplan", "DsAlreadyAppliedToWO");
                }
            }
        }
        
        
        // if there is a revision number then use it 
        String whereclause = "dsplannum = :1 ";
        
        // A null or empty revision drops the revision filter, so any revision of the plan can
        // satisfy the check.
        boolean isrevisionnum = null != revision && revision.length() > 0;
        if (isrevisionnum)
            whereclause = whereclause + " and revisionnum =:2 ";
        
        SqlFormat sqf = new SqlFormat(this, whereclause);
        sqf.setObject(1, "PLUSDSPLAN", "dsplannum", dsnum);
        if (isrevisionnum)
            sqf.setObject(2, "PLUSDSPLAN", "revisionnum", revision);
        
        // get the data sheet object from the datasheet table
        MboSetRemote msetDS = this.getMboSet("$datasheet", "PLUSDSPLAN", sqf.format());
        
        msetDS.setWhere("status in (" + this.getTranslator().toExternalList("PLUSCDSSTATUS", "APPR") + ")");
        msetDS.reset();
        
        // if the datasheet is approved 
        if (!msetDS.isEmpty())
        {
            if (!getTranslator().toInternalString("PLUSCDSSTATUS", msetDS.getMbo(0).getString("status")).equals("APPR"))
                throw new MXApplicationException("plusdsplan", "DsNotApproved");
        }
        // not a valid DS
        else
        {
            // The message is given the plan number field title and the rejected number.
            Object[] params = { getMboValue("dsplannum").getColumnTitle(), dsnum };
            throw new MXApplicationException("plusdsplan", "NotValidDS", params);
        }
    }



    /**
     * removeDSDocLinksFromWO
     * delete or undelete the workorder doclinks that come from the datasheet
     * @param dsplannum the datasheet whose doclinks are handled
     * @param delete true to delete, false to undelete
     * @throws MXException
     * @throws RemoteException
     */
    protected void removeDSDocLinksFromWO(String dsplannum, boolean delete) throws MXException, RemoteException {
        
        // only for a workorder owner and a given datasheet
        if( !(getOwner() instanceof PlusCWORemote) || 
                        dsplannum == null || dsplannum.length() < 1) return;


        // Only the first plan with this number is used, whatever its revision. With none, nothing
        // is changed.
        MboSetRemote mboSetDS = getMboSet( "$PLUSDSPLAN_OWNER" , "PLUSDSPLAN", "dsplannum = '" + dsplannum.replace("'", "''") + "'");
        if (!mboSetDS.isEmpty()) {
            mboSetDS = mboSetDS.getMbo(0).getMboSet("DOCLINKS");
        }else { 
            return;
        }
        MboSetRemote docLinksSet = getOwner().getMboSet("DOCLINKS");
        MboRemote curDS = null;
        MboRemote curWo = null;
        for(int i = 0; i < mboSetDS.count(); i++) {
            curDS = mboSetDS.getMbo(i);
            for(int j = 0; j < docLinksSet.count() ; j++) {
                curWo = docLinksSet.getMbo(j);
                // A work order doclink matches only when document, docinfoid and doctype all equal
                // the plan doclink's. Every match is deleted or undeleted, not just the first.
                if(curDS.getString("document").equals(curWo.getString("document")) && 
                        curDS.getString("docinfoid").equals(curWo.getString("docinfoid")) &&
                        curDS.getString("doctype").equals(curWo.getString("doctype"))) {
                    if(delete)
                        curWo.delete(10L);
                    else curWo.undelete();
                }
            }
        }
        
    }
    
}
