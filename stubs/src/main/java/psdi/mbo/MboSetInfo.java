/* Stand-in for the host's psdi.mbo.MboSetInfo: the host can't be had, so this plain version lets the add-on run. */
package psdi.mbo;

import java.util.Set;

/**
 * What the dictionary says of one object: its attributes, the table's columns and those the
 * dictionary gives a field class.
 */
public class MboSetInfo
{
	private final Set<String> attributes;

	public MboSetInfo(Set<String> attributes)
	{
		this.attributes = attributes;
	}

	/**
	 * The attribute's information, or null when the object has no such attribute.
	 */
	public MboValueInfo getMboValueInfo(String attr)
	{
		return attributes.contains(attr.toUpperCase()) ? new MboValueInfo(attr.toUpperCase()) : null;
	}
}
