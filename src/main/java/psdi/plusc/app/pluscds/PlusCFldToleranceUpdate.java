package psdi.plusc.app.pluscds;

import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetInfo;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.mbo.Translate;
import psdi.plusc.app.pluscds.pluscmobilecommon.PlusCDSCalculation;
import psdi.plusc.app.pluscds.pluscmobilecommon.PlusCDSInstrTO;
import psdi.plusc.app.pluscds.pluscmobilecommon.PlusCDSPointTO;
import psdi.plusc.app.pluscds.pluscmobilecommon.PlusCDSTO;
import psdi.plusc.app.pluscds.pluscmobilecommon.PlusCMboRemote;
import psdi.plusc.app.pluscds.pluscmobilecommon.PlusCWODSInstrTO;
import psdi.plusc.app.pluscds.pluscmobilecommon.PlusCWODSPointTO;
import psdi.plusc.app.pluscds.pluscmobilecommon.PlusCWODSTO;
import psdi.plusc.app.pluscds.util.PlusCToolKitTOServer;
import psdi.util.MXApplicationException;
import psdi.util.MXApplicationWarningException;
import psdi.util.MXException;
import psdi.util.MXFormat;

/**
 * Each instance is bound to the one MboValue given to its constructor, and getMboValue().getName()
 * selects every branch. Supporting another attribute therefore means adding its name to the right
 * lists in validate, in action and, where rounding matters, in shouldRoundUp.
 */
public class PlusCFldToleranceUpdate extends MboValueAdapter{


    /**
     * Number of tolerances, each one is processed with the same code using its prefix
     */
    private static final int TOLS_QTDE = 4;
    /**
     * Modifier passed to every internal setValue this class makes on formatted, cleared or derived
     * fields and on the _NP display copies. The one setValue without it, INPUTRANGE in the square
     * root branch of validate, uses the normal path instead.
     */
    public static long NOVALIDATIONORACTION = 11L;
    /**
     * Upper bound for fraction digits in formatDouble and in the INPUTPRECISION and
     * OUTPUTPRECISION check of validate, which rejects precisions above 10. A requested minimum
     * number of decimals therefore never exceeds this maximum.
     */
    public static int MAXFRACTION = 10; //Max decimal places for representing numbers



    /**
     * When true, the next action call empties this value and resets the flag instead of doing any
     * other work. validate sets it to false after its own action(true) pass, so the action() that
     * follows does its normal work.
     */
    private boolean errorAction;

    /**
     * User locale, reassigned from the owner's user info by validate, action, formatDouble and
     * formatDoubleMax. It is read by convertNumberToRightLocale, validatePointsWithinRange,
     * updateAllTolValues and formatDoubleMinMax, which do not set it themselves.
     */
    private Locale locale = null;
    /**
     * One calculation engine per adapter, used by every recalculation path. It works only on
     * transfer objects built by convertMboToPlusCMbo, and its results reach the mbos only through
     * convertPlusCMboToMbo.
     */
    private PlusCDSCalculation calculation  = new PlusCDSCalculation();


    
    public PlusCFldToleranceUpdate(MboValue mb)
    {
        super(mb);
    }


