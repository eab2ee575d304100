/* Stand-in for the host's psdi.mbo.Mbo: the host can't be had, so this plain version lets the add-on run. */
package psdi.mbo;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.server.MboServer;
import psdi.util.BitFlag;
import psdi.util.MXException;

/**
 * A record: one value per attribute (the table's columns and any other name the code uses), the
 * sets opened from it, and the hooks the add-on's record classes override.
 */
public class Mbo implements MboRemote
{
	private final MboSet mboSet;
	private final Map<String, MboValue> values = new LinkedHashMap<String, MboValue>();
	private final Map<String, MboSet> relatedSets = new LinkedHashMap<String, MboSet>();
	private boolean newRecord;
	private boolean deleted;
	private boolean readOnly;
	private boolean propagateKey = true;

	public Mbo(MboSet ms) throws MXException, RemoteException
	{
		mboSet = ms;
	}

	// ---- hooks

	public void init() throws MXException
	{
	}

	public void add() throws MXException, RemoteException
	{
	}

	/**
	 * Called by the set for each row it saves, before the row is written.
	 */
	public void save() throws MXException, RemoteException
	{
	}

	public void canDelete() throws MXException, RemoteException
	{
	}

	public void initRelationship(String name, MboSetRemote set) throws MXException, RemoteException
	{
	}

	public void propagateKeyValue(String attr, String value) throws MXException, RemoteException
	{
		setValue(attr, value, 11L);
	}

	protected boolean skipCopyField(MboValueInfo info) throws MXException, RemoteException
	{
		return false;
	}

	public MboRemote duplicate() throws MXException, RemoteException
	{
		return copy();
	}

	// ---- values

	public MboValue getMboValue(String attr)
	{
		String key = attr.toUpperCase();
		MboValue mv = values.get(key);
		if (mv == null)
		{
			mv = new MboValue(this, key);
			values.put(key, mv);
		}
		return mv;
	}

	public String getString(String attr)
	{
		return getMboValue(attr).getString();
	}

	public boolean isNull(String attr)
	{
		return getMboValue(attr).isNull();
	}

	public double getDouble(String attr)
	{
		return getMboValue(attr).getDouble();
	}

	public int getInt(String attr)
	{
		return (int) getDouble(attr);
	}

	public boolean getBoolean(String attr)
	{
		String s = getString(attr);
		return s.equals("1") || s.equalsIgnoreCase("Y") || s.equalsIgnoreCase("true");
	}

	public Date getDate(String attr)
	{
		Object v = getMboValue(attr).getRaw();
		return v instanceof Date ? (Date) v : null;
	}

	public MboValueData getMboValueData(String attr)
	{
		MboValue mv = getMboValue(attr);
		return new MboValueData(mv.getString(), mv.isReadOnly());
	}

	public void setValue(String attr, String value) throws MXException, RemoteException
	{
		setValue(attr, value, 0L);
	}

	public void setValue(String attr, String value, long flags) throws MXException, RemoteException
	{
		getMboValue(attr).set(value, flags);
	}

	public void setValue(String attr, boolean value) throws MXException, RemoteException
	{
		setValue(attr, value, 0L);
	}

	public void setValue(String attr, boolean value, long flags) throws MXException, RemoteException
	{
		setValue(attr, value ? "1" : "0", flags);
	}

	public void setValue(String attr, int value, long flags) throws MXException, RemoteException
	{
		setValue(attr, String.valueOf(value), flags);
	}

	public void setValue(String attr, Date value, long flags) throws MXException, RemoteException
	{
		getMboValue(attr).set(value, flags);
	}

	/**
	 * The flag argument is ignored here, so every call sets or clears read-only, unlike Maximo,
	 * where the flag picks which field flag (such as required) changes.
	 */
	public void setFieldFlag(String attr, long flag, boolean on)
	{
		getMboValue(attr).setReadOnly(on);
	}

	public void setFieldFlag(String[] attrs, long flag, boolean on)
	{
		for (String attr : attrs)
			setFieldFlag(attr, flag, on);
	}

	/**
	 * The flag argument is ignored here and only read-only is kept, unlike Maximo, which sets the
	 * flag it is given.
	 */
	public void setFlag(long flag, boolean on) throws MXException
	{
		readOnly = on;
	}

	public void setPropagateKeyFlag(boolean on)
	{
		propagateKey = on;
	}

	/**
	 * Keys follow their owner: each loaded row of a set opened from this record whose relationship
	 * joins the changed attribute gets the new value.
	 */
	void valueChanged(MboValue mv) throws MXException, RemoteException
	{
		if (!propagateKey)
			return;
		for (MboSet set : relatedSets.values())
		{
			if (set.isAdHoc())
				continue;
			for (String[] join : set.getJoins())
			{
				if (join[1].equalsIgnoreCase(mv.getName()))
				{
					for (Mbo row : set.loadedRows())
						row.propagateKeyValue(join[0], mv.getString());
				}
			}
		}
	}

