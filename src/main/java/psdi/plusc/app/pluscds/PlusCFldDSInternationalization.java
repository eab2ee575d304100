/*
 * Keeps a locale-formatted text copy of a numeric calibration attribute, where the field's name is
 * the attribute's name plus a three-character suffix. initValue copies the attribute into the
 * field, swapping '.' and ',' to match the user's locale and briefly lifting read-only protection
 * so the write succeeds. action parses the field back to a double and formats it through
 * checkTypeFormat with the instrument's input or output precision. It then writes the result to
 * both the field and the underlying attribute, so data sheet and work order instruments and points
 * all share one path.
 */
package psdi.plusc.app.pluscds;

import java.rmi.RemoteException;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import psdi.mbo.MboRemote;
import psdi.mbo.MboValue;
import psdi.util.MXException;
import psdi.util.MXFormat;

public class PlusCFldDSInternationalization extends PlusCFldToleranceUpdate {

	public void initValue() throws MXException, RemoteException {
	  
	    Locale locale = getMboValue().getMbo().getUserInfo().getLocale();
	    MboRemote mbo = getMboValue().getMbo();
	    
	    MboRemote dsmbo = null;
	    boolean isReadOnlySetFlag = false;
	    String fieldName = getMboValue().getName();
	    // the underlying attribute is the field name without its three-character suffix
	    String value = mbo.getString(fieldName.substring(0, fieldName.length()-3));
	    // A read-only flag is lifted so setValue below can write, then restored afterwards. A data
	    // sheet instrument checks its owner's status, a point its instrument's owner (a loop point
	    // its own owner, the sheet), and work order records lift the flag whatever the status.
	    if(getMboValue(fieldName).isReadOnly())
	    {
	      if((mbo instanceof PlusCDSInstrRemote) == true)
	      {
		      dsmbo = mbo.getOwner();
		      if(dsmbo.getString("status").equalsIgnoreCase("APPR") == true)
		      {
		        mbo.getThisMboSet().setFlag(7L, false);
		        isReadOnlySetFlag = true;
		      }
	      } else if((mbo instanceof PlusCDSPointRemote) == true)
	      {
		      dsmbo = mbo.getOwner();
		      if(dsmbo instanceof PlusCDSInstrRemote)
		        dsmbo = dsmbo.getOwner();
		      if(dsmbo.getString("status").equalsIgnoreCase("APPR") == true)
		      {
		        mbo.getThisMboSet().setFlag(7L, false);
		        isReadOnlySetFlag = true;
		      }
	      } else if(((mbo instanceof PlusCWODSInstrRemote) == true)  || ((mbo instanceof PlusCWODSPointRemote) == true))
	      {
		  getMboValue().getMbo().setFieldFlag(fieldName, 7L, false);
		  isReadOnlySetFlag = true;
	      } 
	    }
	    
	    // Example: for a locale with ',' as separator, a stored "12.5" becomes "12,5"; a value
	    // already containing ',' is left alone, and separators other than '.' or ',' cause no
	    // change.
	    DecimalFormatSymbols sym = new DecimalFormatSymbols(locale);
	    char decimalSymbol = sym.getDecimalSeparator();
	    
	    if(value.indexOf(decimalSymbol) == -1)
	    {
	      if(decimalSymbol == ',') {
	        value = value.replace('.', decimalSymbol);
	      } else if(decimalSymbol == '.') {
	        value = value.replace(',', decimalSymbol);
	      }
	    }
	    // Only the suffixed field is written here; the base attribute keeps its stored text.
	    mbo.setValue(fieldName, value, 11L);
	    
	    // Restores what was lifted above: data sheet records get the set-level flag back, and work
	    // order records get the field-level flag back.
	    if(isReadOnlySetFlag) {
	    	if((getMboValue().getMbo() instanceof PlusCDSInstrRemote) == true || (mbo instanceof PlusCDSPointRemote) == true)
		    {
	  	      getMboValue().getMbo().getThisMboSet().setFlag(7L, true);
		    } if(((getMboValue().getMbo() instanceof PlusCWODSInstrRemote) == true) || ((mbo instanceof PlusCWODSPointRemote) == true))
		    {
	  	      getMboValue().getMbo().setFieldFlag(fieldName, 7L, true);
		    }
	    }
  }
	