    /**
     * Runs its checks in a fixed order. The first failing check throws, and a passing check falls
     * through to the next block, so one name can hit several blocks. INPUTVALUE, for example, gets
     * the syntax check, the nominal range check and the action(true) pass. A few blocks return
     * from validate early, which also skips every later block.
     */
    public void validate()
    throws MXException, RemoteException
    {
        MboValue mbv = getMboValue();
        MboRemote ownerMbo = mbv.getMbo();

        // The MXFormat.stringToDouble calls and convertNumberToRightLocale below read this locale,
        // so it is refreshed before any parsing.
        locale = ownerMbo.getUserInfo().getLocale();
        
        if (ownerMbo == null)
            return;

        String mainValName = getMboValue().getName();

        // Syntax check for every listed attribute. A non-null value must parse as a number in the
        // user's locale. Any exception from the parser is replaced by the generic invalidnumber
        // message, so the parser's own detail is not shown.
        if (mainValName.equalsIgnoreCase("INPUTPRECISION") ||
            mainValName.equalsIgnoreCase("INSTRCALRANGEFROM") ||
            mainValName.equalsIgnoreCase("INSTRCALRANGETO") ||
            mainValName.equalsIgnoreCase("OUTPUTPRECISION") ||
            mainValName.equalsIgnoreCase("INSTROUTRANGEFROM") ||
            mainValName.equalsIgnoreCase("INSTROUTRANGETO") ||
            
            mainValName.equalsIgnoreCase("RON1LOWERVALUE") ||
            mainValName.equalsIgnoreCase("RON1UPPERVALUE") ||
            
            mainValName.equalsIgnoreCase("RON1LOWER") ||
            mainValName.equalsIgnoreCase("RON1UPPER") ||
            
            mainValName.equalsIgnoreCase("TOL1LOWERVALUE") ||
            mainValName.equalsIgnoreCase("TOL2LOWERVALUE") ||
            mainValName.equalsIgnoreCase("TOL3LOWERVALUE") ||
            mainValName.equalsIgnoreCase("TOL4LOWERVALUE") ||
            
            mainValName.equalsIgnoreCase("TOL1UPPERVALUE") ||
            mainValName.equalsIgnoreCase("TOL2UPPERVALUE") ||
            mainValName.equalsIgnoreCase("TOL3UPPERVALUE") ||
            mainValName.equalsIgnoreCase("TOL4UPPERVALUE") ||
            
            mainValName.equalsIgnoreCase("TOL1LOWER") ||
            mainValName.equalsIgnoreCase("TOL2LOWER") ||
            mainValName.equalsIgnoreCase("TOL3LOWER") ||
            mainValName.equalsIgnoreCase("TOL4LOWER") ||

            mainValName.equalsIgnoreCase("TOL1UPPER") ||
            mainValName.equalsIgnoreCase("TOL2UPPER") ||
            mainValName.equalsIgnoreCase("TOL3UPPER") ||
            mainValName.equalsIgnoreCase("TOL4UPPER") ||


            mainValName.equalsIgnoreCase("INPUTVALUE") ||
            mainValName.equalsIgnoreCase("OUTPUTVALUE") ||
            mainValName.equalsIgnoreCase("SETPOINTVALUE") ||
            
            mainValName.equalsIgnoreCase("TOL1SUMEU") ||
            mainValName.equalsIgnoreCase("TOL1SUMREAD") ||
            mainValName.equalsIgnoreCase("TOL1SUMSPAN") ||
            mainValName.equalsIgnoreCase("TOL1SUMURV") ||
            
            mainValName.equalsIgnoreCase("TOL2SUMEU") ||
            mainValName.equalsIgnoreCase("TOL2SUMREAD") ||
            mainValName.equalsIgnoreCase("TOL2SUMSPAN") ||
            mainValName.equalsIgnoreCase("TOL2SUMURV") ||
            
            mainValName.equalsIgnoreCase("TOL3SUMEU") ||
            mainValName.equalsIgnoreCase("TOL3SUMREAD") ||
            mainValName.equalsIgnoreCase("TOL3SUMSPAN") ||
            mainValName.equalsIgnoreCase("TOL3SUMURV") ||


            mainValName.equalsIgnoreCase("TOL4SUMEU") ||
            mainValName.equalsIgnoreCase("TOL4SUMREAD") ||
            mainValName.equalsIgnoreCase("TOL4SUMSPAN") ||
            mainValName.equalsIgnoreCase("TOL4SUMURV") ||

            mainValName.equalsIgnoreCase("ASFOUNDINPUT") ||
            mainValName.equalsIgnoreCase("ASLEFTINPUT") ||

            mainValName.equalsIgnoreCase("ASFOUNDOUTPUT") ||
            mainValName.equalsIgnoreCase("ASLEFTOUTPUT") ||

            mainValName.equalsIgnoreCase("ASFOUNDSETPOINT") ||
            mainValName.equalsIgnoreCase("ASLEFTSETPOINT") ||

            mainValName.equalsIgnoreCase("ASFOUNDTOL1LOWER") ||
            mainValName.equalsIgnoreCase("ASFOUNDTOL2LOWER") ||
            mainValName.equalsIgnoreCase("ASFOUNDTOL3LOWER") ||
            mainValName.equalsIgnoreCase("ASFOUNDTOL4LOWER") ||

            mainValName.equalsIgnoreCase("ASLEFTTOL1UPPER") ||
            mainValName.equalsIgnoreCase("ASLEFTTOL2UPPER") ||
            mainValName.equalsIgnoreCase("ASLEFTTOL3UPPER") ||
            mainValName.equalsIgnoreCase("ASLEFTTOL4UPPER") ||
            false)
        {

            try {

                // A null value passes the syntax check. The blocks below decide separately how
                // null is treated for each name.
                if (!mbv.isNull())
                    MXFormat.stringToDouble(mbv.getCurrentValue().toString(),locale);

            } catch (Exception e) {
                   throw new MXApplicationException("system", "invalidnumber");
            }

        }

        //Precision: from 0 to 10.
        if (mainValName.equalsIgnoreCase("INPUTPRECISION") ||
            mainValName.equalsIgnoreCase("OUTPUTPRECISION")
           )
        {
            // getDouble reads the stored number. Worked cases: 11 fails with
            // PlusPrecisionValueUpper, -1 fails with PlusPrecisionValueLower, and 0 and 10 pass.
            double precisionValue = mbv.getDouble();
            if (precisionValue < 0.0 || precisionValue > 10.0) {
               
                // Message parameters used throughout validate: the column title, then the value as
                // currently entered.
                Object [] parameters = new Object[2];
                parameters[0]= mbv.getColumnTitle();
                parameters[1]= mbv.getCurrentValue().toString();
                if (precisionValue < 0.0) {
                    throw new MXApplicationException("plusdsplan", "PlusPrecisionValueLower",parameters);
                } else if (precisionValue > 10.0) {
                    throw new MXApplicationException("plusdsplan", "PlusPrecisionValueUpper",parameters);
                }
            };
        };

        //--------------------------------------------------------------------------
        //From values (lower) cannot be positive
        //--------------------------------------------------------------------------
        if (mainValName.equalsIgnoreCase("RON1LOWERVALUE") ||
            mainValName.equalsIgnoreCase("TOL1LOWERVALUE") ||
            mainValName.equalsIgnoreCase("TOL2LOWERVALUE") ||
            mainValName.equalsIgnoreCase("TOL3LOWERVALUE") ||
            mainValName.equalsIgnoreCase("TOL4LOWERVALUE")) {
            // Lower tolerance and RON values must be zero or negative once parsed in the user's
            // locale. For example, -0.5 and 0 are accepted and 0.2 is rejected with
            // PlusFromValueOutOfRange.
            if (MXFormat.stringToDouble(mbv.getString(),locale) > 0) {
                Object [] parameters = new Object[2];
                parameters[0]= mbv.getColumnTitle();
                parameters[1]= mbv.getCurrentValue().toString();
                throw new MXApplicationException("plusdsplan", "PlusFromValueOutOfRange",parameters);
            };
        };
        
        //--------------------------------Values to cannot be negative
        if (mainValName.equalsIgnoreCase("RON1UPPERVALUE") ||
            mainValName.equalsIgnoreCase("TOL1UPPERVALUE") ||
            mainValName.equalsIgnoreCase("TOL2UPPERVALUE") ||
            mainValName.equalsIgnoreCase("TOL3UPPERVALUE") ||
            mainValName.equalsIgnoreCase("TOL4UPPERVALUE")) {
            // Mirror rule for upper values: 0 and 1.5 pass, while -0.1 is rejected with
            // PlusToValueOutOfRange.
            if (MXFormat.stringToDouble(mbv.getString(),locale) < 0.0) {
                Object [] parameters = new Object[2];
                parameters[0]= mbv.getColumnTitle();
                parameters[1]= mbv.getCurrentValue().toString();
                throw new MXApplicationException("plusdsplan", "PlusToValueOutOfRange",parameters);
            };
        };

        //--------------------------------------------------------------------------
        //The instrument points must stay within the instrument input/output ranges
        //--------------------------------------------------------------------------
        if (mainValName.equalsIgnoreCase("INSTRCALRANGEFROM") ||
            mainValName.equalsIgnoreCase("INSTRCALRANGETO") ||
            mainValName.equalsIgnoreCase("INSTROUTRANGEFROM") ||
            mainValName.equalsIgnoreCase("INSTROUTRANGETO")
           ) 
        {
            //1.Check Ranges of Points
            if (!validatePointsWithinRange(ownerMbo)) {

                // validatePointsWithinRange checks every point against both the calibration and
                // the output range. The message chosen here reflects only which range field was
                // edited, not which range a point actually broke.
                Object [] parameters = new Object[2];
                parameters[0]= mbv.getColumnTitle();
                parameters[1]= mbv.getCurrentValue().toString();
                if (mainValName.equalsIgnoreCase("INSTRCALRANGEFROM") ||
                    mainValName.equalsIgnoreCase("INSTRCALRANGETO") ) {
                    throw new MXApplicationException("plusdsplan", "PlusPointInputsOutOfRange",parameters);
                } else if (mainValName.equalsIgnoreCase("INSTROUTRANGEFROM") ||
                           mainValName.equalsIgnoreCase("INSTROUTRANGETO") )
                        {
                    throw new MXApplicationException("plusdsplan", "PlusPointOutputsOutOfRange",parameters);
                };
            }
        };


        //--------------------------------------------------------------------------
        //Validate Tol Sum fields >=0
        //--------------------------------------------------------------------------
        if (mainValName.equalsIgnoreCase("TOL1SUMEU") ||
            mainValName.equalsIgnoreCase("TOL1SUMREAD") ||
            mainValName.equalsIgnoreCase("TOL1SUMSPAN") ||
            mainValName.equalsIgnoreCase("TOL1SUMURV") ||

            mainValName.equalsIgnoreCase("TOL2SUMEU") ||
            mainValName.equalsIgnoreCase("TOL2SUMREAD") ||
            mainValName.equalsIgnoreCase("TOL2SUMSPAN") ||
            mainValName.equalsIgnoreCase("TOL2SUMURV") ||

            mainValName.equalsIgnoreCase("TOL3SUMEU") ||
            mainValName.equalsIgnoreCase("TOL3SUMREAD") ||
            mainValName.equalsIgnoreCase("TOL3SUMSPAN") ||
            mainValName.equalsIgnoreCase("TOL3SUMURV") ||

            mainValName.equalsIgnoreCase("TOL4SUMEU") ||
            mainValName.equalsIgnoreCase("TOL4SUMREAD") ||
            mainValName.equalsIgnoreCase("TOL4SUMSPAN") ||
            mainValName.equalsIgnoreCase("TOL4SUMURV") ) 
        {
            // Summary tolerance amounts must be zero or positive. getDouble reads the stored value
            // rather than reparsing the entered string.
            if (mbv.getDouble() < 0) {
                Object [] parameters = new Object[2];
                parameters[0]= mbv.getColumnTitle();
                parameters[1]= mbv.getCurrentValue().toString();
                throw new MXApplicationException("plusdsplan", "PlusTolSumFieldOutOfRange",parameters);
            };
        };


        //--------------------------------------------------------------------------
        //Check the number of decimals against the instrument precision
        //--------------------------------------------------------------------------
        if (mainValName.equalsIgnoreCase("ASFOUNDINPUT") ||
            mainValName.equalsIgnoreCase("ASLEFTINPUT") ||
            mainValName.equalsIgnoreCase("ASFOUNDOUTPUT") ||
            mainValName.equalsIgnoreCase("ASLEFTOUTPUT") ||
            mainValName.equalsIgnoreCase("ASFOUNDSETPOINT") ||
            mainValName.equalsIgnoreCase("ASLEFTSETPOINT") )
        {
            // Readings are checked against the instrument's precision: input and setpoint readings
            // against INPUTPRECISION, output readings against OUTPUTPRECISION.
            MboRemote mboInstr = getMyInstr(ownerMbo);
            // Returning here ends validate entirely. The action(true) pass, the discrete plan
            // checks and the field flag updates further down are skipped as well.
            if (mboInstr == null) {
               return;
            }
            int precisionNo = 0;
            String precisionNoAttribute="";
            
            //Extract From Instrument
            if (mainValName.equalsIgnoreCase("ASFOUNDINPUT") ||
                mainValName.equalsIgnoreCase("ASLEFTINPUT") ||
                mainValName.equalsIgnoreCase("ASFOUNDSETPOINT") ||
                mainValName.equalsIgnoreCase("ASLEFTSETPOINT")  ) 
            {
                precisionNoAttribute="INPUTPRECISION";
            } 
            if (mainValName.equalsIgnoreCase("ASFOUNDOUTPUT") ||
                mainValName.equalsIgnoreCase("ASLEFTOUTPUT") ) 
            {
                precisionNoAttribute="OUTPUTPRECISION";
            } 
            
            // When no instrument matched the INSTRSEQ, getMyInstr can return the work order data
            // sheet itself. The current mbo of its PLUSCWODSINSTR set then supplies the precision
            // instead.
            if (mboInstr instanceof PlusCWODS) mboInstr = mboInstr.getMboSet("PLUSCWODSINSTR").getMbo();

            // A missing or empty precision leaves precisionNo at 0, so any number of typed
            // decimals passes the check below.
            if (mboInstr.getString(precisionNoAttribute) != null &&
                !mboInstr.getString(precisionNoAttribute).equals("")) {
               precisionNo = mboInstr.getInt(precisionNoAttribute);
            };
            
            // A null reading is rewritten as empty with the internal modifier and skips the
            // decimal count check.
            if (mbv.isNull()) {
                mbv.setValue("",NOVALIDATIONORACTION);
            } else {
                //check right number of decimals,if we move to a precision lower,this can discard  
                //to much decimals
                String vFormatted = formatDouble(mbv.getString(),precisionNo);
                // formatDouble pads a value to at least precisionNo decimals but keeps extra ones,
                // so a longer result means too few decimals were typed. Worked case in a dot
                // locale with precision 3: 1.5 formats to 1.500, whose 5 characters exceed the 3
                // typed, so it is rejected; 1.500 keeps its length and passes.
                int vBefore = mbv.getString().length();
                //if start with dot, add 1
                if (mbv.getString().startsWith(".")) vBefore ++;
                if (vFormatted.length() > vBefore) {
                   Object [] parameters = new Object[3];
                   parameters[0]= mbv.getColumnTitle();
                   parameters[1]= mbv.getCurrentValue().toString();
                   parameters[2]= ""+precisionNo;
                   throw new MXApplicationException("plusdsplan", "PlusPrecisionMinDecimalPlaces",parameters);
                };
            };
        }


        //--------------------------------------------------------------------------
        //As Found Input must be between RON upper and Lower
        //--------------------------------------------------------------------------
        if (mainValName.equalsIgnoreCase("ASFOUNDINPUT") ||
            mainValName.equalsIgnoreCase("ASLEFTINPUT")   ) 
        {
            // The RON check needs the reading and both RON bounds. If any of them is null,
            // validate returns here, skipping all later blocks, including the action(true) pass.
            if (mbv.isNull() ||
               ownerMbo.isNull("RON1LOWER") ||
               ownerMbo.isNull("RON1UPPER")       ) 
            {
                return;
            };

            double valRonLow  = ownerMbo.getDouble("RON1LOWER");
            double valRonUp   = ownerMbo.getDouble("RON1UPPER");
            double valInput  = mbv.getDouble();

            //Check Output Value in Range
            double valRonOne = valRonLow;
            double valRonTwo = valRonUp;

            // The RON bounds may be stored in either order and are sorted first. With lower 10 and
            // upper 2 the interval is 2 to 10: an input of 11 is rejected, while 2 and 10 are
            // accepted because the ends are inclusive.
            if (valRonLow - valRonUp > 0.0) {
               valRonOne = valRonUp;
               valRonTwo = valRonLow;
            };

            if ( valInput < valRonOne || valInput > valRonTwo) {
                Object [] parameters = new Object[4];
                parameters[0]= mbv.getColumnTitle();
                parameters[1]= mbv.getCurrentValue().toString();
                parameters[2]= ownerMbo.getString("ron1lower");
                parameters[3]= ownerMbo.getString("ron1upper");
                throw new MXApplicationException("plusdsplan", "PlusStandardInputOutOfRange", parameters);
            }
        }



        //--------------------------------------------------------------------------
        //----Input Nominal  within Instrument From and To
        //--------------------------------------------------------------------------
        if (mainValName.equalsIgnoreCase("INPUTVALUE")) 
        {
            
            // A cleared nominal input has nothing to range-check. Instead, the owner's tolerance
            // values are recalculated through a transfer object and copied back.
            if (mbv.isNull()) {
                //1.convert Mbo to MboPlusCCommon to be able to call Standard Class
                PlusCMboRemote mboPlusRef = convertMboToPlusCMbo(ownerMbo);

                //2.call DoUpdate to set Common Tolerance, Standard ...
                calculation.doUpdateTolValues(mboPlusRef,mainValName);

                //3.set Values from MboPlus to Mbo
                convertPlusCMboToMbo(ownerMbo,mboPlusRef);


            } else {
                MboRemote mboInstr = getMyInstr(ownerMbo);
                
                if (mboInstr == null) {
                   return;
                };

                // Same fallback as in the reading precision check when only the work order data
                // sheet was found.
                if (mboInstr instanceof PlusCWODS) mboInstr = mboInstr.getMboSet("PLUSCWODSINSTR").getMbo();


                double valFrom     ;
                double valTo       ;
                // directionCheck returns the instrument calibration bounds as two numbers for the
                // range test. When the first is below the second, values outside it are rejected.
                // Otherwise the range runs high to low: values above the first or below the second
                // are rejected.
                double [] calRange = PlusCDSCalculation.directionCheck(convertMboToPlusCMbo(mboInstr), locale);
                double valInstrOne = calRange[0];
                double valInstrTwo = calRange[1];
                // The input is parsed from the current value in the user's locale, the same way
                // the syntax check above accepted it.
                double valInput    = MXFormat.stringToDouble(mbv.getCurrentValue().toString(),locale);

                // Worked cases: bounds 0 and 100 reject 120 and -5. Bounds 100 and 0 take the else
                // branch and reject the same two values. An input of 50 is accepted in both
                // orders.
                if (valInstrOne < valInstrTwo) {
                   valFrom = valInstrOne;
                   valTo   = valInstrTwo;
                   //Check Input Value in Range
                   if ( valInput < valFrom || valInput > valTo) 
                   {
                       Object [] parameters = new Object[4];
                       parameters[0]= mbv.getColumnTitle();
                       parameters[1]= mbv.getCurrentValue().toString();
                       // The message shows the instrument's _NP display strings of the calibration
                       // range rather than the parsed numbers.
                       parameters[2]=mboInstr.getString("INSTRCALRANGEFROM_NP");
                       parameters[3]=mboInstr.getString("INSTRCALRANGETO_NP");
                       throw new MXApplicationException("plusdsplan", "PlusNominalInputOutOfRange", parameters);
                   };

                } else {
                   valFrom = valInstrOne;
                   valTo   = valInstrTwo;
                   //Check Input Value in Range
                   if ( valInput> valFrom || valInput < valTo ) {

                       Object [] parameters = new Object[4];
                       parameters[0]= mbv.getColumnTitle();
                       parameters[1]= mbv.getCurrentValue().toString();
                       parameters[2]= mboInstr.getString("INSTRCALRANGEFROM_NP");
                       parameters[3]= mboInstr.getString("INSTRCALRANGETO_NP");
                       throw new MXApplicationException("plusdsplan", "PlusNominalInputOutOfRange", parameters);
                   };
                }
    
            } 
        };


        //--------------------------------------------------------------------------
        //----Output Nominal must be a number
        //--------------------------------------------------------------------------
        if (mainValName.equalsIgnoreCase("OUTPUTVALUE")) 
        {
            // No range applies to the nominal output. Here it is only parsed, and only when it is
            // non-null and an instrument is found; a parse failure propagates as thrown.
            if (mbv.isNull()) return;

            MboRemote mboInstr = getMyInstr(ownerMbo);
            if (mboInstr == null) {
               return;
            };

            MXFormat.stringToDouble(mbv.getCurrentValue().toString(),locale);
        }

        //Run the action in validation mode and report tolerance problems
        if (
            mainValName.equalsIgnoreCase("INPUTPRECISION") ||

            mainValName.equalsIgnoreCase("INSTRCALRANGEFROM") ||
            mainValName.equalsIgnoreCase("INSTRCALRANGETO") ||

            mainValName.equalsIgnoreCase("OUTPUTPRECISION") ||

            mainValName.equalsIgnoreCase("INSTROUTRANGEFROM") ||
            mainValName.equalsIgnoreCase("INSTROUTRANGETO") ||

            mainValName.equalsIgnoreCase("TOL1LOWERVALUE") ||
            mainValName.equalsIgnoreCase("TOL2LOWERVALUE") ||
            mainValName.equalsIgnoreCase("TOL3LOWERVALUE") ||
            mainValName.equalsIgnoreCase("TOL4LOWERVALUE") ||

            mainValName.equalsIgnoreCase("TOL1UPPERVALUE") ||
            mainValName.equalsIgnoreCase("TOL2UPPERVALUE") ||
            mainValName.equalsIgnoreCase("TOL3UPPERVALUE") ||
            mainValName.equalsIgnoreCase("TOL4UPPERVALUE") ||

            mainValName.equalsIgnoreCase("TOL1TYPE") ||
            mainValName.equalsIgnoreCase("TOL2TYPE") ||
            mainValName.equalsIgnoreCase("TOL3TYPE") ||
            mainValName.equalsIgnoreCase("TOL4TYPE") ||

            mainValName.equalsIgnoreCase("INPUTVALUE") ||
            mainValName.equalsIgnoreCase("OUTPUTVALUE") ||
            mainValName.equalsIgnoreCase("SETPOINTVALUE") ||

            mainValName.equalsIgnoreCase("TOL1SUMEU") ||
            mainValName.equalsIgnoreCase("TOL1SUMREAD") ||
            mainValName.equalsIgnoreCase("TOL1SUMSPAN") ||
            mainValName.equalsIgnoreCase("TOL1SUMURV") ||

            mainValName.equalsIgnoreCase("TOL2SUMEU") ||
            mainValName.equalsIgnoreCase("TOL2SUMREAD") ||
            mainValName.equalsIgnoreCase("TOL2SUMSPAN") ||
            mainValName.equalsIgnoreCase("TOL2SUMURV") ||

            mainValName.equalsIgnoreCase("TOL3SUMEU") ||
            mainValName.equalsIgnoreCase("TOL3SUMREAD") ||
            mainValName.equalsIgnoreCase("TOL3SUMSPAN") ||
            mainValName.equalsIgnoreCase("TOL3SUMURV") ||

            mainValName.equalsIgnoreCase("TOL4SUMEU") ||
            mainValName.equalsIgnoreCase("TOL4SUMREAD") ||
            mainValName.equalsIgnoreCase("TOL4SUMSPAN") ||
            mainValName.equalsIgnoreCase("TOL4SUMURV") ||

            mainValName.equalsIgnoreCase("ASFOUNDOUTPUT") ||
            mainValName.equalsIgnoreCase("ASLEFTOUTPUT") ||

            mainValName.equalsIgnoreCase("ASFOUNDSETPOINT") ||
            mainValName.equalsIgnoreCase("ASLEFTSETPOINT")  ) 
        {
            // action(true) reformats and recalculates now, and false means a tolerance or error
            // calculation failed. For as-found and as-left outputs and setpoints this adds a
            // warning to the mbo set and validation continues. For every other listed name it
            // throws the PlusTolNotTightToWide warning exception.
            if (mainValName.equalsIgnoreCase("ASFOUNDOUTPUT") ||
                mainValName.equalsIgnoreCase("ASFOUNDSETPOINT")  ) 
            {
                if (!action(true))  {
                  ((MboSet)getMboValue().getMbo().getThisMboSet()).addWarning(new MXApplicationWarningException("plusdsplan", "PlusCPointAFTol"));           
                }
            } else  if (mainValName.equalsIgnoreCase("ASLEFTOUTPUT") ||
                        mainValName.equalsIgnoreCase("ASLEFTSETPOINT")  ) 
            {
                if (!action(true)) {
                  ((MboSet)getMboValue().getMbo().getThisMboSet()).addWarning(new MXApplicationWarningException("plusdsplan", "PlusCPointALTol"));           
                }
            }else  if (!action(true)) {
                throw new MXApplicationWarningException("plusdsplan", "PlusTolNotTightToWide");
            };

        };
        // Cleared after the validation pass, so the errorAction shortcut at the top of action
        // cannot affect the action() call that follows.
        errorAction = false;


        // Discrete plans accept only the EU tolerance type. The plan type is compared by its
        // internal value, while the tolerance type is compared as entered, ignoring case.
        if (getTranslator().toInternalString("PLUSCDSPLANTYPE",ownerMbo.getString("plantype")).equals("DISCRETE") &&

            ( mainValName.equalsIgnoreCase("TOL1TYPE") ||
              mainValName.equalsIgnoreCase("TOL2TYPE") ||
              mainValName.equalsIgnoreCase("TOL3TYPE") ||
              mainValName.equalsIgnoreCase("TOL4TYPE")
            ) &&
            !mbv.getCurrentValue().toString().equalsIgnoreCase("EU"))
            {
                    throw new MXApplicationWarningException("plusdsplan", "OnlyEUAllowed");
            }

        // This check runs for every validated attribute of a data sheet instrument, not only
        // SQUAREROOT. While square root is on, none of the four range strings may be empty.
        if (  ownerMbo instanceof PlusCDSInstr &&
              ownerMbo.getBoolean("squareroot")   &&
            ( ownerMbo.getString("instrcalrangefrom").equals("") ||
              ownerMbo.getString("instrcalrangeto").equals("") ||
              ownerMbo.getString("instroutrangefrom").equals("") ||
              ownerMbo.getString("instroutrangeto").equals("") ) ) 
        {
            throw new MXApplicationException("plusdsplan", "CannotSquareRootEmptyFields");
        };
       
        if (mainValName.equalsIgnoreCase("squareroot")) 
        {
            // Turning square root on empties the process EU factor display and sets flag 7L on it
            // and on OUTPUTRANGE. It also sets INPUTRANGE to true without the internal modifier.
            if (ownerMbo.getBoolean("squareroot")) 
            {
                //Disable: process eu factor, range output
                //Enable:  range input
                //Ranges must be From <= To and not negative
                ownerMbo.setValue("processeufactor_np","",NOVALIDATIONORACTION);
                ownerMbo.setFieldFlag("processeufactor_np", 7L , true);

                ownerMbo.setValue("INPUTRANGE",true);
                ownerMbo.setFieldFlag("OUTPUTRANGE", 7L, true);

                
                // The four ranges are reparsed from their strings in the user's locale. Input 0 to
                // 100 with output 4 to 20 passes. Input 100 to 0 fails the From <= To rule, and
                // output -1 to 20 fails the no-negatives rule.
                double instrRangeFrmV = MXFormat.stringToDouble(ownerMbo.getString("instrcalrangefrom"),locale);
                double instrRangeToV  = MXFormat.stringToDouble(ownerMbo.getString("instrcalrangeto"),locale);
                double outRangeFrmV   = MXFormat.stringToDouble(ownerMbo.getString("instroutrangefrom"),locale);
                double outRangeToV    = MXFormat.stringToDouble(ownerMbo.getString("instroutrangeto"),locale);

                if (!(instrRangeFrmV <= instrRangeToV) ||
                    !(outRangeFrmV   <= outRangeToV)   || 
                    instrRangeFrmV < 0            ||
                    instrRangeToV  < 0            ||
                    outRangeFrmV   < 0            || 
                    outRangeToV    < 0 ) 
                {
                    throw new MXApplicationException("plusdsplan", "CannotAddFromLowerThanToSquareRoot");
                };
           } else
            {
                //Enable: process eu factor, range output
                ownerMbo.setFieldFlag("processeufactor_np", 7L, false);

                // Turning square root off removes flag 7L from both fields again. INPUTRANGE keeps
                // whatever value it had.
                ownerMbo.setFieldFlag("OUTPUTRANGE", 7L, false);
          };

        };


        // Runs for every attribute validated on a discrete plan, keeping flag 7L set on both range
        // switches.
        if (getTranslator().toInternalString("PLUSCDSPLANTYPE",ownerMbo.getString("plantype")).equals("DISCRETE")) { 
           ownerMbo.setFieldFlag("inputrange", 7L, true);
           ownerMbo.setFieldFlag("outputrange", 7L, true);   
        };
    }   


