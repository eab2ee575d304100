/* Stand-in for the host's psdi.mbo.MaxType: the host can't be had, so this plain version lets the add-on run. */
package psdi.mbo;

/**
 * One value of a field, current or previous.
 */
public class MaxType
{
	private final String text;

	MaxType(String text)
	{
		this.text = text;
	}

	public boolean isNull()
	{
		return text == null || text.equals("");
	}

	public String asString()
	{
		return text == null ? "" : text;
	}

	public String toString()
	{
		return asString();
	}
}
