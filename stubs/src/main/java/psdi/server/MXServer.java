/* Stand-in for the host's psdi.server.MXServer: the host can't be had, so this plain version lets the add-on run on an embedded H2 database. */
package psdi.server;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.Translate;
import psdi.security.UserInfo;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXSystemException;

/**
 * The one server: the database, the data dictionary, settings and security.
 */
public class MXServer
{
	private static MXServer server;
	private static int databases;
	private static final BulletinBoard bulletinBoard = new BulletinBoard();

	private final Connection connection;
	private final Map<String, String> classes = new HashMap<String, String>();
	private final Map<String, String[]> relationships = new HashMap<String, String[]>();
	private final Map<String, Map<String, String>> fieldClasses = new HashMap<String, Map<String, String>>();
	private final Map<String, List<String>> autoKeys = new HashMap<String, List<String>>();
	private final Map<String, Map<String, Integer>> columns = new HashMap<String, Map<String, Integer>>();
	private final Map<String, Integer> lastKeys = new HashMap<String, Integer>();
	private final Translate translator;
	private final MboServer mboServer = new MboServer(this);

	private MXServer(Connection connection) throws MXException
	{
		this.connection = connection;
		List<String[]> synonyms = new ArrayList<String[]>();
		for (Map<String, Object> r : query("select * from MAXOBJECT", new ArrayList<Object>()))
			classes.put(text(r.get("OBJECTNAME")), (String) r.get("CLASSNAME"));
		for (Map<String, Object> r : query("select * from MAXRELATIONSHIP", new ArrayList<Object>()))
			relationships.put(text(r.get("PARENT")) + "." + text(r.get("NAME")),
					new String[] {text(r.get("CHILD")), text(r.get("WHERECLAUSE"))});
		for (Map<String, Object> r : query("select * from MAXATTRIBUTE", new ArrayList<Object>()))
		{
			String object = text(r.get("OBJECTNAME"));
			String attr = text(r.get("ATTRIBUTENAME"));
			if (r.get("CLASSNAME") != null)
				fieldClasses.computeIfAbsent(object, k -> new LinkedHashMap<String, String>()).put(attr, (String) r.get("CLASSNAME"));
			if ("1".equals(text(r.get("AUTOKEY"))))
				autoKeys.computeIfAbsent(object, k -> new ArrayList<String>()).add(attr);
		}
		for (Map<String, Object> r : query("select * from SYNONYMDOMAIN", new ArrayList<Object>()))
			synonyms.add(new String[] {text(r.get("DOMAINID")), text(r.get("VALUE")), text(r.get("MAXVALUE")), text(r.get("DEFAULTS"))});
		translator = new Translate(synonyms);
	}

	/**
	 * Starts the server on a fresh in-memory database holding the host's and the add-on's schema
	 * and dictionary.
	 */
	public static synchronized MXServer start() throws MXException
	{
		try
		{
			Connection c = DriverManager.getConnection("jdbc:h2:mem:plusc" + (++databases) + ";DB_CLOSE_DELAY=-1");
			try (Statement s = c.createStatement())
			{
				s.execute("RUNSCRIPT FROM 'classpath:/host-schema.sql'");
				s.execute("RUNSCRIPT FROM 'classpath:/plusc-schema.sql'");
			}
			server = new MXServer(c);
			return server;
		}
		catch (SQLException e)
		{
			throw new MXSystemException("system", "sql", e);
		}
	}

	public static MXServer getMXServer()
	{
		return server;
	}

	public static BulletinBoard getBulletinBoard()
	{
		return bulletinBoard;
	}

	public Date getDate()
	{
		return new Date();
	}

	/**
	 * Opens a set of an object as a host screen would, for no application.
	 */
	public MboSetRemote getMboSet(String object, UserInfo user) throws MXException, RemoteException
	{
		return getMboSet(object, user, null);
	}

	/**
	 * Opens a set of an object for an application (null: none).
	 */
	public MboSetRemote getMboSet(String object, UserInfo user, String app) throws MXException, RemoteException
	{
		return openSet(object.toUpperCase(), user, app, null, null, null, false);
	}

	/**
	 * Runs a statement on the database, for the start and the tests to put host data in.
	 */
	public void executeSql(String sql, Object... params) throws MXException
	{
		try (PreparedStatement ps = connection.prepareStatement(sql))
		{
			for (int i = 0; i < params.length; i++)
				ps.setObject(i + 1, params[i]);
			ps.execute();
		}
		catch (SQLException e)
		{
			throw new MXSystemException("system", "sql", e);
		}
	}

	/**
	 * The object the records see as their MboServerInterface and AppService.
	 */
	public MboServer getMboServer()
	{
		return mboServer;
	}

	// ---- for the stand-in's records and sets

	public Translate getTranslator()
	{
		return translator;
	}

	public Connection getConnection()
	{
		return connection;
	}