    /**
     * Normal action entry, which formats and recalculates. For the names validate already handled
     * through action(true), it stops after the formatting steps.
     */
    public void action()
    throws MXException, RemoteException
    {
        action(false);
    }   

    /**
     * Formats the changed value and its derived fields, updates field flags, clears results made
     * stale by new readings, and recalculates outputs, RON limits, tolerances and errors. It
     * returns false only when a tolerance calculation fails, or when an error calculation fails
     * while PLUSCTOLWARN is 1. It returns true when no owner or instrument is found.
     */
    public boolean action(boolean onlyValidate)
    throws MXException, RemoteException
    {

        MboValue mbv = getMboValue();
        MboRemote ownerMbo = mbv.getMbo();

        locale = ownerMbo.getUserInfo().getLocale();

        
        if (ownerMbo == null)
            return true;

        String mainValName = getMboValue().getName();

        if (mainValName == null) mainValName="";

        if (errorAction) {
            mbv.setValue("",NOVALIDATIONORACTION);
            errorAction = false;
            return true;
        }


        // Tolerance results are combined with &=, so one failing step makes the whole call report
        // false while the later steps still run.
        boolean bReturnV = true;

        //Rollback Decimals  
        if (
            mainValName.equalsIgnoreCase("INSTRCALRANGEFROM") ||
            mainValName.equalsIgnoreCase("INSTRCALRANGETO") ||

            mainValName.equalsIgnoreCase("RON1LOWERVALUE") ||
            mainValName.equalsIgnoreCase("RON1UPPERVALUE") ||

            mainValName.equalsIgnoreCase("INSTROUTRANGEFROM") ||
            mainValName.equalsIgnoreCase("INSTROUTRANGETO") ||


            mainValName.equalsIgnoreCase("TOL1LOWERVALUE") ||
            mainValName.equalsIgnoreCase("TOL1UPPERVALUE") ||
            mainValName.equalsIgnoreCase("TOL2LOWERVALUE") ||
            mainValName.equalsIgnoreCase("TOL2UPPERVALUE") ||
            mainValName.equalsIgnoreCase("TOL3LOWERVALUE") ||
            mainValName.equalsIgnoreCase("TOL3UPPERVALUE") ||
            mainValName.equalsIgnoreCase("TOL4LOWERVALUE") ||
            mainValName.equalsIgnoreCase("TOL4UPPERVALUE") ||

            mainValName.equalsIgnoreCase("TOL1SUMEU") ||
            mainValName.equalsIgnoreCase("TOL1SUMREAD") ||
            mainValName.equalsIgnoreCase("TOL1SUMSPAN") ||
            mainValName.equalsIgnoreCase("TOL1SUMURV") ||
            mainValName.equalsIgnoreCase("TOL2SUMEU") ||
            mainValName.equalsIgnoreCase("TOL2SUMREAD") ||
            mainValName.equalsIgnoreCase("TOL2SUMSPAN") ||
            mainValName.equalsIgnoreCase("TOL2SUMURV") ||
            mainValName.equalsIgnoreCase("TOL3SUMEU") ||
            mainValName.equalsIgnoreCase("TOL3SUMREAD") ||
            mainValName.equalsIgnoreCase("TOL3SUMSPAN") ||
            mainValName.equalsIgnoreCase("TOL3SUMURV") ||
            mainValName.equalsIgnoreCase("TOL4SUMEU") ||
            mainValName.equalsIgnoreCase("TOL4SUMREAD") ||
            mainValName.equalsIgnoreCase("TOL4SUMSPAN") ||
            mainValName.equalsIgnoreCase("TOL4SUMURV") 


           ) 
        {

            // Range, RON and tolerance values take their precision from the owner itself, not from
            // getMyInstr, so these names are handled on the instrument. A missing or empty
            // precision formats with a minimum of 0 decimals.
            int precisionNo = 0;
            String precisionNoAttribute="";


            //Extract from Instrument
            if (mainValName.equalsIgnoreCase("INSTRCALRANGEFROM") ||
                mainValName.equalsIgnoreCase("INSTRCALRANGETO") ||

                mainValName.equalsIgnoreCase("RON1LOWERVALUE")  ||
                mainValName.equalsIgnoreCase("RON1UPPERVALUE") ||


                mainValName.equalsIgnoreCase("TOL1LOWERVALUE") ||
                mainValName.equalsIgnoreCase("TOL1UPPERVALUE") ||
                mainValName.equalsIgnoreCase("TOL2LOWERVALUE") ||
                mainValName.equalsIgnoreCase("TOL2UPPERVALUE") ||
                mainValName.equalsIgnoreCase("TOL3LOWERVALUE") ||
                mainValName.equalsIgnoreCase("TOL3UPPERVALUE") ||
                mainValName.equalsIgnoreCase("TOL4LOWERVALUE") ||
                mainValName.equalsIgnoreCase("TOL4UPPERVALUE") ||

                mainValName.equalsIgnoreCase("TOL1SUMEU") ||
                mainValName.equalsIgnoreCase("TOL1SUMREAD") ||
                mainValName.equalsIgnoreCase("TOL1SUMSPAN") ||
                mainValName.equalsIgnoreCase("TOL1SUMURV") ||
                mainValName.equalsIgnoreCase("TOL2SUMEU") ||
                mainValName.equalsIgnoreCase("TOL2SUMREAD") ||
                mainValName.equalsIgnoreCase("TOL2SUMSPAN") ||
                mainValName.equalsIgnoreCase("TOL2SUMURV") ||
                mainValName.equalsIgnoreCase("TOL3SUMEU") ||
                mainValName.equalsIgnoreCase("TOL3SUMREAD") ||
                mainValName.equalsIgnoreCase("TOL3SUMSPAN") ||
                mainValName.equalsIgnoreCase("TOL3SUMURV") ||
                mainValName.equalsIgnoreCase("TOL4SUMEU") ||
                mainValName.equalsIgnoreCase("TOL4SUMREAD") ||
                mainValName.equalsIgnoreCase("TOL4SUMSPAN") ||
                mainValName.equalsIgnoreCase("TOL4SUMURV") 


               ) 
            {
                precisionNoAttribute="INPUTPRECISION";
            } ;

            //Extract from Instrument
            if (mainValName.equalsIgnoreCase("INSTROUTRANGEFROM") ||
                mainValName.equalsIgnoreCase("INSTROUTRANGETO") )
            {
                precisionNoAttribute="OUTPUTPRECISION";
            } ;

            if (ownerMbo.getString(precisionNoAttribute) != null &&
                !ownerMbo.getString(precisionNoAttribute).equals("")) {
               precisionNo = ownerMbo.getInt(precisionNoAttribute);
            };

            if (mbv.isNull()) {
                mbv.setValue("",NOVALIDATIONORACTION);
            } else {

                if (mainValName.equalsIgnoreCase("TOL1LOWERVALUE") ||
                    mainValName.equalsIgnoreCase("TOL1UPPERVALUE") ||
                    mainValName.equalsIgnoreCase("TOL2LOWERVALUE") ||
                    mainValName.equalsIgnoreCase("TOL2UPPERVALUE") ||
                    mainValName.equalsIgnoreCase("TOL3LOWERVALUE") ||
                    mainValName.equalsIgnoreCase("TOL3UPPERVALUE") ||
                    mainValName.equalsIgnoreCase("TOL4LOWERVALUE") ||
                    mainValName.equalsIgnoreCase("TOL4UPPERVALUE") ||

                    mainValName.equalsIgnoreCase("TOL1SUMEU") ||
                    mainValName.equalsIgnoreCase("TOL1SUMREAD") ||
                    mainValName.equalsIgnoreCase("TOL1SUMSPAN") ||
                    mainValName.equalsIgnoreCase("TOL1SUMURV") ||
                    mainValName.equalsIgnoreCase("TOL2SUMEU") ||
                    mainValName.equalsIgnoreCase("TOL2SUMREAD") ||
                    mainValName.equalsIgnoreCase("TOL2SUMSPAN") ||
                    mainValName.equalsIgnoreCase("TOL2SUMURV") ||
                    mainValName.equalsIgnoreCase("TOL3SUMEU") ||
                    mainValName.equalsIgnoreCase("TOL3SUMREAD") ||
                    mainValName.equalsIgnoreCase("TOL3SUMSPAN") ||
                    mainValName.equalsIgnoreCase("TOL3SUMURV") ||
                    mainValName.equalsIgnoreCase("TOL4SUMEU") ||
                    mainValName.equalsIgnoreCase("TOL4SUMREAD") ||
                    mainValName.equalsIgnoreCase("TOL4SUMSPAN") ||
                    mainValName.equalsIgnoreCase("TOL4SUMURV")) 
                {
                    // Tolerance values follow the side the tolerances are stated on: the
                    // OUTPUTRANGE switch picks OUTPUTPRECISION, otherwise INPUTPRECISION is used.
                    // This overrides the precision read above.
                    if (ownerMbo.getBoolean("outputrange")) {
                      precisionNo = ownerMbo.getInt("OUTPUTPRECISION");
                    } else {
                      precisionNo = ownerMbo.getInt("INPUTPRECISION");
                    };
                };

                // The field is replaced by its formatted text; for example, 2.5 with precision 2
                // becomes 2.50. shouldRoundUp excludes these names, so extra decimals stay: 2.567
                // at precision 2 remains 2.567.
                mbv.setValue(formatDouble(mbv.getString(),precisionNo),NOVALIDATIONORACTION);

                if (mainValName.equalsIgnoreCase("INSTRCALRANGEFROM") ||
                    mainValName.equalsIgnoreCase("INSTRCALRANGETO") ||
                    mainValName.equalsIgnoreCase("INSTROUTRANGEFROM") ||
                    mainValName.equalsIgnoreCase("INSTROUTRANGETO") ||

                    mainValName.equalsIgnoreCase("RON1LOWERVALUE") ||
                    mainValName.equalsIgnoreCase("RON1UPPERVALUE") ||

                    mainValName.equalsIgnoreCase("TOL1LOWERVALUE") ||
                    mainValName.equalsIgnoreCase("TOL1UPPERVALUE") ||
                    mainValName.equalsIgnoreCase("TOL2LOWERVALUE") ||
                    mainValName.equalsIgnoreCase("TOL2UPPERVALUE") ||
                    mainValName.equalsIgnoreCase("TOL3LOWERVALUE") ||
                    mainValName.equalsIgnoreCase("TOL3UPPERVALUE") ||
                    mainValName.equalsIgnoreCase("TOL4LOWERVALUE") ||
                    mainValName.equalsIgnoreCase("TOL4UPPERVALUE") ||

                    mainValName.equalsIgnoreCase("TOL1SUMEU") ||
                    mainValName.equalsIgnoreCase("TOL1SUMREAD") ||
                    mainValName.equalsIgnoreCase("TOL1SUMSPAN") ||
                    mainValName.equalsIgnoreCase("TOL1SUMURV") ||
                    mainValName.equalsIgnoreCase("TOL2SUMEU") ||
                    mainValName.equalsIgnoreCase("TOL2SUMREAD") ||
                    mainValName.equalsIgnoreCase("TOL2SUMSPAN") ||
                    mainValName.equalsIgnoreCase("TOL2SUMURV") ||
                    mainValName.equalsIgnoreCase("TOL3SUMEU") ||
                    mainValName.equalsIgnoreCase("TOL3SUMREAD") ||
                    mainValName.equalsIgnoreCase("TOL3SUMSPAN") ||
                    mainValName.equalsIgnoreCase("TOL3SUMURV") ||
                    mainValName.equalsIgnoreCase("TOL4SUMEU") ||
                    mainValName.equalsIgnoreCase("TOL4SUMREAD") ||
                    mainValName.equalsIgnoreCase("TOL4SUMSPAN") ||
                    mainValName.equalsIgnoreCase("TOL4SUMURV") ||

                    mainValName.equalsIgnoreCase("INPUTVALUE")) 
                {

                  // The same formatted text is mirrored into the instrument's field of the same
                  // name plus _np, such as TOL1LOWERVALUE into TOL1LOWERVALUE_np.
                  MboRemote instrument = getMyInstr(ownerMbo);

                  instrument.setValue(mainValName+"_np",  formatDouble(mbv.getString(),precisionNo),NOVALIDATIONORACTION);
                     
                }

            }
        };


        // Tolerances specification
        if (  mainValName.equalsIgnoreCase("INPUTVALUE") ||
              mainValName.equalsIgnoreCase("OUTPUTVALUE")   ||
              mainValName.equalsIgnoreCase("SETPOINTVALUE") ||
              mainValName.equalsIgnoreCase("OUTPUTPRECISION") ) 
        {

            // Nominal values take their precision from the instrument: input and setpoint from
            // INPUTPRECISION, output from OUTPUTPRECISION.
            MboRemote mboInstr = getMyInstr(ownerMbo);
            if (mboInstr == null) {
               return true;
            };

            int precisionNo = 0;
            String precisionNoAttribute="";

            //Extract from Instrument
            if (mainValName.equalsIgnoreCase("INPUTVALUE") ||
                mainValName.equalsIgnoreCase("SETPOINTVALUE")) 
            {
                precisionNoAttribute="INPUTPRECISION";
            } ;

            //Extract from Instrument
            if (mainValName.equalsIgnoreCase("OUTPUTVALUE") ) 
            {
                precisionNoAttribute="OUTPUTPRECISION";
            } ;

            if (mainValName.equalsIgnoreCase("OUTPUTPRECISION") ) 
            {
                // A new output precision reformats the OUTPUTVALUE_NP display of every point in
                // the instrument's point set. The cast requires each of those points to be a
                // PlusCDSPoint.
                int newPrecisionNoOutput = mboInstr.getInt("OUTPUTPRECISION");

                //update the instrument points
                MboSetRemote datasheetPoints = mboInstr.getMboSet("PLUSCDSINSTRPOINTS");

                for (int p = 0; p < datasheetPoints.count(); p++) {
                    PlusCDSPoint  aPoint = (PlusCDSPoint)(datasheetPoints.getMbo(p));
                    aPoint.setValue("OUTPUTVALUE_NP", formatDouble(aPoint.getString("OUTPUTVALUE_NP"),newPrecisionNoOutput), NOVALIDATIONORACTION);
                };
            } else {
                if (mboInstr.getString(precisionNoAttribute) != null &&
                    !mboInstr.getString(precisionNoAttribute).equals("")) {
                   precisionNo = mboInstr.getInt(precisionNoAttribute);
                };

                if (mbv.isNull()) {
                    mbv.setValue("",NOVALIDATIONORACTION);
                } else {
                    //Update Nominal/resulting..,...
                    mbv.setValue(formatDouble(mbv.getString(),precisionNo),NOVALIDATIONORACTION);
                }
            }
        }


        //Outside validation these fields are only formatted
        if (!onlyValidate &&
            (mainValName.equalsIgnoreCase("   ") ||
             mainValName.equalsIgnoreCase("INSTRCALRANGEFROM") ||
             mainValName.equalsIgnoreCase("INSTRCALRANGETO") ||
             mainValName.equalsIgnoreCase("OUTPUTPRECISION") ||
             mainValName.equalsIgnoreCase("INSTROUTRANGEFROM") ||
             mainValName.equalsIgnoreCase("INSTROUTRANGETO") ||
             mainValName.equalsIgnoreCase("TOL1LOWERVALUE") ||
             mainValName.equalsIgnoreCase("TOL2LOWERVALUE") ||
             mainValName.equalsIgnoreCase("TOL3LOWERVALUE") ||
             mainValName.equalsIgnoreCase("TOL4LOWERVALUE") ||
             mainValName.equalsIgnoreCase("TOL1UPPERVALUE") ||
             mainValName.equalsIgnoreCase("TOL2UPPERVALUE") ||
             mainValName.equalsIgnoreCase("TOL3UPPERVALUE") ||
             mainValName.equalsIgnoreCase("TOL4UPPERVALUE") ||
             mainValName.equalsIgnoreCase("TOL1TYPE") ||
             mainValName.equalsIgnoreCase("TOL2TYPE") ||
             mainValName.equalsIgnoreCase("TOL3TYPE") ||
             mainValName.equalsIgnoreCase("TOL4TYPE") ||
             mainValName.equalsIgnoreCase("INPUTVALUE") ||
             mainValName.equalsIgnoreCase("OUTPUTVALUE") ||
             mainValName.equalsIgnoreCase("SETPOINTVALUE") ||
             mainValName.equalsIgnoreCase("TOL1SUMEU") ||
             mainValName.equalsIgnoreCase("TOL1SUMREAD") ||
             mainValName.equalsIgnoreCase("TOL1SUMSPAN") ||
             mainValName.equalsIgnoreCase("TOL1SUMURV") ||
             mainValName.equalsIgnoreCase("TOL2SUMEU") ||
             mainValName.equalsIgnoreCase("TOL2SUMREAD") ||
             mainValName.equalsIgnoreCase("TOL2SUMSPAN") ||
             mainValName.equalsIgnoreCase("TOL2SUMURV") ||
             mainValName.equalsIgnoreCase("TOL3SUMEU") ||
             mainValName.equalsIgnoreCase("TOL3SUMREAD") ||
             mainValName.equalsIgnoreCase("TOL3SUMSPAN") ||
             mainValName.equalsIgnoreCase("TOL3SUMURV") ||
             mainValName.equalsIgnoreCase("TOL4SUMEU") ||
             mainValName.equalsIgnoreCase("TOL4SUMREAD") ||
             mainValName.equalsIgnoreCase("TOL4SUMSPAN") ||
             mainValName.equalsIgnoreCase("TOL4SUMURV") ||
             mainValName.equalsIgnoreCase("ASFOUNDOUTPUT") ||
             mainValName.equalsIgnoreCase("ASLEFTOUTPUT") ||
             mainValName.equalsIgnoreCase("ASFOUNDSETPOINT") ||
             mainValName.equalsIgnoreCase("ASLEFTSETPOINT")))
        {
            // Called through action(), these names stop here after formatting. Their recalculation
            // already ran during validate through action(true), which continues past this point.
            // INPUTPRECISION is not in this list, so it is recalculated in both passes.
            return true;
        }


        //Discrete plans clear and lock the analog fields of the instrument
        if (ownerMbo.getName().equalsIgnoreCase("PLUSCDSINSTR") && mainValName.equalsIgnoreCase("PLANTYPE")) {
            // Changing the plan type of a data sheet instrument toggles flag 7L on these analog
            // fields. The flag is set when the internal plan type is DISCRETE, after the stored
            // analog values are emptied, and removed otherwise. The list names the _NP display
            // fields, while the clears below target the stored attributes.
            String[] analogFields = {"INSTRCALRANGEFROM_NP", "INSTRCALRANGETO_NP", "INSTROUTRANGEEU", "INSTROUTRANGEFROM_NP",
                    "INSTROUTRANGETO_NP", "OUTPUTPRECISION", "SQUAREROOT", "RON1LOWERVALUE_NP", "RON1TYPE",
                    "RON1UPPERVALUE_NP", "CLIPLIMITS", "TOL1SUMDIRECTION", "TOL1SUMEU_NP", "TOL1SUMREAD_NP",
                    "TOL1SUMSPAN_NP", "TOL1SUMURV_NP", "TOL2SUMDIRECTION", "TOL2SUMEU_NP", "TOL2SUMREAD_NP",
                    "TOL2SUMSPAN_NP", "TOL2SUMURV_NP", "TOL3SUMDIRECTION", "TOL3SUMEU_NP", "TOL3SUMREAD_NP",
                    "TOL3SUMSPAN_NP", "TOL3SUMURV_NP", "TOL4SUMDIRECTION", "TOL4SUMEU_NP", "TOL4SUMREAD_NP",
                    "TOL4SUMSPAN_NP", "TOL4SUMURV_NP"};
            if (getTranslator().toInternalString("PLUSCDSPLANTYPE",ownerMbo.getString("plantype")).equals("DISCRETE")) {
                ownerMbo.setValue("INSTRCALRANGEFROM", "", NOVALIDATIONORACTION);
                ownerMbo.setValue("INSTRCALRANGETO", "", NOVALIDATIONORACTION);
                ownerMbo.setValue("INSTROUTRANGEEU", "", NOVALIDATIONORACTION);
                ownerMbo.setValue("INSTROUTRANGEFROM", "", NOVALIDATIONORACTION);
                ownerMbo.setValue("INSTROUTRANGETO", "", NOVALIDATIONORACTION);
                ownerMbo.setValue("OUTPUTPRECISION", "", NOVALIDATIONORACTION);
                ownerMbo.setValue("RON1LOWERVALUE", "", NOVALIDATIONORACTION);
                ownerMbo.setValue("RON1TYPE", "", NOVALIDATIONORACTION);
                ownerMbo.setValue("RON1UPPERVALUE", "", NOVALIDATIONORACTION);
                // One pass for each tolerance prefix from 1 to TOLS_QTDE empties that tolerance's
                // summary direction and amounts.
                for (int i = 1; i <= TOLS_QTDE; i++) {
                    ownerMbo.setValue("TOL"+i+"SUMDIRECTION", "", NOVALIDATIONORACTION);
                    ownerMbo.setValue("TOL"+i+"SUMEU", "", NOVALIDATIONORACTION);
                    ownerMbo.setValue("TOL"+i+"SUMREAD", "", NOVALIDATIONORACTION);
                    ownerMbo.setValue("TOL"+i+"SUMSPAN", "", NOVALIDATIONORACTION);
                    ownerMbo.setValue("TOL"+i+"SUMURV", "", NOVALIDATIONORACTION);
                }
                ownerMbo.setValue("cliplimits", false, NOVALIDATIONORACTION);
                ownerMbo.setValue("squareroot", false, NOVALIDATIONORACTION);
                ownerMbo.setFieldFlag(analogFields, 7L, true);
            } else {
                ownerMbo.setFieldFlag(analogFields, 7L, false);
            }
        }


        //Range tolerance and summary tolerance exclude each other
        if (ownerMbo.getName().equalsIgnoreCase("PLUSCDSINSTR") && mainValName.startsWith("TOL") &&
            !mainValName.endsWith("STATUS") && !mainValName.endsWith("NOADJLIMIT")) {
            // The tolerance number is the character after TOL; for example, TOL3SUMSPAN gives 3.
            // That number builds all the range and summary names below.
            String preFixTolName = mainValName.substring(3,4);
            String[] tolRangeFields = {"TOL"+preFixTolName+"LOWERVALUE_NP",
                                       "TOL"+preFixTolName+"UPPERVALUE_NP",
                                       "TOL"+preFixTolName+"TYPE"};
            String[] tolSumFields = {"TOL"+preFixTolName+"SUMEU_NP",
                                     "TOL"+preFixTolName+"SUMREAD_NP",
                                     "TOL"+preFixTolName+"SUMSPAN_NP",
                                     "TOL"+preFixTolName+"SUMURV_NP",
                                     "TOL"+preFixTolName+"SUMDIRECTION"};

            // The range and summary forms of one tolerance exclude each other. While any of the
            // three range fields is filled, the summary fields carry flag 7L, and they lose it
            // only when all three are null.
            if (ownerMbo.isNull("TOL"+preFixTolName+"LOWERVALUE_NP") &&
                ownerMbo.isNull("TOL"+preFixTolName+"UPPERVALUE_NP") &&
                ownerMbo.isNull("TOL"+preFixTolName+"TYPE")) {
                ownerMbo.setFieldFlag(tolSumFields, 7L, false);
            } else {
                ownerMbo.setFieldFlag(tolSumFields, 7L, true);
            }

            // Conversely, any filled summary amount or direction sets flag 7L on the range fields.
            if (ownerMbo.isNull("TOL"+preFixTolName+"SUMEU") &&
                ownerMbo.isNull("TOL"+preFixTolName+"SUMREAD") &&
                ownerMbo.isNull("TOL"+preFixTolName+"SUMSPAN") &&
                ownerMbo.isNull("TOL"+preFixTolName+"SUMURV") &&
                ownerMbo.isNull("TOL"+preFixTolName+"SUMDIRECTION")) {
                ownerMbo.setFieldFlag(tolRangeFields, 7L, false);
            } else {
                ownerMbo.setFieldFlag(tolRangeFields, 7L, true);
            }

            // A tolerance counts as defined when it has a type with a lower or upper value, or a
            // direction with at least one summary amount. && binds tighter than ||, so each form
            // is tested on its own.
            boolean tolDefinedB = false;
            if (!ownerMbo.isNull("tol"+preFixTolName+"type") &&
                  (!ownerMbo.isNull("TOL"+preFixTolName+"LOWERVALUE") ||
                   !ownerMbo.isNull("TOL"+preFixTolName+"UPPERVALUE")) ||
                !ownerMbo.isNull("tol"+preFixTolName+"sumdirection") &&
                  (!ownerMbo.isNull("TOL"+preFixTolName+"SUMEU") ||
                   !ownerMbo.isNull("TOL"+preFixTolName+"SUMREAD") ||
                   !ownerMbo.isNull("TOL"+preFixTolName+"SUMSPAN") ||
                   !ownerMbo.isNull("TOL"+preFixTolName+"SUMURV"))) {
                tolDefinedB = true;
            }

            MboRemote mboInstr = getMyInstr(ownerMbo);
            MboRemote myDSOwnerRem = getMyDSOwner(ownerMbo);
            // A view-as-loop data sheet keeps the points of all its instruments in one loop set on
            // the owner, so those points are filtered by INSTRSEQ. Otherwise the instrument's own
            // point set is used.
            boolean bViewAsLoopB = false;
            if (myDSOwnerRem != null) bViewAsLoopB = myDSOwnerRem.getBoolean("viewasloop");

            MboSetRemote mboSetPoints;
            if (bViewAsLoopB) {
                mboSetPoints = myDSOwnerRem.getMboSet("PLUSCDSLOOPPOINTS");
            } else {
                mboSetPoints = mboInstr.getMboSet("PLUSCDSINSTRPOINTS");
            }

            MboRemote aPoint;
            // Only points for which toBeSaved() is true are touched. On those, only a point limit
            // that currently reports read-only gets flag 7L set to tolDefinedB. The loop walks the
            // set until getMbo returns null.
            for (int p = 0; (aPoint = mboSetPoints.getMbo(p)) != null; p++) {
                //It is a loop,but should affect only Points of the current instrument
                if ((!bViewAsLoopB || aPoint.getString("INSTRSEQ").equals(mboInstr.getString("INSTRSEQ"))) &&
                    aPoint.toBeSaved()) {
                    if (aPoint.getMboValueData("TOL"+preFixTolName+"LOWER_NP").isReadOnly()) {
                        aPoint.setFieldFlag("TOL"+preFixTolName+"LOWER_NP", 7L, tolDefinedB);
                    }
                    if (aPoint.getMboValueData("TOL"+preFixTolName+"UPPER_NP").isReadOnly()) {
                        aPoint.setFieldFlag("TOL"+preFixTolName+"UPPER_NP", 7L, tolDefinedB);
                    }
                }
            }
        }


        //A new measured input clears the calculated results
        if (mainValName.equalsIgnoreCase("ASFOUNDINPUT") ||
            mainValName.equalsIgnoreCase("ASLEFTINPUT") ||
            mainValName.equalsIgnoreCase("ASFOUNDSETPOINT") ||
            mainValName.equalsIgnoreCase("ASLEFTSETPOINT") )
        {
            // Setpoint readings share the prefix of the matching input reading, so a new setpoint
            // clears the same results as a new input.
            String prefix = "";
            if (mainValName.startsWith("ASFOUND")) prefix = "ASFOUND";
            if (mainValName.startsWith("ASLEFT")) prefix = "ASLEFT";

            // Every result computed from the previous reading is emptied, including the output.
            // updateTolValues recomputes the tolerance limits further down, and for setpoints
            // updateErrorValues then recomputes the errors.
            ownerMbo.setValue(prefix+"TOL1LOWER", "", NOVALIDATIONORACTION);
            ownerMbo.setValue(prefix+"TOL2LOWER", "", NOVALIDATIONORACTION);
            ownerMbo.setValue(prefix+"TOL3LOWER", "", NOVALIDATIONORACTION);
            ownerMbo.setValue(prefix+"TOL4LOWER", "", NOVALIDATIONORACTION);
            ownerMbo.setValue(prefix+"TOL1UPPER", "", NOVALIDATIONORACTION);
            ownerMbo.setValue(prefix+"TOL2UPPER", "", NOVALIDATIONORACTION);
            ownerMbo.setValue(prefix+"TOL3UPPER", "", NOVALIDATIONORACTION);
            ownerMbo.setValue(prefix+"TOL4UPPER", "", NOVALIDATIONORACTION);
            ownerMbo.setValue(prefix+"ERROR1", "", NOVALIDATIONORACTION);
            ownerMbo.setValue(prefix+"ERROR2", "", NOVALIDATIONORACTION);
            ownerMbo.setValue(prefix+"ERROR3", "", NOVALIDATIONORACTION);
            ownerMbo.setValue(prefix+"ERROR4", "", NOVALIDATIONORACTION);
            ownerMbo.setValue(prefix+"OUTPUT", "", NOVALIDATIONORACTION);
            ownerMbo.setValue(prefix+"PROERROR", "", NOVALIDATIONORACTION);
            ownerMbo.setValue(prefix+"OUTERROR", "", NOVALIDATIONORACTION);
        }

        // A new output reading keeps the tolerance limits and empties only the errors derived from
        // it. Because output names stop early in action(), this runs in the validate pass, where
        // updateErrorValues recomputes them.
        if (mainValName.equalsIgnoreCase("ASFOUNDOUTPUT")) {
            ownerMbo.setValue("ASFOUNDERROR1", "", NOVALIDATIONORACTION);
            ownerMbo.setValue("ASFOUNDERROR2", "", NOVALIDATIONORACTION);
            ownerMbo.setValue("ASFOUNDERROR3", "", NOVALIDATIONORACTION);
            ownerMbo.setValue("ASFOUNDERROR4", "", NOVALIDATIONORACTION);
            ownerMbo.setValue("ASFOUNDPROERROR", "", NOVALIDATIONORACTION);
            ownerMbo.setValue("ASFOUNDOUTERROR", "", NOVALIDATIONORACTION);
        }

        if (mainValName.equalsIgnoreCase("ASLEFTOUTPUT")) {
            ownerMbo.setValue("ASLEFTERROR1", "", NOVALIDATIONORACTION);
            ownerMbo.setValue("ASLEFTERROR2", "", NOVALIDATIONORACTION);
            ownerMbo.setValue("ASLEFTERROR3", "", NOVALIDATIONORACTION);
            ownerMbo.setValue("ASLEFTERROR4", "", NOVALIDATIONORACTION);
            ownerMbo.setValue("ASLEFTPROERROR", "", NOVALIDATIONORACTION);
            ownerMbo.setValue("ASLEFTOUTERROR", "", NOVALIDATIONORACTION);
        }


        //Tolerance value fields of the instrument, reformatted when a precision changes
        String[] tolValueFields = {
            "TOL1LOWERVALUE", "TOL2LOWERVALUE", "TOL3LOWERVALUE", "TOL4LOWERVALUE",
            "TOL1UPPERVALUE", "TOL2UPPERVALUE", "TOL3UPPERVALUE", "TOL4UPPERVALUE",
            "TOL1SUMEU", "TOL1SUMREAD", "TOL1SUMSPAN", "TOL1SUMURV",
            "TOL2SUMEU", "TOL2SUMREAD", "TOL2SUMSPAN", "TOL2SUMURV",
            "TOL3SUMEU", "TOL3SUMREAD", "TOL3SUMSPAN", "TOL3SUMURV",
            "TOL4SUMEU", "TOL4SUMREAD", "TOL4SUMSPAN", "TOL4SUMURV"};

        // A new input precision reformats the _NP display copies of the calibration range and RON
        // values; the stored values are read but left unchanged. With precision 3, a stored 4.5 is
        // shown as 4.500. When the instrument's inputrange switch is on, the tolerance value and
        // summary fields in tolValueFields are reformatted the same way.
        if (mainValName.equalsIgnoreCase("INPUTPRECISION")) {
            // Returning here skips every later step of action, not only this block; the same holds
            // for the return just below.
            if (mbv.isNull()) return true;

            MboRemote mboInstr = getMyInstr(ownerMbo);
            if (mboInstr == null) return true;

            int precisionNo = mboInstr.getInt(mainValName);
            String[] inputFields = {"INSTRCALRANGEFROM", "INSTRCALRANGETO", "RON1LOWERVALUE", "RON1UPPERVALUE"};
            for (int f = 0; f < inputFields.length; f++) {
                if (!mboInstr.isNull(inputFields[f])) {
                    mboInstr.setValue(inputFields[f]+"_NP", formatDouble(mboInstr.getString(inputFields[f]),precisionNo),
                                      NOVALIDATIONORACTION);
                }
            }
            if (mboInstr.getBoolean("inputrange")) {
                for (int f = 0; f < tolValueFields.length; f++) {
                    if (!mboInstr.isNull(tolValueFields[f])) {
                        mboInstr.setValue(tolValueFields[f]+"_NP", formatDouble(mboInstr.getString(tolValueFields[f]),precisionNo),
                                          NOVALIDATIONORACTION);
                    }
                }
            }
        }

        // Output counterpart for the output range and the outputrange switch. Because
        // OUTPUTPRECISION stops early in action(), this block runs only in the validate pass.
        if (mainValName.equalsIgnoreCase("OUTPUTPRECISION")) {
            if (mbv.isNull()) return true;

            MboRemote mboInstr = getMyInstr(ownerMbo);
            if (mboInstr == null) return true;

            int precisionNo = mboInstr.getInt(mainValName);
            String[] outputFields = {"INSTROUTRANGEFROM", "INSTROUTRANGETO"};
            for (int f = 0; f < outputFields.length; f++) {
                if (!mboInstr.isNull(outputFields[f])) {
                    mboInstr.setValue(outputFields[f]+"_NP", formatDouble(mboInstr.getString(outputFields[f]),precisionNo),
                                      NOVALIDATIONORACTION);
                }
            }
            if (mboInstr.getBoolean("outputrange")) {
                for (int f = 0; f < tolValueFields.length; f++) {
                    if (!mboInstr.isNull(tolValueFields[f])) {
                        mboInstr.setValue(tolValueFields[f]+"_NP", formatDouble(mboInstr.getString(tolValueFields[f]),precisionNo),
                                          NOVALIDATIONORACTION);
                    }
                }
            }
        }


        // A filled nominal input recalculates this mbo's output value, while a cleared one only
        // recalculates its tolerance values. In both cases the RON values are refreshed
        // afterwards.
        if (mainValName.equalsIgnoreCase("INPUTVALUE"))
        {
            //1.convert Mbo to MboPlusCCommon to be able to call Standard Class
            if (!ownerMbo.isNull("INPUTVALUE")) {
                PlusCMboRemote aMboPlus = convertMboToPlusCMbo(ownerMbo);

                //2.call DoUpdate to set Common Tolerance, Standard ...
                calculation.doUpdateOutputValue(aMboPlus,true);

                //3.set Values from MboPlus to Mbo
                convertPlusCMboToMbo(ownerMbo,aMboPlus);
            } else 
            {
                 updateTolValues(mbv);
             }
            
            updateRonValues(mbv);
        }

        //Update all points values
        if ((mainValName.equalsIgnoreCase("INPUTVALUE") ||
             mainValName.equalsIgnoreCase("RON1LOWERVALUE") ||
             mainValName.equalsIgnoreCase("RON1UPPERVALUE") ||
             mainValName.equalsIgnoreCase("RON1TYPE")) 
                 

                  &&
                  ownerMbo instanceof PlusCDSInstr  &&
                  !ownerMbo.isNull("RON1LOWERVALUE")   &&
                  !ownerMbo.isNull("RON1UPPERVALUE")   &&
                  !ownerMbo.isNull("RON1TYPE")   )
        {
            //update the instrument points
            MboSetRemote mboSetPoints = ownerMbo.getMboSet("PLUSCDSINSTRPOINTS");
            // Runs only for data sheet instruments with all three RON fields filled. Each point
            // with a nominal input gets its range limits recomputed through calcPointRangeLimits,
            // and points without one are left unchanged.
            if (mboSetPoints != null) {
                for (int p =0; p < mboSetPoints.count(); p++){
                  if (!mboSetPoints.getMbo(p).isNull("INPUTVALUE")) {
                    //1.convert Mbo to MboPlusCCommon to be able to call Standard Class
                    MboRemote mboToProcess = mboSetPoints.getMbo(p);

                    PlusCMboRemote aMboPlus = convertMboToPlusCMbo(mboToProcess);

                    //2.call DoUpdate to set Common Tolerance, Standard ...
                    calculation.calcPointRangeLimits(aMboPlus);

                    //3.set Values from MboPlus to Mbo
                    convertPlusCMboToMbo(mboToProcess,aMboPlus);
                  }
                }
            };
        }
        
        if (mainValName.equalsIgnoreCase("INPUTPRECISION") ||
            mainValName.equalsIgnoreCase("OUTPUTPRECISION") ||
            mainValName.equalsIgnoreCase("CLIPLIMITS") ||
            mainValName.equalsIgnoreCase("SQUAREROOT") ||

            mainValName.equalsIgnoreCase("INSTRCALRANGEFROM") ||
            mainValName.equalsIgnoreCase("INSTRCALRANGETO") ||
            mainValName.equalsIgnoreCase("INSTROUTRANGEFROM") ||
            mainValName.equalsIgnoreCase("INSTROUTRANGETO")   ||
           
            mainValName.equalsIgnoreCase("TOL1LOWERVALUE") ||
            mainValName.equalsIgnoreCase("TOL1UPPERVALUE") ||
            mainValName.equalsIgnoreCase("TOL1TYPE") ||

            mainValName.equalsIgnoreCase("TOL2LOWERVALUE") ||
            mainValName.equalsIgnoreCase("TOL2UPPERVALUE") ||
            mainValName.equalsIgnoreCase("TOL2TYPE") ||

            mainValName.equalsIgnoreCase("TOL3LOWERVALUE") ||
            mainValName.equalsIgnoreCase("TOL3UPPERVALUE") ||
            mainValName.equalsIgnoreCase("TOL3TYPE") ||

            mainValName.equalsIgnoreCase("TOL4LOWERVALUE") ||
            mainValName.equalsIgnoreCase("TOL4UPPERVALUE") ||
            mainValName.equalsIgnoreCase("TOL4TYPE") ||

            mainValName.equalsIgnoreCase("TOL1SUMEU") ||
            mainValName.equalsIgnoreCase("TOL1SUMREAD") ||
            mainValName.equalsIgnoreCase("TOL1SUMSPAN") ||
            mainValName.equalsIgnoreCase("TOL1SUMURV") ||
            mainValName.equalsIgnoreCase("TOL1SUMDIRECTION") ||

            mainValName.equalsIgnoreCase("TOL2SUMEU") ||
            mainValName.equalsIgnoreCase("TOL2SUMREAD") ||
            mainValName.equalsIgnoreCase("TOL2SUMSPAN") ||
            mainValName.equalsIgnoreCase("TOL2SUMURV") ||
            mainValName.equalsIgnoreCase("TOL2SUMDIRECTION") ||

            mainValName.equalsIgnoreCase("TOL3SUMEU") ||
            mainValName.equalsIgnoreCase("TOL3SUMREAD") ||
            mainValName.equalsIgnoreCase("TOL3SUMSPAN") ||
            mainValName.equalsIgnoreCase("TOL3SUMURV") ||
            mainValName.equalsIgnoreCase("TOL3SUMDIRECTION") ||

            mainValName.equalsIgnoreCase("TOL4SUMEU") ||
            mainValName.equalsIgnoreCase("TOL4SUMREAD") ||
            mainValName.equalsIgnoreCase("TOL4SUMSPAN") ||
            mainValName.equalsIgnoreCase("TOL4SUMURV") ||
            mainValName.equalsIgnoreCase("TOL4SUMDIRECTION")
           ) 
        {

            // For a tolerance attribute, the type and direction are first translated to internal
            // values. If neither a usable range form nor a usable summary form remains, the point
            // limits of that tolerance are emptied on this instrument's points.
            if (mainValName.startsWith("TOL")) {
               String preFixTolName = mainValName.substring(3,4);
                   
                Translate trans = getTranslator();
                //Builtin DOMAIN to synonym
                String typeDomainSynonymS = trans.toInternalString("PLUSCTOLTYPE",
                                                                   ownerMbo.getString("tol"+preFixTolName+"type"));

                // A null translation is treated as not filled.
                if (typeDomainSynonymS == null )
                    typeDomainSynonymS = "";

                //Builtin DOMAIN to synonym
                String directionSynonymS = trans.toInternalString("PLUSCTOLDIRECTION",
                                                                  ownerMbo.getString("tol"+preFixTolName+"SUMDIRECTION"));

                if (directionSynonymS == null )
                    directionSynonymS = "";

                if ((typeDomainSynonymS.equals("") ||                              //type not filled or
                      (ownerMbo.isNull("TOL"+preFixTolName+"LOWERVALUE") &&        //tolerance values empty
                       ownerMbo.isNull("TOL"+preFixTolName+"UPPERVALUE") ) ) &&
                    (directionSynonymS.equals("") ||                                //Direction not filled or
                      (ownerMbo.isNull("TOL"+preFixTolName+"SUMEU")       && //sum fields empty
                       ownerMbo.isNull("TOL"+preFixTolName+"SUMREAD")     &&
                       ownerMbo.isNull("TOL"+preFixTolName+"SUMSPAN")     &&
                       ownerMbo.isNull("TOL"+preFixTolName+"SUMURV"))))
                {
                    //No tolerance left: clear the point limits of this tolerance
                    boolean bViewAsLoopB = ownerMbo.getOwner().getBoolean("viewasloop");
                    // Both this lookup and the one below read viewasloop from the direct owner, so
                    // these names are handled on an instrument that has an owner.
                    MboSetRemote mboSetPoints = bViewAsLoopB
                                                   ? ownerMbo.getOwner().getMboSet("PLUSCDSLOOPPOINTS")
                                                   : ownerMbo.getMboSet("PLUSCDSINSTRPOINTS");

                    MboRemote aPoint;
                    for (int p = 0; (aPoint = mboSetPoints.getMbo(p)) != null; p++){

                        //It is a loop,but should affect only Points of the current instrument
                        if (bViewAsLoopB && 
                           !aPoint.getString("INSTRSEQ").equals(ownerMbo.getString("INSTRSEQ")) ) continue;


                        aPoint.setValue("tol"+preFixTolName+"lower","", NOVALIDATIONORACTION);
                        aPoint.setValue("tol"+preFixTolName+"upper","", NOVALIDATIONORACTION);
                    }
                }
            }

            // Outputs are recalculated for every point of this instrument that has a nominal
            // input. updateAllTolValues then recomputes the tolerance limits of the points.
            boolean bViewAsLoopB = ownerMbo.getOwner().getBoolean("viewasloop");
            MboSetRemote mboSetPoints = bViewAsLoopB
                                                   ? ownerMbo.getOwner().getMboSet("PLUSCDSLOOPPOINTS")
                                                   : ownerMbo.getMboSet("PLUSCDSINSTRPOINTS");

            MboRemote aPoint;
            for (int p = 0; (aPoint = mboSetPoints.getMbo(p)) != null; p++) 
            {
                //It is a loop,but should affect only Points of the current instrument
                if (bViewAsLoopB && 
                   !aPoint.getString("INSTRSEQ").equals(ownerMbo.getString("INSTRSEQ")) ) continue;

                //Do Nothing IF Empty
                if (aPoint.isNull("inputvalue")) continue;

                //1.convert Mbo to MboPlusCCommon to be able to call Standard Class
                PlusCMboRemote aMboPlus = convertMboToPlusCMbo(aPoint);


                 //2.call DoUpdate to set Common Tolerance, Standard ...
                 calculation.doUpdateOutputValue(aMboPlus,false);

                 //3.set Values from MboPlus to Mbo
                 convertPlusCMboToMbo(aPoint,aMboPlus);
            };
            
            // A failed limit calculation on any point makes the action report false. In validate,
            // that becomes the PlusTolNotTightToWide warning exception for the precision, range
            // and tolerance names it passes to action(true).
            bReturnV &= updateAllTolValues(ownerMbo,mainValName);
        };

        //Update all points values
        if (mainValName.equalsIgnoreCase("CLIPLIMITS") ||
            mainValName.equalsIgnoreCase("INPUTPRECISION") ||
            
            mainValName.equalsIgnoreCase("INSTRCALRANGEFROM") ||
            mainValName.equalsIgnoreCase("INSTRCALRANGETO") ||
            
            mainValName.equalsIgnoreCase("RON1LOWERVALUE") ||
            mainValName.equalsIgnoreCase("RON1UPPERVALUE") ||
            mainValName.equalsIgnoreCase("RON1TYPE") 
           ) 
        {
            // RON limits of all points are recalculated after clip, input precision, calibration
            // range or RON changes.
            updateAllRonValues(ownerMbo);
        };
  

        if (mainValName.equalsIgnoreCase("OUTPUTVALUE")) {
                    // Only this mbo's tolerance values are recalculated for a new nominal output,
                    // and a failure is reported like the all-points case.
                    bReturnV &= updateTolValues(mbv);
        };

        if (mainValName.equalsIgnoreCase("SETPOINTVALUE")) {
            // RON values are refreshed before the tolerance values of a new setpoint.
            updateRonValues(mbv);
            bReturnV &= updateTolValues(mbv);
        };
        
  
        if (mainValName.equalsIgnoreCase("ASFOUNDINPUT") ||
            mainValName.equalsIgnoreCase("ASLEFTINPUT") ||
            mainValName.equalsIgnoreCase("ASFOUNDSETPOINT") ||
            mainValName.equalsIgnoreCase("ASLEFTSETPOINT") ) 
        {
                // The result is ignored here: a failed tolerance calculation after a new reading
                // does not change the return value.
                updateTolValues(mbv);
        };

        if (mbv.getName().equalsIgnoreCase("ASFOUNDOUTPUT") ||
            mbv.getName().equalsIgnoreCase("ASFOUNDSETPOINT") ||
            mbv.getName().equalsIgnoreCase("ASLEFTOUTPUT") ||
            mbv.getName().equalsIgnoreCase("ASLEFTSETPOINT") ) 
        {
            // A failed error recalculation makes action return false only when the PLUSCTOLWARN
            // variable for the mbo's organization and site is 1. Otherwise the failure is ignored
            // and bReturnV is returned. validate turns that false into a warning added to the mbo
            // set.
            if(!updateErrorValues(mbv)) {
              Mbo mbo = getMboValue().getMbo();
              int iWarning = mbo.getMboServer().getMaxVar().getInt("PLUSCTOLWARN",mbo.getOrgSiteForMaxvar("PLUSCTOLWARN"));
              if (iWarning == 1) return false;
            };   

        };

        return bReturnV;
    }

