/* Stand-in for the host's psdi.util.MXAccessException: the host can't be had, so this plain version lets the add-on run. */
package psdi.util;

public class MXAccessException extends MXException
{
	public MXAccessException(String group, String key)
	{
		super(group, key, null);
	}
}
