/* Stand-in for the host's psdi.util.MXApplicationWarningException: the host can't be had, so this plain version lets the add-on run. */
package psdi.util;

public class MXApplicationWarningException extends MXApplicationException
{
	public MXApplicationWarningException(String group, String key)
	{
		super(group, key);
	}
}