    /**
     * For each point of the instrument, formats RON1LOWER and RON1UPPER with the instrument's
     * input precision and reruns the RON calculation on a fresh transfer object. In loop view,
     * only points whose INSTRSEQ matches the instrument are handled. Returns without changes when
     * no owner or instrument is found.
     */
    private void updateAllRonValues(MboRemote ownerMbo)
    throws MXException, RemoteException    
    {
        if (ownerMbo == null)
          return ;

        MboRemote mboInstr = getMyInstr(ownerMbo);
        if (mboInstr == null) {
          return ;
        };
    
        MboSetRemote mboSetPoints = null;

        // Reads viewasloop from the direct owner, unlike updateAllTolValues, which looks it up
        // through getMyDSOwner. The direct owner must exist.
        boolean bViewAsLoopB = ownerMbo.getOwner().getBoolean("viewasloop");

        if (bViewAsLoopB) {
            mboSetPoints = ownerMbo.getOwner().getMboSet("PLUSCDSLOOPPOINTS");
        } else {
            mboSetPoints = mboInstr.getMboSet("PLUSCDSINSTRPOINTS");
        }
        int inputPrecision   = mboInstr.getInt("INPUTPRECISION");
        
        MboRemote aPoint;
        PlusCMboRemote mboPlusRef;
        for (int p =0; (aPoint = mboSetPoints.getMbo(p)) != null; p++){
            if (bViewAsLoopB && !aPoint.getString("INSTRSEQ").equals(mboInstr.getString("INSTRSEQ"))) continue;
                

            // shouldRoundUp tests the attribute being edited, not RON1LOWER. Whether 1.2361
            // becomes 1.24 at precision 2 therefore depends on which field started the update.
            if (!aPoint.isNull("RON1LOWER")) {
                  aPoint.setValue("RON1LOWER",formatDouble(aPoint.getString("RON1LOWER"),inputPrecision ), NOVALIDATIONORACTION);
            };

            if (!aPoint.isNull("RON1UPPER")) {
                  aPoint.setValue("RON1UPPER",formatDouble(aPoint.getString("RON1UPPER"),inputPrecision), NOVALIDATIONORACTION);
            };

            //1.convert Mbo to MboPlusCCommon to be able to call Standard Class
            mboPlusRef = convertMboToPlusCMbo(aPoint);
        
            //2.call DoUpdate to set Common Tolerance, Standard ...
            calculation.doUpdateRonValues(mboPlusRef);

            //3.set Values from MboPlus to Mbo
            convertPlusCMboToMbo(aPoint,mboPlusRef);
        
        }
    }

