package psdi.plusc.app.pluscds.pluscmobilecommon;

/**
 * Transfer object of a work order data sheet (PLUSCWODS).
 */
public class PlusCWODSTO extends PlusCTO {

	/**
	 * The work order data sheet's own fields, added to the data sheet's.
	 */
	static final String[] WO_ATTRIBUTES = {
		"WONUM", "ASFOUNDCALSTATUS", "ASLEFTCALSTATUS", "ASFOUNDCOMMENTS", "ASLEFTCOMMENTS",
		"TEMPERATURE", "TEMPERATUREEU", "HUMIDITY", "HUMIDITYEU", "BAROPRESSURE", "BAROPRESSUREEU",
		"NOADJMADE"};

	public PlusCWODSTO() {
		// Carries every data sheet field plus these; createTO reads each one from the record, so
		// the record must have them all.
		super(join(PlusCDSTO.ATTRIBUTES, WO_ATTRIBUTES));
	}
}
