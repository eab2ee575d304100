/* Stand-in for the host's psdi.mbo.MboValueInfo: the host can't be had, so this plain version lets the add-on run. */
package psdi.mbo;

/**
 * What the dictionary says of one attribute; here only its name.
 */
public class MboValueInfo
{
	private final String name;

	public MboValueInfo(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}
}