    /**
     * Recalculates the RON values of the mbo that holds this value, alone, through the same build,
     * calculate and copy-back sequence. Does nothing when that mbo is null.
     */
    private void updateRonValues(MboValue mbv)
    throws MXException, RemoteException    
    {
        Mbo anMbo = mbv.getMbo();
        if (anMbo == null) {
          return ;
        }

        //1.convert Mbo to MboPlusCCommon to be able to call Standard Class
        PlusCMboRemote mboPlusRef = convertMboToPlusCMbo(anMbo);

        //2.call DoUpdate to set Common Tolerance, Standard ...
        calculation.doUpdateRonValues(mboPlusRef);

        //3.set Values from MboPlus to Mbo
        convertPlusCMboToMbo(anMbo,mboPlusRef);
    }


    
    /**
     * Normalizes each point's INPUTPERCENT and nominal values to the instrument's input precision,
     * then reruns the tolerance calculation with the triggering attribute name. Every point is
     * processed even after a failure, and false is returned when any point's calculation returned
     * false. Returns true when no owner or instrument is found.
     */
    private boolean updateAllTolValues(MboRemote ownerMbo,String mainValName) 
    throws MXException, RemoteException    
    {
        if (ownerMbo == null) {
          return true;
        }
        
        MboRemote mboInstr = getMyInstr(ownerMbo);
        if (mboInstr == null) {
           return true;
        };
    
        MboSetRemote mboSetPoints = null;
        boolean bRet = true;


        MboRemote myDSOwnerRem = getMyDSOwner(ownerMbo);
        boolean bViewAsLoopB = false;
        if (myDSOwnerRem != null) bViewAsLoopB = myDSOwnerRem.getBoolean("viewasloop");

        if (bViewAsLoopB) {
            mboSetPoints = myDSOwnerRem.getMboSet("PLUSCDSLOOPPOINTS");
        } else {
            mboSetPoints = mboInstr.getMboSet("PLUSCDSINSTRPOINTS");
        }
        // The plan type is compared by its internal value. Analog points have their input and
        // output nominal values rewritten, and discrete points their setpoint.
        String planType = getTranslator().toInternalString("PLUSCDSPLANTYPE",mboInstr.getString("plantype"));
        int inputPrecision   = mboInstr.getInt("INPUTPRECISION");
        
        MboRemote aPoint;
        PlusCMboRemote mboPlusRef;
        for (int p =0; (aPoint = mboSetPoints.getMbo(p)) != null; p++){
            if (bViewAsLoopB && !aPoint.getString("INSTRSEQ").equals(mboInstr.getString("INSTRSEQ"))) continue;
                
            if (!aPoint.isNull("INPUTPERCENT")) {
                  aPoint.setValue("INPUTPERCENT",formatDouble(aPoint.getString("INPUTPERCENT"),inputPrecision), NOVALIDATIONORACTION);
            };


            //Always make same round as INPUTPRECISION with all types of input/output
            if (planType.equalsIgnoreCase("ANALOG")) {
                // Stored strings are converted to the user's decimal mark and parsed. The double
                // is then turned back into text with + "", which uses a dot, and reformatted. With
                // input precision 2 in a dot locale, an output of 12.5 is written as 12.50 to both
                // OUTPUTVALUE and OUTPUTVALUE_NP.
                double inputValue  = MXFormat.stringToDouble(convertNumberToRightLocale(aPoint.getString("inputvalue" )), locale);
                double outputValue = MXFormat.stringToDouble(convertNumberToRightLocale(aPoint.getString("outputvalue")), locale);

                if (!aPoint.isNull("INPUTVALUE")) {
                    aPoint.setValue("INPUTVALUE",formatDouble(inputValue+"",inputPrecision), NOVALIDATIONORACTION);
                    aPoint.setValue("INPUTVALUE_NP",formatDouble(inputValue+"",inputPrecision), NOVALIDATIONORACTION);
                }

                if (!aPoint.isNull("OUTPUTVALUE")) {
                    aPoint.setValue("OUTPUTVALUE",formatDouble(outputValue+"",inputPrecision), NOVALIDATIONORACTION);
                    aPoint.setValue("OUTPUTVALUE_NP",formatDouble(outputValue+"",inputPrecision), NOVALIDATIONORACTION);
                };
            } //Analog

            //Always make same round as INPUTPRECISION with all types of input/output
            if (planType.equalsIgnoreCase("DISCRETE")) {
                if (!aPoint.isNull("SETPOINTVALUE")) {
                    aPoint.setValue("SETPOINTVALUE",
                                    formatDouble(aPoint.getString("SETPOINTVALUE"),inputPrecision),
                                    NOVALIDATIONORACTION
                    );
                };
                
            }
            
            //1.convert Mbo to MboPlusCCommon to be able to call Standard Class
            mboPlusRef = convertMboToPlusCMbo(aPoint);


            //2.call DoUpdate to set Common Tolerance, Standard ...
            boolean doUpdateValue = calculation.doUpdateTolValues(mboPlusRef,mainValName);

            //3.set Values from MboPlus to Mbo
            convertPlusCMboToMbo(aPoint,mboPlusRef);
        
            // A failure is remembered and the loop continues, so every point is still updated and
            // copied back.
            if (doUpdateValue == false) {
              bRet = false;
            }

        }
        
        return bRet;
    }


