package psdi.plusc.app.pluscds.pluscmobilecommon;

/**
 * Transfer object of a data sheet point (PLUSCDSPOINT).
 */
public class PlusCDSPointTO extends PlusCTO {

	/**
	 * The point's keys, its nominal values and the limits calculated for it.
	 */
	static final String[] ATTRIBUTES = {
		"DSPLANNUM", "REVISIONNUM", "SITEID", "ORGID", "INSTRSEQ",
		"INPUTVALUE", "OUTPUTVALUE", "SETPOINTVALUE", "INPUTPERCENT", "RON1LOWER", "RON1UPPER",
		"TOL1LOWER", "TOL1UPPER", "TOL2LOWER", "TOL2UPPER",
		"TOL3LOWER", "TOL3UPPER", "TOL4LOWER", "TOL4UPPER"};

	/**
	 * Every instance shares the static ATTRIBUTES array, which getAttributeNames returns as is.
	 */
	public PlusCDSPointTO() {
		super(ATTRIBUTES);
	}
}