	// ---- relationships

	public MboSetRemote getMboSet(String relationship) throws MXException, RemoteException
	{
		String key = relationship.toUpperCase();
		MboSet set = relatedSets.get(key);
		if (set == null)
		{
			set = getServer().openRelationship(this, key);
			// a set opened from a record of a read-only set starts read-only
			set.setFlag(7L, mboSet.isFlagReadOnly());
			relatedSets.put(key, set);
			initRelationship(key, set);
		}
		return set;
	}

	public MboSetRemote getMboSet(String name, String object) throws MXException, RemoteException
	{
		return getMboSet(name, object, "");
	}

	/**
	 * An ad-hoc set, once per name; called again, the same set comes back with the new clause
	 * (loaded again when the clause differs).
	 */
	public MboSetRemote getMboSet(String name, String object, String where) throws MXException, RemoteException
	{
		String key = name.toUpperCase();
		MboSet set = relatedSets.get(key);
		if (set == null)
		{
			set = getServer().openSet(object, getUserInfo(), mboSet.getApp(), this, null, where, true);
			relatedSets.put(key, set);
		}
		else
			set.setRelationWhere(where);
		return set;
	}

	List<MboSet> getRelatedSets()
	{
		return new ArrayList<MboSet>(relatedSets.values());
	}

	// ---- copy and delete

	public MboRemote copy() throws MXException, RemoteException
	{
		return copy(mboSet);
	}

	/**
	 * Adds a record to the target set and copies each persistent attribute to it, but for the key
	 * column, the attributes skipCopyField skips and those the target's relationship fills.
	 */
	public MboRemote copy(MboSetRemote target) throws MXException, RemoteException
	{
		MboSet t = (MboSet) target;
		Mbo copy = (Mbo) t.add();
		List<String> filled = new ArrayList<String>();
		for (String[] join : t.getJoins())
			filled.add(join[0].toUpperCase());
		for (String column : getServer().getColumns(getName()).keySet())
		{
			if (column.equals(getName() + "ID") || filled.contains(column) || skipCopyField(new MboValueInfo(column)))
				continue;
			copy.getMboValue(column).set(getMboValue(column).getRaw(), 11L);
		}
		return copy;
	}

	public void delete() throws MXException, RemoteException
	{
		delete(0L);
	}

	public void delete(long accessModifier) throws MXException, RemoteException
	{
		if (!new BitFlag(accessModifier).isFlagSet(2L))
			canDelete();
		deleted = true;
	}

	public void undelete() throws MXException, RemoteException
	{
		deleted = false;
	}

	// ---- state

	public boolean toBeAdded()
	{
		return newRecord;
	}

	public boolean toBeDeleted()
	{
		return deleted;
	}

	public boolean toBeSaved()
	{
		return newRecord || deleted || isModified();
	}

	/**
	 * True when a persistent attribute changed since the record was read or saved.
	 */
	public boolean isModified()
	{
		for (String column : getServer().getColumns(getName()).keySet())
		{
			MboValue mv = values.get(column);
			if (mv != null && mv.isModified())
				return true;
		}
		return false;
	}

	public boolean isNew()
	{
		return newRecord;
	}

	public boolean isZombie()
	{
		return false;
	}

	boolean isFlagReadOnly()
	{
		return readOnly;
	}

	void setNew(boolean on)
	{
		newRecord = on;
	}

	/**
	 * After a save: the record is neither new nor changed.
	 */
	void clean()
	{
		newRecord = false;
		for (MboValue mv : values.values())
			mv.clean();
	}

	// ---- context

	public MboRemote getOwner()
	{
		return mboSet.getOwner();
	}

	public String getName()
	{
		return mboSet.getName();
	}

	public MboSetRemote getThisMboSet()
	{
		return mboSet;
	}

	MboSet getMboSetInternal()
	{
		return mboSet;
	}

	public UserInfo getUserInfo()
	{
		return mboSet.getUserInfo();
	}

	public String getUserName()
	{
		return getUserInfo().getUserName();
	}

	public Translate getTranslator()
	{
		return getServer().getTranslator();
	}

	public MboServerInterface getMboServer()
	{
		return mboSet.getMboServer();
	}

	MXServer getServer()
	{
		return ((MboServer) mboSet.getMboServer()).getMXServer();
	}

	public String getInsertOrganization()
	{
		return getString("orgid");
	}

	/**
	 * The variable name is ignored here and the org is given, unlike Maximo, which gives the org
	 * or the site according to the variable's level.
	 */
	public String getOrgSiteForMaxvar(String varName)
	{
		return getString("orgid");
	}
}