    /**
     * Recalculates the tolerance values of the mbo that holds this value, passing the attribute
     * name to the calculation. Returns the calculation's boolean result, or true when there is no
     * mbo.
     */
    private boolean updateTolValues(MboValue mbv)
    throws MXException, RemoteException    
    {
        Mbo anMbo = mbv.getMbo();

        if (anMbo == null) {
          return true;
        }

        String fieldName = mbv.getName();

        //1.convert Mbo to MboPlusCCommon to be able to call Standard Class
        PlusCMboRemote mboPlusRef = convertMboToPlusCMbo(anMbo);

        //2.call DoUpdate to set Common Tolerance, Standard ...
        boolean bRetV = calculation.doUpdateTolValues(mboPlusRef,fieldName);

        //3.set Values from MboPlus to Mbo
        convertPlusCMboToMbo(anMbo,mboPlusRef);

        return bRetV;
    }

    /**
     * Recalculates as-found or as-left error values, choosing the prefix from the attribute name.
     * A name with neither prefix only round-trips the transfer object and returns true.
     */
    private boolean updateErrorValues(MboValue mbv)
    throws MXException, RemoteException    
    {

        Mbo anMbo = mbv.getMbo();
        if (anMbo == null) {
          return true;
        }

            String fieldName = mbv.getName();

            //1.convert Mbo to MboPlusCCommon to be able to call Standard Class
            PlusCMboRemote mboPlusRef = convertMboToPlusCMbo(anMbo);

            //2.call DoUpdate to set Common Tolerance, Standard ...
            boolean bRet = true;

            if (fieldName.startsWith("ASFOUND")) {
                bRet = calculation.doUpdateErrorValues(mboPlusRef,"ASFOUND",true);
            }


            if (fieldName.startsWith("ASLEFT")) {
                bRet = calculation.doUpdateErrorValues(mboPlusRef,"ASLEFT",true);
            }

            //3.set Values from MboPlus to Mbo
            convertPlusCMboToMbo(anMbo,mboPlusRef);
            return bRet;
    }


