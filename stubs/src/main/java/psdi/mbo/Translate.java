/* Stand-in for the host's psdi.mbo.Translate: the host can't be had, so this plain version lets the add-on run. */
package psdi.mbo;

import java.util.ArrayList;
import java.util.List;

import psdi.util.MXException;

/**
 * Value lists (SYNONYMDOMAIN): each value of a list stands for an internal value.
 */
public class Translate
{
	/** {list, value, internal value, default flag} */
	private final List<String[]> synonyms;

	public Translate(List<String[]> synonyms)
	{
		this.synonyms = synonyms;
	}

	/**
	 * The internal value of a value of the list; "" for an empty value; null for a value not in it.
	 */
	public String toInternalString(String list, String value) throws MXException
	{
		if (value == null || value.equals(""))
			return "";
		for (String[] s : synonyms)
		{
			if (s[0].equalsIgnoreCase(list) && s[1].equals(value))
				return s[2];
		}
		return null;
	}

	/**
	 * The values standing for an internal value, as a quoted SQL list such as 'APPR'.
	 */
	public String toExternalList(String list, String internal)
	{
		List<String> quoted = new ArrayList<String>();
		for (String value : values(list, internal))
			quoted.add("'" + value.replace("'", "''") + "'");
		return quoted.isEmpty() ? "''" : String.join(",", quoted);
	}

	public String toExternalDefaultValue(String list, String internal)
	{
		for (String[] s : synonyms)
		{
			if (s[0].equalsIgnoreCase(list) && s[2].equals(internal) && "1".equals(s[3]))
				return s[1];
		}
		List<String> values = values(list, internal);
		return values.isEmpty() ? null : values.get(0);
	}

	public String toExternalDefaultValue(String list, String internal, MboRemote mbo)
	{
		return toExternalDefaultValue(list, internal);
	}

	private List<String> values(String list, String internal)
	{
		List<String> values = new ArrayList<String>();
		for (String[] s : synonyms)
		{
			if (s[0].equalsIgnoreCase(list) && s[2].equals(internal))
				values.add(s[1]);
		}
		return values;
	}
}
