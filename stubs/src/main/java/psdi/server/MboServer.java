/* Stand-in for the host's business-object service: the host can't be had, so this plain version lets the add-on run. */
package psdi.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import psdi.mbo.MaxVars;
import psdi.mbo.MboServerInterface;
import psdi.security.ProfileRemote;
import psdi.security.UserInfo;
import psdi.util.MXException;

/**
 * What the records see of the server: settings, the user's rights, and the server itself.
 */
public class MboServer implements MboServerInterface, AppService
{
	private final MXServer server;

	MboServer(MXServer server)
	{
		this.server = server;
	}

	public MXServer getMXServer()
	{
		return server;
	}

	/**
	 * The MAXVARS settings: the organization's row, else the row for all; a missing one is false/0.
	 */
	public MaxVars getMaxVar()
	{
		return new MaxVars()
		{
			public boolean getBoolean(String varName, String orgid) throws MXException
			{
				String v = maxVar(varName, orgid);
				return v.equals("1") || v.equalsIgnoreCase("Y") || v.equalsIgnoreCase("true");
			}

			public int getInt(String varName, String orgid) throws MXException
			{
				String v = maxVar(varName, orgid);
				return v.equals("") ? 0 : Integer.parseInt(v);
			}
		};
	}

	private String maxVar(String varName, String orgid) throws MXException
	{
		List<Object> params = new ArrayList<Object>();
		params.add(varName.toUpperCase());
		params.add(orgid);
		List<Map<String, Object>> r = server.query("select VARVALUE from MAXVARS where VARNAME = ? and (ORGID = ? or ORGID is null)"
				+ " order by ORGID nulls last", params);
		return r.isEmpty() || r.get(0).get("VARVALUE") == null ? "" : r.get(0).get("VARVALUE").toString();
	}

	/**
	 * The user's rights: an application option is granted by a row of APPLICATIONAUTH.
	 */
	public ProfileRemote getProfile(final UserInfo user)
	{
		return new ProfileRemote()
		{
			public boolean getAppOptionAuth(String app, String option, String orgid) throws MXException
			{
				List<Object> params = new ArrayList<Object>();
				params.add(app.toUpperCase());
				params.add(option.toUpperCase());
				params.add(user.getUserName());
				return !server.query("select 1 from APPLICATIONAUTH where APP = ? and OPTIONNAME = ? and USERID = ?", params).isEmpty();
			}
		};
	}
}