  public PlusCFldDSInternationalization(MboValue mbv) throws MXException
  {
    super(mbv);
  }
 
  /**
   * Overridden with an empty body, so no validation from the superclass runs for this field.
   */
  public void validate()
    throws MXException, RemoteException
  {
  }
 
  public void action()
    throws MXException, RemoteException
  {
    String fieldName = getMboValue().getName();
    String attributeName = fieldName.substring(0, fieldName.length()-3);
    String formattedValue = "";
    MboRemote mbo = getMboValue().getMbo();
    double value;
    // Double.valueOf accepts only '.'-style text such as "12.5"; "12,5" throws and is parsed with
    // the user's locale by MXFormat instead.
    try {
    	value = Double.valueOf(getMboValue().getString());
	} catch (NumberFormatException ngException) {
		value = MXFormat.stringToDouble((getMboValue().getString()), mbo.getUserInfo().getLocale());
	}
    
    // A null field leaves formattedValue empty, so the base attribute is set to "".
    if(!getMboValue().isNull())
      formattedValue = checkTypeFormat(attributeName , value, mbo.getUserInfo().getLocale());
    
    // Instrument and point records are handled alike: the field and then the base attribute get
    // the formatted text, with flag 7 cleared on the base attribute first and not set again. Other
    // record types are left unchanged.
    if((getMboValue().getMbo() instanceof PlusCDSInstrRemote) == true ||
       (getMboValue().getMbo() instanceof PlusCWODSInstrRemote) == true)
    {
      mbo.setValue(getMboValue().getName(), formattedValue, 2L);
      mbo.setFieldFlag(attributeName, 7L, false);
      mbo.setValue(attributeName, formattedValue, 2L);
    }
    if(((getMboValue().getMbo() instanceof PlusCDSPointRemote) == true) ||
       ((getMboValue().getMbo() instanceof PlusCWODSPointRemote) == true))
    {
      mbo.setValue(getMboValue().getName(), formattedValue, 2L);
      mbo.setFieldFlag(attributeName, 7L, false);
      mbo.setValue(attributeName, formattedValue, 2L);
    } 
  }
 
