/* Stand-in for the host's psdi.mbo.MboSet: the host can't be had, so this plain version lets the add-on run. */
package psdi.mbo;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.server.MboServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXSystemException;

/**
 * A set of records of one object, loaded from its table at first access through its relationship
 * or ad-hoc clause, the clause from setWhere and each setQbe; saved in one transaction together
 * with every set opened from its rows.
 */
public class MboSet implements MboSetRemote
{
	private static final Pattern JOIN = Pattern.compile("(\\w+)\\s*=\\s*(:\\w+|'[^']*')");

	private final MboServerInterface server;
	private String name;
	private UserInfo user;
	private String app;
	private Mbo owner;
	private String relationName;
	private String relationWhere = "";
	private boolean adHoc;
	private Class<?> recordClass;
	private String where = "";
	private final Map<String, String> qbe = new LinkedHashMap<String, String>();
	private List<Mbo> rows;
	private int current;
	private boolean readOnly;
	private boolean autoKey = true;
	private final List<MXException> warnings = new ArrayList<MXException>();

	public MboSet(MboServerInterface ms) throws MXException, RemoteException
	{
		server = ms;
	}

	/**
	 * Called by the server right after it made the set.
	 */
	public void setup(String name, UserInfo user, String app, Mbo owner, String relationName, String relationWhere,
			boolean adHoc, Class<?> recordClass)
	{
		this.name = name;
		this.user = user;
		this.app = app;
		this.owner = owner;
		this.relationName = relationName;
		this.relationWhere = relationWhere == null ? "" : relationWhere;
		this.adHoc = adHoc;
		this.recordClass = recordClass;
	}

	/**
	 * Makes a record of this set's object: the dictionary's record class, else a plain record.
	 */
	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
	{
		if (recordClass == null)
			return new Mbo(ms);
		try
		{
			return (Mbo) recordClass.getConstructor(MboSet.class).newInstance(ms);
		}
		catch (ReflectiveOperationException e)
		{
			throw new RuntimeException("cannot make " + recordClass.getName(), e);
		}
	}

	// ---- reading

	private List<Mbo> rows() throws MXException, RemoteException
	{
		if (rows == null)
		{
			rows = new ArrayList<Mbo>();
			current = 0;
			if (getServer().getColumns(name).isEmpty())
				return rows;
			List<Object> params = new ArrayList<Object>();
			String sql = "select * from " + name + whereClause(params);
			// Every matching row is read and made into a record here at first access, with its
			// field classes and init() run for all of them, while the host's MboSet fetches
			// records from its cursor as they are reached.
			for (Map<String, Object> data : getServer().query(sql, params))
				rows.add(makeRecord(data));
		}
		return rows;
	}

	private String whereClause(List<Object> params) throws MXException, RemoteException
	{
		StringBuilder sb = new StringBuilder(" where 1=1");
		for (String clause : new String[] {relationWhere, where})
		{
			if (clause != null && !clause.trim().equals(""))
				sb.append(" and (").append(bind(clause, params)).append(")");
		}
		for (Map.Entry<String, String> e : qbe.entrySet())
		{
			// Each QBE value is matched here by plain equality, while the host's setQbe reads
			// query-by-example syntax, where a leading operator such as = or > is honored and text
			// matches in part by default.
			sb.append(" and ").append(e.getKey()).append(" = ?");
			params.add(e.getValue());
		}
		return sb.toString();
	}

	/**
	 * Turns each :attr outside quotes into a JDBC parameter bound from the owner's value.
	 */
	private String bind(String clause, final List<Object> params) throws MXException, RemoteException
	{
		return SqlFormat.replaceNames(clause, name -> {
			Object v = owner == null ? null : owner.getMboValue(name).getRaw();
			params.add(v == null || "".equals(v) ? null : v);
			return "?";
		});
	}

