/* Stand-in for the host's psdi.mbo.MboValueData: the host can't be had, so this plain version lets the add-on run. */
package psdi.mbo;

/**
 * A snapshot of one field as a screen sees it: its text and whether it can be edited.
 */
public class MboValueData
{
	private final String data;
	private final boolean readOnly;

	public MboValueData(String data, boolean readOnly)
	{
		this.data = data;
		this.readOnly = readOnly;
	}

	public String getData()
	{
		return data;
	}

	public boolean isReadOnly()
	{
		return readOnly;
	}
}
