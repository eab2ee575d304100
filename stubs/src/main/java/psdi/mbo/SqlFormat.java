/* Stand-in for the host's psdi.mbo.SqlFormat: the host can't be had, so this plain version lets the add-on run. */
package psdi.mbo;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

import psdi.util.MXException;

/**
 * Fills a where clause: :1, :2 ... with the literals set, :attr with the record's values, each as a
 * quoted SQL literal.
 */
public class SqlFormat
{
	private final MboRemote mbo;
	private final String sql;
	private final Map<Integer, String> literals = new HashMap<Integer, String>();

	public SqlFormat(MboRemote mbo, String sql)
	{
		this.mbo = mbo;
		this.sql = sql;
	}

	public void setInt(int index, int value)
	{
		literals.put(index, String.valueOf(value));
	}

	/**
	 * Object and attribute are ignored and the value always quoted; the host formats it by the
	 * attribute's type.
	 */
	public void setObject(int index, String object, String attr, String value)
	{
		literals.put(index, quote(value));
	}

	public String format() throws MXException, RemoteException
	{
		return replaceNames(sql, name -> Character.isDigit(name.charAt(0)) ? literals.get(Integer.valueOf(name)) : quote(mbo.getString(name)));
	}

	/**
	 * What a :name of a clause stands for.
	 */
	interface Names
	{
		String replace(String name) throws MXException, RemoteException;
	}

	/**
	 * Replaces each :name outside quoted literals with what names gives for it.
	 */
	static String replaceNames(String sql, Names names) throws MXException, RemoteException
	{
		StringBuilder sb = new StringBuilder();
		boolean quoted = false;
		for (int i = 0; i < sql.length(); i++)
		{
			char c = sql.charAt(i);
			if (c == '\'')
				quoted = !quoted;
			int end = i + 1;
			while (!quoted && c == ':' && end < sql.length() && (Character.isLetterOrDigit(sql.charAt(end)) || sql.charAt(end) == '_'))
				end++;
			if (end > i + 1)
			{
				sb.append(names.replace(sql.substring(i + 1, end)));
				i = end - 1;
			}
			else
				sb.append(c);
		}
		return sb.toString();
	}

	private static String quote(String value)
	{
		return "'" + (value == null ? "" : value.replace("'", "''")) + "'";
	}
}