    /**
     * Finds the plan or work order data sheet above an mbo, looking at most two levels up: at the
     * direct owner, or at the owner of an instrument owner. Returns null in every other case.
     * Names are compared ignoring case.
     */
    private MboRemote getMyDSOwner(MboRemote aMbo)
    throws MXException, RemoteException {
 
        MboRemote candidateMbo = aMbo.getOwner();

        if (candidateMbo == null) 
            return null;
 
        if (candidateMbo.getName().equalsIgnoreCase("PLUSCWODS") ||
            candidateMbo.getName().equalsIgnoreCase("PLUSDSPLAN"))
        {
            return candidateMbo;
        };
 
 
        if (candidateMbo.getName().equalsIgnoreCase("PLUSCWODSINSTR") ||
            candidateMbo.getName().equalsIgnoreCase("PLUSCDSINSTR")) 
            {
            candidateMbo = candidateMbo.getOwner();

            if (candidateMbo == null )
                return null;

            if (candidateMbo.getName().equalsIgnoreCase("PLUSCWODS") ||
                candidateMbo.getName().equalsIgnoreCase("PLUSDSPLAN"))
            {
                return candidateMbo;
            };
        }
        return null;
    }

    /**
     * Returns the instrument this mbo belongs to.
     */
    public MboRemote getMyInstr(MboRemote aMbo)
    throws MXException, RemoteException {
 
        // Names are compared case-sensitively here. Besides an instrument, the result can be null
        // when there is no owner. It can also be the plan or work order data sheet itself when no
        // instrument in its set has the same instrseq, or any other owner returned unchanged. The
        // validate checks handle the work order case explicitly.
        if (aMbo.getName().equals("PLUSCDSINSTR") ||   
            aMbo.getName().equals("PLUSCWODSINSTR") ) 
            return aMbo;
 
        MboRemote candidateMbo = aMbo.getOwner();

        if (candidateMbo == null )
            return null;

        // case when Object is into PlusCDSInstr
        if (candidateMbo.getName().equals("PLUSCDSINSTR") || 
            candidateMbo.getName().equals("PLUSCWODSINSTR") 
            )
            return candidateMbo;
 
        // case when the object is into a Plan or WOD
        if (candidateMbo.getName().equals("PLUSDSPLAN") ||
            candidateMbo.getName().equals("PLUSCWODS")   ) {
 
            MboSetRemote instrSet = null ;

            if (candidateMbo.getName().equals("PLUSDSPLAN")) 
                instrSet = candidateMbo.getMboSet("PLUSCDSINSTR");
            
            if (candidateMbo.getName().equals("PLUSCWODS")) 
                instrSet = candidateMbo.getMboSet("PLUSCWODSINSTR");


            if (instrSet != null) {
                //Look for the instrument with the same instrument sequence
                MboRemote instr;
                int instrIndex = 0;
                // Linear search through the owner's instrument set by instrseq; the first match
                // wins.
                while ((instr = instrSet.getMbo(instrIndex++)) != null) {
                    if (instr.getString("instrseq").equals(aMbo.getString("instrseq"))){
                        candidateMbo = instr;
                        break;
                    };
                };
            }
        };

        if (candidateMbo == null )
            return null;
 
        return candidateMbo;
    }

    /**
     * Checks each point of the instrument's PLUSCDSINSTRPOINTS with inclusive bounds: the input
     * against the calibration range and the output against the output range, assuming From <= To.
     * Returns false at the first violation and true otherwise, or when no instrument is found.
     * With a range of 0 to 100, a point input of 120 gives false.
     */
    private boolean validatePointsWithinRange(MboRemote aMbo)
    throws MXException, RemoteException {
        
        if (aMbo == null)
            return true;

        MboRemote mboInstr = getMyInstr(aMbo);
        if (mboInstr == null) {
           return true;
        }

        MboSetRemote mboSetPoints = mboInstr.getMboSet("PLUSCDSINSTRPOINTS");

        double pointInputValueD;
        double instrCalRangeFromD;
        double instrCalRangeToD;

        double pointOutputValueD;
        double instrOutRangeFromD;
        double instrOutRangeToD;

        MboRemote aPoint;
        int i = 0;
        while ( (aPoint = mboSetPoints.getMbo(i++)) != null) {
            // A point with no input or a missing calibration bound is skipped entirely, including
            // its output check.
            if (aPoint.isNull("INPUTVALUE") || 
                mboInstr.isNull("INSTRCALRANGEFROM") ||
                mboInstr.isNull("INSTRCALRANGETO")    ) 
            {
                continue;
            };

            // Stored strings may carry either decimal mark. Converting them to the locale's mark
            // first lets MXFormat parse them with the user's locale.
            pointInputValueD  = MXFormat.stringToDouble(convertNumberToRightLocale(aPoint.getString("INPUTVALUE"  )), locale);
            instrCalRangeFromD = MXFormat.stringToDouble(convertNumberToRightLocale(mboInstr.getString("INSTRCALRANGEFROM")), locale);
            instrCalRangeToD   = MXFormat.stringToDouble(convertNumberToRightLocale(mboInstr.getString("INSTRCALRANGETO")  ), locale);

            if (pointInputValueD < instrCalRangeFromD ||
                pointInputValueD > instrCalRangeToD) {
                return false;
            };

            if (aPoint.isNull("OUTPUTVALUE") || 
                mboInstr.isNull("INSTROUTRANGEFROM") ||
                mboInstr.isNull("INSTROUTRANGETO")    ) 
            {
                continue;
            };

            pointOutputValueD  = MXFormat.stringToDouble(convertNumberToRightLocale(aPoint.getString("OUTPUTVALUE"  )), locale);
            instrOutRangeFromD = MXFormat.stringToDouble(convertNumberToRightLocale(mboInstr.getString("INSTROUTRANGEFROM")), locale);
            instrOutRangeToD   = MXFormat.stringToDouble(convertNumberToRightLocale(mboInstr.getString("INSTROUTRANGETO")  ), locale);

            if (pointOutputValueD < instrOutRangeFromD ||
                pointOutputValueD > instrOutRangeToD) {
                return false;
            };

        }

        return true;
    }

    /**
     * Rewrites the decimal mark of a numeric string to the mark of the current locale field. In a
     * comma locale 12.5 becomes 12,5, and in a dot locale 12,5 becomes 12.5. Every occurrence is
     * replaced. Locales with any other separator get the string back unchanged.
     */
    public String convertNumberToRightLocale(String number) {
        String result = number;

        DecimalFormatSymbols symbols = new DecimalFormatSymbols(locale);
        char decimalSeparatorC = symbols.getDecimalSeparator();
        // A string that already holds the local mark is returned as is, even if it also contains
        // the other mark: 1.234,5 stays unchanged in a comma locale.
        if (number .indexOf(decimalSeparatorC) != -1) return result;

        if ((decimalSeparatorC ==',')) {
              result=number.replace('.',decimalSeparatorC);
        } else if ((decimalSeparatorC =='.')) {
              result=number.replace(',',decimalSeparatorC);
        }

        return result;
    }

    /**
     * Formats a number string in the user's locale with at least precision and at most MAXFRACTION
     * decimals, without grouping. In comma locales a comma is first replaced by a dot so
     * Double.parseDouble can read it, and an empty string formats as 0 (0.00 at precision 2).
     * Extra decimals are kept, and only shouldRoundUp can round to precision, always upward. In a
     * dot locale, 1.5 with precision 3 gives 1.500.
     */
    public String formatDouble(String number,int precision){

        MboValue mbv = getMboValue();
        MboRemote mbo = mbv.getMbo();
        try {
          // Refreshes the shared locale field, so later convertNumberToRightLocale calls use this
          // user's locale. On a RemoteException the stack trace is printed and the previous locale
          // is kept.
          locale = mbo.getUserInfo().getLocale();
        } catch (RemoteException e) {
          e.printStackTrace();
        }

            NumberFormat numberFormat = NumberFormat.getInstance(locale);
            numberFormat.setMinimumFractionDigits(precision);
            numberFormat.setMaximumFractionDigits(MAXFRACTION);
            numberFormat.setGroupingUsed(false);

            DecimalFormatSymbols symbols = new DecimalFormatSymbols(locale);
            String decimalSeparatorS = String.valueOf(symbols.getDecimalSeparator());

            String numberALV;

            //Change to US schema to process
            if (decimalSeparatorS.equalsIgnoreCase(",")) {
                numberALV =(number.replace(',','.'));
            } else {
                numberALV =number;
            }

            // new BigDecimal(double) holds the exact binary value; 1.225, for instance, is stored
            // slightly below 1.225. ROUND_UP still gives 1.23 at 2 places, because any nonzero
            // remainder rounds away from zero.
            BigDecimal BigRepDecimals2LocalBD = new BigDecimal(strToDbl(numberALV));

            if (shouldRoundUp(numberALV,precision) ) BigRepDecimals2LocalBD = BigRepDecimals2LocalBD.setScale(precision, BigDecimal.ROUND_UP);

            return numberFormat.format(BigRepDecimals2LocalBD.doubleValue());

    }

    /**
     * Formats with one to iLocalMaxNumberDecimals decimals, or with none when the maximum is 0.
     * Unlike formatDouble, it always turns commas into dots before parsing, and NumberFormat's
     * default half-even rounding applies beyond the maximum. 3,14159 with a maximum of 2 gives
     * 3.14 in a dot locale.
     */
    protected String formatDoubleMax(String number,int iLocalMaxNumberDecimals){

        MboRemote mbo = getMboValue().getMbo();
        try {
          locale = mbo.getUserInfo().getLocale();
        } catch (RemoteException e) {
          e.printStackTrace();
        }

            NumberFormat numberFormat = NumberFormat.getInstance(locale);
            numberFormat.setMinimumFractionDigits(iLocalMaxNumberDecimals > 0 ? 1 : 0);
            numberFormat.setMaximumFractionDigits(iLocalMaxNumberDecimals);
            numberFormat.setGroupingUsed(false);

            //Change to US schema to process
            number =number.replace(',','.');

            BigDecimal BigRepDecimals2LocalBD = new BigDecimal(strToDbl(number));

            if (shouldRoundUp(number,iLocalMaxNumberDecimals)) BigRepDecimals2LocalBD = BigRepDecimals2LocalBD.setScale(iLocalMaxNumberDecimals, BigDecimal.ROUND_UP);

            return numberFormat.format(BigRepDecimals2LocalBD.doubleValue());
  }

