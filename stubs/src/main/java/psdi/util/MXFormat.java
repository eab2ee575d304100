/* Stand-in for the host's psdi.util.MXFormat: the host can't be had, so this plain version lets the add-on run. */
package psdi.util;

import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Locale;

public class MXFormat
{
	/**
	 * Reads a number written in the locale's form; "" is 0.
	 */
	public static double stringToDouble(String text, Locale locale) throws MXApplicationException
	{
		if (text == null || text.trim().equals(""))
			return 0.0;
		String s = text.trim();
		NumberFormat format = NumberFormat.getInstance(locale);
		format.setGroupingUsed(false);
		ParsePosition pos = new ParsePosition(0);
		Number n = format.parse(s, pos);
		if (n == null || pos.getIndex() != s.length())
			throw new MXApplicationException("system", "invalidnumber", new Object[] {text});
		return n.doubleValue();
	}
}
