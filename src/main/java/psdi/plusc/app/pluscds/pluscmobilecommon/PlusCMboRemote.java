package psdi.plusc.app.pluscds.pluscmobilecommon;

import java.rmi.RemoteException;
import java.util.Locale;
import java.util.Set;

import psdi.util.MXException;

/**
 * A transfer object (TO): a record's values as text by attribute name, so the calculation can run
 * without the record. Attribute names are compared without regard to case.
 */
public interface PlusCMboRemote {

	/**
	 * True when the attribute holds no value or an empty text.
	 */
	public boolean isNull(String attributeName) throws MXException;

	/**
	 * The attribute's value as text; "" when it holds none.
	 */
	public String getString(String attributeName) throws MXException;

	/**
	 * Sets the attribute's text. With markChanged true the attribute joins the changed fields that
	 * are written back to the record; false changes the value only.
	 */
	public void setValue(String attributeName, String value, boolean markChanged) throws MXException;

	/**
	 * The user's locale; numbers in this TO are read and written in it.
	 */
	public void setLocale(Locale locale) throws MXException, RemoteException;

	/**
	 * The name of the field that started the update.
	 */
	public void setFieldName(String fieldName) throws MXException, RemoteException;

	/**
	 * Forgets which fields were changed, once they have been written back.
	 */
	public void clearAllChangedFieldsSets() throws MXException, RemoteException;

	/**
	 * The owners' TOs, attached by the caller as it walks up the record's owners.
	 */
	public void setPlusCDSInstTO(PlusCDSInstrTO plusCDSInstrTO) throws MXException, RemoteException;

	/**
	 * Attaches the data sheet TO; this interface offers no getter for it, and PlusCDSCalculation
	 * does not use it.
	 */
	public void setPlusCDSTO(PlusCDSTO plusCDSTO) throws MXException, RemoteException;

	/**
	 * Attaches a point TO; no getter for it is offered here.
	 */
	public void setPlusCDSPointTO(PlusCDSPointTO plusCDSPointTO) throws MXException, RemoteException;

	/**
	 * Attaches a work order point TO; no getter for it is offered here.
	 */
	public void setPlusCWODSPointTO(PlusCWODSPointTO plusCWODSPointTO) throws MXException, RemoteException;

	/**
	 * Read by PlusCDSCalculation only when no data sheet instrument TO is attached, as that one is
	 * preferred.
	 */
	public void setPlusCWODSInstrTO(PlusCWODSInstrTO plusCWODSInstrTO) throws MXException, RemoteException;

	/**
	 * Attaches the work order data sheet TO; no getter for it is offered here.
	 */
	public void setPlusCWODSTO(PlusCWODSTO plusCWODSTO) throws MXException, RemoteException;

	/**
	 * Needed by PlusCDSCalculation: it reads and writes numbers in the user's locale.
	 */
	public Locale getLocale();

	/**
	 * Needed by PlusCDSCalculation: doUpdateOutputValue hands the starting field on to
	 * doUpdateTolValues.
	 */
	public String getFieldName();

	/**
	 * Needed by PlusCDSCalculation: a point's instrument on a data sheet (null when none attached).
	 */
	public PlusCDSInstrTO getPlusCDSInstTO();

	/**
	 * Needed by PlusCDSCalculation: a point's instrument on a work order (null when none attached).
	 */
	public PlusCWODSInstrTO getPlusCWODSInstrTO();

	/**
	 * Needed by PlusCToolKitTOServer.createTO: the attribute names this TO carries, to fill from the
	 * record.
	 */
	public String[] getAttributeNames();

	/**
	 * Needed by PlusCToolKitTOServer.setMboValues: the names (upper case, in the order first
	 * changed) that setValue(name, value, true) changed since the last clearAllChangedFieldsSets.
	 */
	public Set<String> getChangedFields();
}
