/* Stand-in for the host's psdi.security.UserInfo: the host can't be had, so this plain version lets the add-on run. */
package psdi.security;

import java.util.Locale;

/**
 * The signed-in user: name, locale and language code, made by the host's start.
 */
public class UserInfo
{
	private final String userName;
	private final Locale locale;
	private final String langCode;

	public UserInfo(String userName, Locale locale, String langCode)
	{
		this.userName = userName;
		this.locale = locale;
		this.langCode = langCode;
	}

	public String getUserName()
	{
		return userName;
	}

	public String getLangCode()
	{
		return langCode;
	}

	public Locale getLocale()
	{
		return locale;
	}
}