	private Mbo makeRecord(Map<String, Object> data) throws MXException, RemoteException
	{
		Mbo m = getMboInstance(this);
		for (Map.Entry<String, Object> e : data.entrySet())
			m.getMboValue(e.getKey()).load(e.getValue());
		initRecord(m);
		return m;
	}

	/**
	 * Field classes are made and initialised, then the record's init(), then each initValue().
	 */
	private void initRecord(Mbo m) throws MXException, RemoteException
	{
		List<MboValueAdapter> adapters = new ArrayList<MboValueAdapter>();
		for (Map.Entry<String, String> e : getServer().getFieldClasses(name).entrySet())
		{
			MboValue mv = m.getMboValue(e.getKey());
			try
			{
				MboValueAdapter a = (MboValueAdapter) Class.forName(e.getValue()).getConstructor(MboValue.class).newInstance(mv);
				mv.setAdapter(a);
				adapters.add(a);
			}
			catch (java.lang.reflect.InvocationTargetException ite)
			{
				if (ite.getCause() instanceof MXException)
					throw (MXException) ite.getCause();
				throw new RuntimeException(ite.getCause());
			}
			catch (ReflectiveOperationException roe)
			{
				throw new RuntimeException("cannot make field class " + e.getValue(), roe);
			}
		}
		for (MboValueAdapter a : adapters)
			a.init();
		m.init();
		for (MboValueAdapter a : adapters)
			a.initValue();
	}

	public MboRemote getMbo() throws MXException, RemoteException
	{
		List<Mbo> r = rows();
		return current >= 0 && current < r.size() ? r.get(current) : null;
	}

	public MboRemote getMbo(int index) throws MXException, RemoteException
	{
		List<Mbo> r = rows();
		if (index < 0 || index >= r.size())
			return null;
		current = index;
		return r.get(index);
	}

	public MboSetInfo getMboSetInfo()
	{
		Set<String> attributes = new HashSet<String>(getServer().getColumns(name).keySet());
		attributes.addAll(getServer().getFieldClasses(name).keySet());
		return new MboSetInfo(attributes);
	}

	public int getCurrentPosition()
	{
		return current;
	}

	public MboRemote moveFirst() throws MXException, RemoteException
	{
		return getMbo(0);
	}

	public MboRemote moveNext() throws MXException, RemoteException
	{
		return getMbo(current + 1);
	}

	public int count() throws MXException, RemoteException
	{
		return rows().size();
	}

	/**
	 * count(16) asks the database how many rows the set's clauses find.
	 */
	public int count(int options) throws MXException, RemoteException
	{
		if (options != 16)
			return count();
		if (getServer().getColumns(name).isEmpty())
			return 0;
		List<Object> params = new ArrayList<Object>();
		String sql = "select count(*) as N from " + name + whereClause(params);
		return ((Number) getServer().query(sql, params).get(0).get("N")).intValue();
	}

	public boolean isEmpty() throws MXException, RemoteException
	{
		return rows().isEmpty();
	}

	public void setWhere(String where)
	{
		this.where = where == null ? "" : where;
	}

	/**
	 * A new clause for an ad-hoc set opened again by name: a different one loads the rows again.
	 */
	void setRelationWhere(String where)
	{
		String clause = where == null ? "" : where;
		if (!clause.equals(relationWhere))
			rows = null;
		relationWhere = clause;
	}

	public void setQbe(String attr, String value)
	{
		qbe.put(attr, value);
	}

	public void reset()
	{
		rows = null;
	}

	// ---- changing

	public MboRemote add() throws MXException, RemoteException
	{
		if (readOnly)
			throw new MXApplicationException("system", "readonly", new Object[] {name});
		List<Mbo> r = rows();
		Mbo m = getMboInstance(this);
		m.setNew(true);
		if (owner != null)
		{
			for (String[] join : getJoins())
				m.getMboValue(join[0]).load(join[1].startsWith("'") ? join[1].substring(1, join[1].length() - 1)
						: owner.getMboValue(join[1]).getRaw());
		}
		if (autoKey)
		{
			for (String attr : getServer().getAutoKeys(name))
				m.getMboValue(attr).load(getServer().nextAutoKey(name, attr));
		}
		initRecord(m);
		r.add(m);
		current = r.size() - 1;
		m.add();
		return m;
	}

