/* Stand-in for the host's psdi.util.MXApplicationException: the host can't be had, so this plain version lets the add-on run. */
package psdi.util;

public class MXApplicationException extends MXException
{
	public MXApplicationException(String group, String key)
	{
		super(group, key, null);
	}

	public MXApplicationException(String group, String key, Object[] params)
	{
		super(group, key, params);
	}
}
