package psdi.plusc.app.pluscds.pluscmobilecommon;

/**
 * Transfer object of a work order instrument (PLUSCWODSINSTR).
 */
public class PlusCWODSInstrTO extends PlusCTO {

	/**
	 * The work order instrument's own field, added to the data sheet instrument's.
	 */
	static final String[] WO_ATTRIBUTES = {"WONUM"};

	public PlusCWODSInstrTO() {
		// Carries the data sheet instrument's fields plus WONUM; createTO reads each of them from
		// the record.
		super(join(PlusCDSInstrTO.ATTRIBUTES, WO_ATTRIBUTES));
	}
}
