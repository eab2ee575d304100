/* Stand-in for the host's psdi.util.MXException: the host can't be had, so this plain version lets the add-on run. */
package psdi.util;

/**
 * A host error with a message group, a key and parameters; the message shows all three.
 */
public class MXException extends Exception
{
	private final String key;

	public MXException(String group, String key, Object[] params)
	{
		super(group + "#" + key + (params == null ? "" : java.util.Arrays.toString(params)));
		this.key = key;
	}

	public String getErrorKey()
	{
		return key;
	}
}