	/**
	 * The equalities "childattr = :ownerattr" (or = 'literal') of the relationship clause, as
	 * {childattr, ownerattr or quoted literal}.
	 */
	List<String[]> getJoins()
	{
		List<String[]> joins = new ArrayList<String[]>();
		if (adHoc)
			return joins;
		Matcher m = JOIN.matcher(relationWhere);
		while (m.find())
		{
			String v = m.group(2);
			joins.add(new String[] {m.group(1), v.startsWith(":") ? v.substring(1) : v});
		}
		return joins;
	}

	List<Mbo> loadedRows()
	{
		return rows == null ? new ArrayList<Mbo>() : new ArrayList<Mbo>(rows);
	}

	public void copy(MboSetRemote target) throws MXException, RemoteException
	{
		for (Mbo m : new ArrayList<Mbo>(rows()))
			m.copy(target);
	}

	/**
	 * Rows whose keys equal the target keys of a row already in the target are not copied.
	 */
	public void copy(MboSetRemote target, String[] keys, String[] targetKeys) throws MXException, RemoteException
	{
		for (Mbo m : new ArrayList<Mbo>(rows()))
		{
			boolean there = false;
			for (Mbo t : ((MboSet) target).rows())
			{
				boolean same = true;
				for (int i = 0; i < keys.length; i++)
					same &= m.getString(keys[i]).equals(t.getString(targetKeys[i]));
				there |= same;
			}
			if (!there)
				m.copy(target);
		}
	}

	public void deleteAll() throws MXException, RemoteException
	{
		deleteAll(0L);
	}

	public void deleteAll(long accessModifier) throws MXException, RemoteException
	{
		for (Mbo m : new ArrayList<Mbo>(rows()))
			m.delete(accessModifier);
	}

	public void undeleteAll() throws MXException, RemoteException
	{
		for (Mbo m : new ArrayList<Mbo>(rows()))
			m.undelete();
	}

	public void remove(MboRemote mbo) throws MXException, RemoteException
	{
		rows().remove(mbo);
	}

	// ---- saving

	/**
	 * One transaction: each changed row's save() hook and its insert, update or delete, then the
	 * sets opened from it; rolled back whole on failure.
	 */
	public void save() throws MXException, RemoteException
	{
		Connection c = getServer().getConnection();
		try
		{
			c.setAutoCommit(false);
			saveRows(c);
			c.commit();
			clean();
		}
		catch (SQLException e)
		{
			rollback(c);
			throw new MXSystemException("system", "sql", e);
		}
		catch (MXException | RemoteException | RuntimeException e)
		{
			rollback(c);
			throw e;
		}
		finally
		{
			try
			{
				c.setAutoCommit(true);
			}
			catch (SQLException e)
			{
				throw new RuntimeException(e);
			}
		}
	}

	private static void rollback(Connection c)
	{
		try
		{
			c.rollback();
		}
		catch (SQLException e)
		{
			throw new RuntimeException(e);
		}
	}

	private void saveRows(Connection c) throws SQLException, MXException, RemoteException
	{
		if (rows == null)
			return;
		for (Mbo m : new ArrayList<Mbo>(rows))
		{
			if (m.toBeSaved() || hasChangesBelow(m))
			{
				m.save();
				if (m.toBeSaved())
					write(c, m);
			}
			for (MboSet child : m.getRelatedSets())
				child.saveRows(c);
		}
	}