    /**
     * Decides from the digits of a dot-separated string whether formatDouble rounds up to
     * iMaxDecimalsLV places, by looking at the digit right after that place. The answer is always
     * false for the edited attributes listed below. It is also false for strings without a dot,
     * where the missing decimal part throws and is caught, and when that digit lies past the end.
     * At 2 places, 1.2361 and 1.225 give true, while 1.236 and 1.2 give false.
     */
    private boolean shouldRoundUp(String numberALV,int iMaxDecimalsLV) {
        try {
          boolean bRet = false;

          String fieldNameLS = this.getMboValue().getName();
          if (fieldNameLS.equalsIgnoreCase("INSTRCALRANGEFROM") || 
                    fieldNameLS.equalsIgnoreCase("INSTRCALRANGETO")   ||
                    fieldNameLS.equalsIgnoreCase("INSTROUTRANGEFROM") ||
                    fieldNameLS.equalsIgnoreCase("INSTROUTRANGETO")   ||

                    fieldNameLS.equalsIgnoreCase("RON1LOWERVALUE") ||
                    fieldNameLS.equalsIgnoreCase("RON1UPPERVALUE") ||
                    fieldNameLS.equalsIgnoreCase("RON1LOWERVALUE_NP") ||
                    fieldNameLS.equalsIgnoreCase("RON1UPPERVALUE_NP") ||

                    fieldNameLS.equalsIgnoreCase("TOL1LOWERVALUE") ||
                    fieldNameLS.equalsIgnoreCase("TOL1UPPERVALUE") ||
                    fieldNameLS.equalsIgnoreCase("TOL2LOWERVALUE") ||
                    fieldNameLS.equalsIgnoreCase("TOL2UPPERVALUE") ||
                    fieldNameLS.equalsIgnoreCase("TOL3LOWERVALUE") ||
                    fieldNameLS.equalsIgnoreCase("TOL3UPPERVALUE") ||
                    fieldNameLS.equalsIgnoreCase("TOL4LOWERVALUE") ||
                    fieldNameLS.equalsIgnoreCase("TOL4UPPERVALUE") ||

                    fieldNameLS.equalsIgnoreCase("TOL1SUMEU") ||
                    fieldNameLS.equalsIgnoreCase("TOL1SUMREAD") ||
                    fieldNameLS.equalsIgnoreCase("TOL1SUMSPAN") ||
                    fieldNameLS.equalsIgnoreCase("TOL1SUMURV") ||
                    fieldNameLS.equalsIgnoreCase("TOL2SUMEU") ||
                    fieldNameLS.equalsIgnoreCase("TOL2SUMREAD") ||
                    fieldNameLS.equalsIgnoreCase("TOL2SUMSPAN") ||
                    fieldNameLS.equalsIgnoreCase("TOL2SUMURV") ||
                    fieldNameLS.equalsIgnoreCase("TOL3SUMEU") ||
                    fieldNameLS.equalsIgnoreCase("TOL3SUMREAD") ||
                    fieldNameLS.equalsIgnoreCase("TOL3SUMSPAN") ||
                    fieldNameLS.equalsIgnoreCase("TOL3SUMURV") ||
                    fieldNameLS.equalsIgnoreCase("TOL4SUMEU") ||
                    fieldNameLS.equalsIgnoreCase("TOL4SUMREAD") ||
                    fieldNameLS.equalsIgnoreCase("TOL4SUMSPAN") ||
                    fieldNameLS.equalsIgnoreCase("TOL4SUMURV") ||

                    fieldNameLS.equalsIgnoreCase("ASFOUNDINPUT_NP") ||
                    fieldNameLS.equalsIgnoreCase("ASFOUNDOUTPUT_NP") ||

                    fieldNameLS.equalsIgnoreCase("SETPOINTVALUE")) return bRet;

          try {
            String[] decimals = numberALV.split("[.]");
            // Case one: at least iMaxDecimalsLV decimals, and the first 5 among them is not the
            // last digit. It rounds up only when the next digit is above 5 and more digits follow.
            // At 2 places, 1.2361 gives true, while 1.2351 gives false because its next digit 5 is
            // not above 5.
            if (decimals.length >= 1 && (decimals[1].length() >= iMaxDecimalsLV) && (decimals[1].indexOf("5") != decimals[1].length()-1) ) {

              //1.00500,iMax=2
              if (numberALV.charAt(numberALV.indexOf(".")+iMaxDecimalsLV+1) == '5' &&
              (numberALV.indexOf(".")+iMaxDecimalsLV+1 == numberALV.length()-1 )  ) {
                  bRet = false;
              } else if (numberALV.charAt(numberALV.indexOf(".")+iMaxDecimalsLV+1) > '5' &&
                  (numberALV.indexOf(".")+iMaxDecimalsLV+1 != numberALV.length()-1 ) &&
                  iMaxDecimalsLV != 0) bRet = true;

            } else if (numberALV.charAt(numberALV.indexOf(".")+iMaxDecimalsLV+1) == '5' && iMaxDecimalsLV !=0) {
                // Case two, reached when the first 5 is the last decimal: a 5 right after the
                // place rounds up unless zero places were asked for. At 2 places, 1.225 gives
                // true.
                bRet = true;
            } else if (decimals[1].length()  == 2 &&
                       decimals[1].length() >= iMaxDecimalsLV &&
                       numberALV.charAt(numberALV.indexOf(".")+iMaxDecimalsLV+1) == '5'  &&
                       (numberALV.indexOf(".")+iMaxDecimalsLV+1 == numberALV.length()-1 )  ) {
                bRet = false;
              }

          } catch (Exception ef) {
            bRet = false;
          }
          return bRet;
          }catch(Exception egeneral) {
            return false;
          }
    }  

    /**
     * Parses with the user's locale field but formats with the JVM default locale, using the given
     * minimum and maximum decimals. On a parse failure it prints the stack trace and returns an
     * empty string.
     */
    protected String formatDoubleMinMax(String number,int iLocalMinNumberDecimals,int iLocalMaxNumberDecimals){

            NumberFormat numberFormat = NumberFormat.getInstance();
            numberFormat.setMinimumFractionDigits(iLocalMinNumberDecimals);
            numberFormat.setMaximumFractionDigits(iLocalMaxNumberDecimals);
            numberFormat.setGroupingUsed(false);

            String a = "";
            
            try {
              a =  numberFormat.format(MXFormat.stringToDouble(number,locale));
            } catch (MXApplicationException e) {
                  e.printStackTrace();

            };

            return a;
    }


    /**
     * Null or empty input gives 0.0. Anything else must be dot-decimal text for
     * Double.parseDouble, which throws NumberFormatException otherwise.
     */
    protected double strToDbl(String number)  {
          if (number!=null && !number.equals("")) {
              return Double.parseDouble(number);
          }

          return (0.0);
    }

    /**
     * Builds the transfer object the calculation works on. The main object matches the mbo's name,
     * after a PlusCDSInstr or PlusCDS mbo is first resolved through getMyInstr. Owners are then
     * attached as nested objects. It also sets the user's locale and the triggering attribute name
     * and translates domain values. Unknown names raise a RuntimeException, while RemoteException
     * and MXException pass through unchanged.
     */
    private PlusCMboRemote convertMboToPlusCMbo(MboRemote aMbo) 
    throws RemoteException, MXException {
        MboRemote owningMbo = aMbo;
        PlusCMboRemote aInstance = null;

        if (aMbo instanceof PlusCDSInstr ||  aMbo instanceof PlusCDS)
            owningMbo = getMyInstr(aMbo);

        String nameS = owningMbo.getName();

        try {

          if (nameS.equalsIgnoreCase("PLUSCDSINSTR")) {
              aInstance = PlusCToolKitTOServer.createTO(owningMbo, PlusCDSInstrTO.class);
          } else if (nameS.equalsIgnoreCase("PLUSDSPLAN")) {
              aInstance = PlusCToolKitTOServer.createTO(owningMbo, PlusCDSTO.class);
          } else if (nameS.equalsIgnoreCase("PLUSCDSPOINT")) {
              aInstance = PlusCToolKitTOServer.createTO(owningMbo, PlusCDSPointTO.class);
          } else if (nameS.equalsIgnoreCase("PLUSCWODSPOINT")) {
              aInstance = PlusCToolKitTOServer.createTO(owningMbo, PlusCWODSPointTO.class);
          } else if (nameS.equalsIgnoreCase("PLUSCWODSINSTR")) {
              aInstance = PlusCToolKitTOServer.createTO(owningMbo, PlusCWODSInstrTO.class);
          } else if (nameS.equalsIgnoreCase("PLUSCWODS")) {
              aInstance = PlusCToolKitTOServer.createTO(owningMbo, PlusCWODSTO.class);
          } else 
          {
              throw new RuntimeException("Not suitable class for " + nameS);
          }

          //If the object has other PlusC owners, add their TO's information too. A point starts
          // from its instrument, which getMyInstr finds by INSTRSEQ for a loop point, whose owner
          // is the plan or the work order data sheet.
          MboRemote ownerMbo = nameS.endsWith("POINT") ? getMyInstr(owningMbo) : owningMbo.getOwner();
          // The walk attaches owners one level at a time and stops at the first owner whose name
          // does not start with PLUSC, or when there is no owner left.
          while (ownerMbo != null && ownerMbo.getName().startsWith("PLUSC")) {
            nameS = ownerMbo.getName();
            if (nameS.equalsIgnoreCase("PLUSCDSINSTR")) {
                aInstance.setPlusCDSInstTO((PlusCDSInstrTO)PlusCToolKitTOServer.createTO(ownerMbo, PlusCDSInstrTO.class));
            } else if (nameS.equalsIgnoreCase("PLUSDSPLAN")) {
                aInstance.setPlusCDSTO((PlusCDSTO)PlusCToolKitTOServer.createTO(ownerMbo, PlusCDSTO.class));
            } else if (nameS.equalsIgnoreCase("PLUSCDSPOINT")) {
                aInstance.setPlusCDSPointTO((PlusCDSPointTO)PlusCToolKitTOServer.createTO(ownerMbo, PlusCDSPointTO.class));
            } else if (nameS.equalsIgnoreCase("PLUSCWODSPOINT")) {
                aInstance.setPlusCWODSPointTO((PlusCWODSPointTO)PlusCToolKitTOServer.createTO(ownerMbo, PlusCWODSPointTO.class));
            } else if (nameS.equalsIgnoreCase("PLUSCWODSINSTR")) {
                aInstance.setPlusCWODSInstrTO((PlusCWODSInstrTO)PlusCToolKitTOServer.createTO(ownerMbo, PlusCWODSInstrTO.class));
            } else if (nameS.equalsIgnoreCase("PLUSCWODS")) {
                aInstance.setPlusCWODSTO((PlusCWODSTO)PlusCToolKitTOServer.createTO(ownerMbo, PlusCWODSTO.class));
            } else 
            {
                throw new RuntimeException("Not suitable class for " + nameS);
            }
            ownerMbo = ownerMbo.getOwner();
          }
        } catch (Exception e) {
          if (e instanceof RemoteException) throw (RemoteException)e;
          if (e instanceof MXException )  throw (MXException)e;
          throw new RuntimeException(e);
        }

        //2. Set user's locale, needed for converting Strings to double
        aInstance.setLocale(aMbo.getUserInfo().getLocale());

        //3. Set the field name that starts the updating process 
        aInstance.setFieldName(getMboValue().getName());

        //4. translate System domains from Synonym
        translatePlusCMboRemote(aInstance);

        return aInstance;
    }

   /**
    * Replaces the external values of plantype and of the four tolerance types and summary
    * directions with their internal values, in place on the transfer object. Null attributes stay
    * null. validate and action compare the same internal values when they test for DISCRETE or
    * ANALOG.
    */
   private void translatePlusCMboRemote(PlusCMboRemote aInstance) 
   throws MXException {
        Translate trans = getTranslator();
        if (!aInstance.isNull("plantype")) {
          aInstance.setValue("plantype", 
          trans.toInternalString("PLUSCDSPLANTYPE",aInstance.getString("plantype")), 
          false);
        };

        String attrName;
        for (int i = 1; i <= TOLS_QTDE; i++) {
            attrName="TOL"+i+"TYPE";
            if (!aInstance.isNull(attrName)) {
              aInstance.setValue(attrName, 
              trans.toInternalString("PLUSCTOLTYPE",aInstance.getString(attrName)), 
              false);
            };

            attrName="TOL"+i+"SUMDIRECTION";
            if (!aInstance.isNull(attrName)) {
               aInstance.setValue(attrName, 
               trans.toInternalString("PLUSCTOLDIRECTION",aInstance.getString(attrName)), 
               false);
            };
        }
   }

   /**
    * Copies the calculated values back onto the mbo, writes display copies, then clears the
    * transfer object's change list. MXApplicationException passes through, also when it is wrapped
    * in an InvocationTargetException. Any other failure becomes a RuntimeException.
    */
   private void convertPlusCMboToMbo(MboRemote aMbo,PlusCMboRemote aMboPlus) 
   throws MXApplicationException {
        try {
            PlusCToolKitTOServer.setMboValues(aMbo,aMboPlus);

            // Where the dictionary has X_NP beside X, it shows the new X in the user's decimal mark
            MboSetInfo info = aMbo.getThisMboSet().getMboSetInfo();
            // For each changed attribute whose mbo set also defines the same name plus _NP, the
            // display copy gets the value with the user's decimal mark. In a comma locale, a
            // changed TOL1LOWER of 0.25 gives TOL1LOWER_NP 0,25.
            for (String attributeName : aMboPlus.getChangedFields()) {
                if (info.getMboValueInfo(attributeName + "_NP") != null)
                    aMbo.setValue(attributeName + "_NP", convertNumberToRightLocale(aMboPlus.getString(attributeName)), NOVALIDATIONORACTION);
            }

			//Clean after processing
            aMboPlus.clearAllChangedFieldsSets();
        } catch (MXApplicationException e2) {
			throw e2;
        } catch (InvocationTargetException e) {
			// Reflection wraps the exception thrown by the called setter. An
			// MXApplicationException inside it is rethrown as is, so the user sees the business
			// message rather than a wrapper.
			Throwable exception = e.getTargetException();
			if (exception instanceof MXApplicationException) {
				throw (MXApplicationException)exception;
			}

			throw new RuntimeException(exception);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
   }
}
