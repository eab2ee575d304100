package psdi.plusc.app.pluscds.pluscmobilecommon;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The one implementation the six transfer objects share; each of them only names the attributes it
 * carries. Values are kept as text under the upper-case attribute name.
 */
public abstract class PlusCTO implements PlusCMboRemote {

	/**
	 * Shared by reference with the subclass's static list; getAttributeNames hands out this same
	 * array.
	 */
	private final String[] attributeNames;
	private final Map<String, String> values = new HashMap<String, String>();
	/**
	 * Insertion order keeps the order in which fields were first changed; marking one again does
	 * not move it.
	 */
	private final Set<String> changedFields = new LinkedHashSet<String>();
	/**
	 * Null until setLocale is called.
	 */
	private Locale locale;
	private String fieldName;

	/**
	 * Only the two instrument TOs have getters; the other four are only stored.
	 */
	private PlusCDSTO plusCDSTO;
	private PlusCDSInstrTO plusCDSInstrTO;
	private PlusCDSPointTO plusCDSPointTO;
	private PlusCWODSTO plusCWODSTO;
	private PlusCWODSInstrTO plusCWODSInstrTO;
	private PlusCWODSPointTO plusCWODSPointTO;

	protected PlusCTO(String[] attributeNames) {
		this.attributeNames = attributeNames;
	}

	/**
	 * The work order TOs carry their data sheet twin's attributes plus their own.
	 */
	protected static String[] join(String[] first, String[] second) {
		// Duplicates are kept. Example: 5 and 3 names give 8, the first array's names first.
		String[] all = new String[first.length + second.length];
		System.arraycopy(first, 0, all, 0, first.length);
		System.arraycopy(second, 0, all, first.length, second.length);
		return all;
	}

	public boolean isNull(String attributeName) {
		// An attribute never set and one set to "" or null are alike.
		return getString(attributeName).equals("");
	}

	public String getString(String attributeName) {
		// Looked up by upper-case name, so "inputValue" and "INPUTVALUE" are one attribute.
		String value = values.get(attributeName.toUpperCase());
		return value == null ? "" : value;
	}

	/**
	 * A null value is kept as "" (a translation may give null for a value not in its list).
	 */
	public void setValue(String attributeName, String value, boolean markChanged) {
		String name = attributeName.toUpperCase();
		// Without markChanged the value still changes; only the changed-field record is skipped.
		values.put(name, value == null ? "" : value);
		if (markChanged)
			changedFields.add(name);
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	public Locale getLocale() {
		return locale;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void clearAllChangedFieldsSets() {
		changedFields.clear();
	}

	public String[] getAttributeNames() {
		return attributeNames;
	}

	public Set<String> getChangedFields() {
		// The live set, not a copy: clearAllChangedFieldsSets empties what a caller holds.
		return changedFields;
	}

	public void setPlusCDSTO(PlusCDSTO plusCDSTO) {
		this.plusCDSTO = plusCDSTO;
	}

	public void setPlusCDSInstTO(PlusCDSInstrTO plusCDSInstrTO) {
		this.plusCDSInstrTO = plusCDSInstrTO;
	}

	public PlusCDSInstrTO getPlusCDSInstTO() {
		return plusCDSInstrTO;
	}

	public void setPlusCDSPointTO(PlusCDSPointTO plusCDSPointTO) {
		this.plusCDSPointTO = plusCDSPointTO;
	}

	public void setPlusCWODSTO(PlusCWODSTO plusCWODSTO) {
		this.plusCWODSTO = plusCWODSTO;
	}

	public void setPlusCWODSInstrTO(PlusCWODSInstrTO plusCWODSInstrTO) {
		this.plusCWODSInstrTO = plusCWODSInstrTO;
	}

	public PlusCWODSInstrTO getPlusCWODSInstrTO() {
		return plusCWODSInstrTO;
	}

	public void setPlusCWODSPointTO(PlusCWODSPointTO plusCWODSPointTO) {
		this.plusCWODSPointTO = plusCWODSPointTO;
	}
}
