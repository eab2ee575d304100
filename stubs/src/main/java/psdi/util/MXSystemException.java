/* Stand-in for the host's psdi.util.MXSystemException: the host can't be had, so this plain version lets the add-on run. */
package psdi.util;

/**
 * A failure of the system underneath, such as the database refusing a save.
 */
public class MXSystemException extends MXException
{
	public MXSystemException(String group, String key, Throwable cause)
	{
		super(group, key, new Object[] {String.valueOf(cause)});
		initCause(cause);
	}
}