	/**
	 * True when a set opened from the record holds a row to be saved, at any depth: the record's
	 * save() hook runs then too, as the host's does for a record whose children changed.
	 */
	private static boolean hasChangesBelow(Mbo m)
	{
		for (MboSet child : m.getRelatedSets())
		{
			for (Mbo row : child.loadedRows())
			{
				if (row.toBeSaved() || hasChangesBelow(row))
					return true;
			}
		}
		return false;
	}

	private void write(Connection c, Mbo m) throws SQLException, MXException, RemoteException
	{
		Map<String, Integer> columns = getServer().getColumns(name);
		if (columns.isEmpty())
			return;
		String idColumn = name + "ID";
		List<String> names = new ArrayList<String>(columns.keySet());
		names.remove(idColumn);
		if (m.toBeDeleted())
		{
			if (!m.isNew())
				execute(c, "delete from " + name + " where " + idColumn + " = ?", new Object[] {m.getMboValue(idColumn).getRaw()}, null);
			return;
		}
		Object[] values = new Object[names.size() + 1];
		for (int i = 0; i < names.size(); i++)
			values[i] = getServer().toColumnValue(m.getMboValue(names.get(i)).getRaw(), columns.get(names.get(i)));
		if (m.isNew())
		{
			String sql = "insert into " + name + " (" + String.join(", ", names) + ") values ("
					+ "?, ".repeat(names.size()).replaceAll(", $", "") + ")";
			Object id = execute(c, sql, java.util.Arrays.copyOf(values, names.size()), idColumn);
			m.getMboValue(idColumn).load(id.toString());
			m.valueChanged(m.getMboValue(idColumn));
		}
		else
		{
			values[names.size()] = m.getMboValue(idColumn).getRaw();
			execute(c, "update " + name + " set " + String.join(" = ?, ", names) + " = ? where " + idColumn + " = ?", values, null);
		}
	}

	private static Object execute(Connection c, String sql, Object[] params, String generated) throws SQLException
	{
		try (PreparedStatement ps = generated == null ? c.prepareStatement(sql) : c.prepareStatement(sql, new String[] {generated}))
		{
			for (int i = 0; i < params.length; i++)
				ps.setObject(i + 1, params[i]);
			ps.executeUpdate();
			if (generated == null)
				return null;
			try (ResultSet rs = ps.getGeneratedKeys())
			{
				rs.next();
				return rs.getObject(1);
			}
		}
	}

	private void clean()
	{
		if (rows == null)
			return;
		for (Mbo m : new ArrayList<Mbo>(rows))
		{
			if (m.toBeDeleted())
				rows.remove(m);
			m.clean();
			for (MboSet child : m.getRelatedSets())
				child.clean();
		}
	}

	// ---- flags and context

	public void setFlag(long flag, boolean on)
	{
		// The flag number is ignored, so any flag sets or clears read-only for the whole set,
		// while the host's MboSet keeps each flag apart. Setting any other flag here therefore
		// also makes every field of the set's records read-only and makes add() throw.
		readOnly = on;
	}

	boolean isFlagReadOnly()
	{
		return readOnly;
	}

	public boolean setAutoKeyFlag(boolean on)
	{
		boolean old = autoKey;
		autoKey = on;
		return old;
	}

	public String getRelationName()
	{
		return relationName;
	}

	public String getApp()
	{
		return app;
	}

	public String getName()
	{
		return name;
	}

	boolean isAdHoc()
	{
		return adHoc;
	}

	Mbo getOwner()
	{
		return owner;
	}

	public UserInfo getUserInfo()
	{
		return user;
	}

	public MboServerInterface getMboServer()
	{
		return server;
	}

	private MXServer getServer()
	{
		return ((MboServer) server).getMXServer();
	}

	public void addWarning(MXException e)
	{
		warnings.add(e);
	}

	/**
	 * The warnings added since the set was opened, for the host's screen to show.
	 */
	public List<MXException> getWarnings()
	{
		return warnings;
	}
}
