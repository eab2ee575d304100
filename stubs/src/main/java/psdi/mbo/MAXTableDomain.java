/* Stand-in for the host's psdi.mbo.MAXTableDomain: the host can't be had, so this plain version lets the add-on run. */
package psdi.mbo;

import java.rmi.RemoteException;

import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * A field whose values come from another object: the relationship finds the row for a value, the
 * list criteria narrow the lookup list, and the key map says which attributes a picked row sets.
 */
public class MAXTableDomain extends MboValueAdapter
{
	private String object;
	private String relationWhere = "";
	private String listCriteria = "";
	private String[] targetAttrs = new String[0];
	private String[] sourceAttrs = new String[0];

	public MAXTableDomain(MboValue mbv) throws MXException
	{
		super(mbv);
	}

	public void setRelationship(String object, String where) throws MXException
	{
		this.object = object;
		relationWhere = where;
	}

	public void setListCriteria(String where)
	{
		listCriteria = where == null ? "" : where;
	}

	public void setLookupKeyMapInOrder(String[] targetAttrs, String[] sourceAttrs) throws MXException
	{
		this.targetAttrs = targetAttrs;
		this.sourceAttrs = sourceAttrs;
	}

	/**
	 * The relationship's object filtered by the list criteria, bound from this record.
	 */
	public MboSetRemote getList() throws MXException, RemoteException
	{
		return open(listCriteria);
	}

	/**
	 * A non-empty value must find a row through the relationship and the list criteria.
	 */
	public void validate() throws MXException, RemoteException
	{
		MboValue mv = getMboValue();
		if (mv.isNull())
			return;
		String where = listCriteria.trim().equals("") ? relationWhere : "(" + relationWhere + ") and (" + listCriteria + ")";
		if (open(where).count(16) == 0)
			throw new MXApplicationException("system", "notvalid", new Object[] {mv.getColumnTitle(), mv.getString()});
	}

	/**
	 * The list narrowed to the rows whose attribute mapped to this field holds the value.
	 */
	public MboSetRemote smartFind(String value, boolean exact) throws MXException, RemoteException
	{
		// exact is ignored in this stub and setQbe decides the match, unlike Maximo, where exact
		// asks for an exact match.
		MboSetRemote list = getList();
		for (int i = 0; i < targetAttrs.length; i++)
		{
			if (targetAttrs[i].equalsIgnoreCase(getMboValue().getName()))
				list.setQbe(sourceAttrs[i], value);
		}
		return list;
	}

	/**
	 * Sets this record's attributes from the row's, pair by pair in the order given.
	 */
	public void setValueFromLookup(MboRemote row) throws MXException, RemoteException
	{
		for (int i = 0; i < targetAttrs.length; i++)
			getMboValue().getMbo().setValue(targetAttrs[i], row.getString(sourceAttrs[i]));
	}

	private MboSetRemote open(String where) throws MXException, RemoteException
	{
		Mbo mbo = getMboValue().getMbo();
		return mbo.getServer().openSet(object, mbo.getUserInfo(), null, mbo, null, where, true);
	}
}