  /*
   * check the formatted string to ensure its within the maximum number of decimal places
   */
  public String checkTypeFormat(String attr, double doubleValue, Locale locale) throws RemoteException, MXException
  {
	  String returnValue = "";
	  int inputPrecision = 0;
	  int outputPrecision = 0;
	  MboRemote mboInstr = getMboValue().getMbo();
	  DecimalFormatSymbols sym = new DecimalFormatSymbols(locale);
	  String decimalSeparator = String.valueOf(sym.getDecimalSeparator());
	  String[] decimalNumbers = null;

	  // String.valueOf on a double always uses '.', so the split on the locale separator below
	  // only finds a fraction when the locale's separator is '.'.
	  String strDoubleVal = String.valueOf(doubleValue);
	  
	  decimalNumbers = strDoubleVal.split("[" + decimalSeparator + "]");

	  // points take their precision from the owning instrument
	  if((getMboValue().getMbo() instanceof PlusCDSPoint) || (getMboValue().getMbo() instanceof PlusCWODSPoint))
	  {
		  // For a point, mboInstr becomes its owner; an instrument owner supplies the precisions,
		  // and a work order data sheet owner supplies those of the first record in its
		  // PLUSCWODSINSTR set.
		  mboInstr = mboInstr.getOwner();
		  if((mboInstr instanceof PlusCDSInstr) || (getMboValue().getMbo() instanceof PlusCWODSInstr))
		  {
			  inputPrecision = mboInstr.getInt("INPUTPRECISION");
			  outputPrecision = mboInstr.getInt("OUTPUTPRECISION");
		  } else if(mboInstr instanceof PlusCWODS)
		  {
			  inputPrecision = mboInstr.getMboSet("PLUSCWODSINSTR").getMbo().getInt("INPUTPRECISION");
			  outputPrecision =  mboInstr.getMboSet("PLUSCWODSINSTR").getMbo().getInt("OUTPUTPRECISION");
			  
		  }
	  } 

	  // An instrument, either the record itself or a point's owner, supplies its own precisions;
	  // any other record leaves both at 0 unless set just above.
	  if((mboInstr instanceof PlusCDSInstr) || (mboInstr instanceof PlusCWODSInstr))
	  {
		  inputPrecision = mboInstr.getInt("INPUTPRECISION");
		  outputPrecision = mboInstr.getInt("OUTPUTPRECISION");
	  }
	  
	  // For a DISCRETE plan type, output values use the input precision too; plantype is read from
	  // mboInstr, which for a point is its owner.
	  if(getTranslator().toInternalString("PLUSCDSPLANTYPE",mboInstr.getString("plantype")).equals("DISCRETE")){
		  outputPrecision = inputPrecision;
	  }
	  
	  //Check values ...for input fields
	  if( (attr.equalsIgnoreCase("INPUTPRECISION")) || (attr.equalsIgnoreCase("INSTRCALRANGEFROM")) ||
		  (attr.equalsIgnoreCase("INSTRCALRANGETO")) || (attr.equalsIgnoreCase("RON1LOWERVALUE")) ||
		  (attr.equalsIgnoreCase("RON1UPPERVALUE")) || (attr.equalsIgnoreCase("INPUTVALUE")) ||
		  (attr.equalsIgnoreCase("SETPOINTVALUE")) || (attr.equalsIgnoreCase("ASFOUNDINPUT")) ||
		  (attr.equalsIgnoreCase("ASLEFTINPUT")) || (attr.equalsIgnoreCase("ASFOUNDSETPOINT")) ||
		  (attr.equalsIgnoreCase("ASLEFTSETPOINT")) || (attr.equalsIgnoreCase("RON1LOWER")) ||
		  (attr.equalsIgnoreCase("PROCESSEUFACTOR")) || (attr.equalsIgnoreCase("RON1UPPER"))
	  ) { 
		  	// Input-side attributes always go through formatDouble with inputPrecision.
		  	returnValue = formatDouble(strDoubleVal , inputPrecision);
	  } else 
		  if ( (attr.equalsIgnoreCase("TOL1LOWERVALUE")) || (attr.equalsIgnoreCase("TOL2LOWERVALUE")) ||
			   (attr.equalsIgnoreCase("TOL3LOWERVALUE")) || (attr.equalsIgnoreCase("TOL4LOWERVALUE")) ||
			   (attr.equalsIgnoreCase("TOL1UPPERVALUE")) || (attr.equalsIgnoreCase("TOL2UPPERVALUE")) ||
			   (attr.equalsIgnoreCase("TOL3UPPERVALUE")) || (attr.equalsIgnoreCase("TOL4UPPERVALUE")) ||
			   
			   (attr.equalsIgnoreCase("TOL1SUMEU")) || (attr.equalsIgnoreCase("TOL1SUMREAD")) ||
			   (attr.equalsIgnoreCase("TOL1SUMSPAN")) || (attr.equalsIgnoreCase("TOL1SUMURV")) ||
			   (attr.equalsIgnoreCase("TOL2SUMEU")) || (attr.equalsIgnoreCase("TOL2SUMREAD")) ||
			   (attr.equalsIgnoreCase("TOL2SUMSPAN")) || (attr.equalsIgnoreCase("TOL2SUMURV")) ||
			   (attr.equalsIgnoreCase("TOL3SUMEU")) || (attr.equalsIgnoreCase("TOL3SUMREAD")) ||
			   (attr.equalsIgnoreCase("TOL3SUMSPAN")) || (attr.equalsIgnoreCase("TOL3SUMURV")) ||
			   (attr.equalsIgnoreCase("TOL4SUMEU")) || (attr.equalsIgnoreCase("TOL4SUMREAD")) ||
			   (attr.equalsIgnoreCase("TOL4SUMSPAN")) || (attr.equalsIgnoreCase("TOL4SUMURV"))
		  ) {
		  	
			// Tolerance values and sums use the output precision only when the instrument's
			// outputrange is true, otherwise the input precision.
			outputPrecision = (mboInstr.getBoolean("outputrange") ? outputPrecision : inputPrecision);
			  
		  	decimalNumbers = strDoubleVal.split("[" + decimalSeparator + "]");

		  	if(decimalNumbers.length>1) {
		  		// Example, '.' locale, precision 3: 2.5 splits into "2" and "5", one digit is
		  		// fewer than three, so it is formatted; 2.12345 has five digits and is returned as
		  		// "2.12345" unchanged.
		  		if(decimalNumbers[1].length()<outputPrecision) {
					    returnValue = formatDouble(strDoubleVal , outputPrecision);
		  		} else {
		  			returnValue = strDoubleVal;
		  		}
		  	} else {
		  		// Reached when the locale separator is not '.', as in a ',' locale: the '.' from
		  		// String.valueOf is split on instead, and any fraction is always formatted.
		  		decimalNumbers = strDoubleVal.split("[.]");
		  		if(decimalNumbers.length>1) {
		  			returnValue = formatDouble(strDoubleVal , outputPrecision);
		  		}
		  	}
	  } else if ((attr.equalsIgnoreCase("INSTROUTRANGEFROM")) || (attr.equalsIgnoreCase("INSTROUTRANGETO")) ||
		        (attr.equalsIgnoreCase("OUTPUTVALUE")) || (attr.equalsIgnoreCase("ASFOUNDOUTPUT")) ||
		        (attr.equalsIgnoreCase("ASLEFTOUTPUT")) || (attr.equalsIgnoreCase("tol1lower")) ||
		        (attr.equalsIgnoreCase("tol1upper")) || (attr.equalsIgnoreCase("tol2lower")) ||
		        (attr.equalsIgnoreCase("tol2upper")) || (attr.equalsIgnoreCase("tol3lower")) ||
		        (attr.equalsIgnoreCase("tol3upper")) || (attr.equalsIgnoreCase("tol4lower")) ||
		        (attr.equalsIgnoreCase("tol4upper")) || (attr.equalsIgnoreCase("ASFOUNDTOL1LOWER")) ||
		        (attr.equalsIgnoreCase("ASFOUNDTOL2LOWER")) || (attr.equalsIgnoreCase("ASFOUNDTOL3LOWER")) ||
		        (attr.equalsIgnoreCase("ASFOUNDTOL4LOWER")) || (attr.equalsIgnoreCase("ASFOUNDTOL1UPPER")) ||
		        (attr.equalsIgnoreCase("ASFOUNDTOL2UPPER")) || (attr.equalsIgnoreCase("ASFOUNDTOL3UPPER")) ||
		        (attr.equalsIgnoreCase("ASFOUNDTOL4UPPER")) ||
		        (attr.equalsIgnoreCase("ASLEFTTOL1LOWER")) || (attr.equalsIgnoreCase("ASLEFTTOL2LOWER")) ||
		        (attr.equalsIgnoreCase("ASLEFTTOL3LOWER")) || (attr.equalsIgnoreCase("ASLEFTTOL4LOWER")) ||
		        (attr.equalsIgnoreCase("ASLEFTTOL1UPPER")) || (attr.equalsIgnoreCase("ASLEFTTOL2UPPER")) ||
		        (attr.equalsIgnoreCase("ASLEFTTOL3UPPER")) || (attr.equalsIgnoreCase("ASLEFTTOL4UPPER"))
	  ) {
		  // Output-side attributes always use outputPrecision; an attribute in none of the three
		  // lists gives "", which action then writes to both fields.
		  returnValue = formatDouble(strDoubleVal , outputPrecision);
	  }
	  return returnValue;
  }

}
