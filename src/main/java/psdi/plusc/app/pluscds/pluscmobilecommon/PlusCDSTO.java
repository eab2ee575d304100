package psdi.plusc.app.pluscds.pluscmobilecommon;

/**
 * Transfer object of a data sheet (PLUSDSPLAN).
 */
public class PlusCDSTO extends PlusCTO {

	/**
	 * The data sheet fields the add-on's classes use.
	 */
	static final String[] ATTRIBUTES = {
		"DSPLANNUM", "REVISIONNUM", "DESCRIPTION", "STATUS", "STATUSDATE", "SITEID", "ORGID",
		"VIEWASLOOP", "HISTORYFLAG", "CHANGEBY", "CHANGEDATE"};

	/**
	 * Instances share the static ATTRIBUTES array; getAttributeNames returns it as is.
	 */
	public PlusCDSTO() {
		super(ATTRIBUTES);
	}
}