	/**
	 * Makes a set of an object: the dictionary's class is a set class, or a record class that a
	 * plain set makes.
	 */
	public MboSet openSet(String object, UserInfo user, String app, Mbo owner, String relationName, String where, boolean adHoc)
			throws MXException, RemoteException
	{
		String className = classes.get(object.toUpperCase());
		try
		{
			Class<?> c = className == null ? null : Class.forName(className);
			MboSet set;
			if (c != null && MboSet.class.isAssignableFrom(c))
			{
				set = (MboSet) c.getConstructor(MboServerInterface.class).newInstance(mboServer);
				c = null;
			}
			else
				set = new MboSet(mboServer);
			set.setup(object.toUpperCase(), user, app, owner, relationName, where, adHoc, c);
			return set;
		}
		catch (ReflectiveOperationException e)
		{
			throw new RuntimeException("cannot make the set of " + object, e);
		}
	}

	/**
	 * Opens the dictionary's relationship of the owner's object.
	 */
	public MboSet openRelationship(Mbo owner, String name) throws MXException, RemoteException
	{
		String[] r = relationships.get(owner.getName() + "." + name.toUpperCase());
		if (r == null)
			throw new MXApplicationException("system", "norelationship", new Object[] {owner.getName(), name});
		return openSet(r[0], owner.getUserInfo(), owner.getThisMboSet().getApp(), owner, name.toUpperCase(), r[1], false);
	}

	public Map<String, String> getFieldClasses(String object)
	{
		Map<String, String> m = fieldClasses.get(object);
		return m == null ? new HashMap<String, String>() : m;
	}

	public List<String> getAutoKeys(String object)
	{
		List<String> l = autoKeys.get(object);
		return l == null ? new ArrayList<String>() : l;
	}

	/**
	 * The next free number for an autokey attribute.
	 */
	public synchronized String nextAutoKey(String object, String attr) throws MXException
	{
		String key = object + "." + attr;
		int n = lastKeys.containsKey(key) ? lastKeys.get(key) : 1000;
		List<Object> params = new ArrayList<Object>();
		do
		{
			n++;
			params.clear();
			params.add(String.valueOf(n));
		}
		while (!query("select 1 from " + object + " where " + attr + " = ?", params).isEmpty());
		lastKeys.put(key, n);
		return String.valueOf(n);
	}

	/**
	 * The columns of an object's table and their SQL types; empty when it has no table.
	 */
	public synchronized Map<String, Integer> getColumns(String object)
	{
		Map<String, Integer> m = columns.get(object);
		if (m == null)
		{
			m = new LinkedHashMap<String, Integer>();
			try
			{
				DatabaseMetaData md = connection.getMetaData();
				try (ResultSet rs = md.getColumns(null, "PUBLIC", object.toUpperCase(), null))
				{
					while (rs.next())
						m.put(rs.getString("COLUMN_NAME"), rs.getInt("DATA_TYPE"));
				}
			}
			catch (SQLException e)
			{
				throw new RuntimeException(e);
			}
			columns.put(object, m);
		}
		return m;
	}

	/**
	 * A record's value as its column takes it: "" is null, dates are timestamps, yes/no is 0 or 1.
	 */
	public Object toColumnValue(Object value, int sqlType)
	{
		if (value == null || "".equals(value))
			return null;
		if (value instanceof Date)
			return new Timestamp(((Date) value).getTime());
		String s = value.toString();
		if (sqlType == Types.SMALLINT || sqlType == Types.BOOLEAN)
			return s.equals("1") || s.equalsIgnoreCase("Y") || s.equalsIgnoreCase("true") ? 1 : 0;
		if (sqlType == Types.INTEGER || sqlType == Types.BIGINT)
			return (long) Double.parseDouble(s.replace(',', '.'));
		return s;
	}

	/**
	 * Rows as maps by upper-case column name; timestamps come back as dates, other values as text
	 * (numbers of aggregates stay numbers).
	 */
	public List<Map<String, Object>> query(String sql, List<Object> params) throws MXException
	{
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		try (PreparedStatement ps = connection.prepareStatement(sql))
		{
			for (int i = 0; i < params.size(); i++)
			{
				if (params.get(i) == null)
					ps.setNull(i + 1, Types.VARCHAR);
				else
					ps.setObject(i + 1, toColumnValue(params.get(i), Types.VARCHAR));
			}
			try (ResultSet rs = ps.executeQuery())
			{
				ResultSetMetaData md = rs.getMetaData();
				while (rs.next())
				{
					Map<String, Object> row = new LinkedHashMap<String, Object>();
					for (int i = 1; i <= md.getColumnCount(); i++)
					{
						Object v = rs.getObject(i);
						if (v instanceof Timestamp)
							v = new Date(((Timestamp) v).getTime());
						else if (v != null && md.getColumnType(i) != Types.BIGINT)
							v = v.toString();
						row.put(md.getColumnLabel(i).toUpperCase(), v);
					}
					result.add(row);
				}
			}
		}
		catch (SQLException e)
		{
			throw new MXSystemException("system", "sql", e);
		}
		return result;
	}

	private static String text(Object o)
	{
		return o == null ? "" : o.toString();
	}
}
