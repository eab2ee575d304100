/* Stand-in for the host's psdi.mbo.MboValueAdapter: the host can't be had, so this plain version lets the add-on run. */
package psdi.mbo;

import java.rmi.RemoteException;

import psdi.util.MXException;

/**
 * The base of field classes: bound to one field, with the hooks the record calls.
 */
public class MboValueAdapter
{
	private final MboValue mboValue;

	public MboValueAdapter(MboValue mbv)
	{
		mboValue = mbv;
	}

	public MboValue getMboValue()
	{
		return mboValue;
	}

	public MboValue getMboValue(String attr) throws MXException, RemoteException
	{
		return mboValue.getMbo().getMboValue(attr);
	}

	public Translate getTranslator() throws MXException
	{
		return mboValue.getMbo().getTranslator();
	}

	public void init() throws MXException, RemoteException
	{
	}

	public void initValue() throws MXException, RemoteException
	{
	}

	public void validate() throws MXException, RemoteException
	{
	}

	public void action() throws MXException, RemoteException
	{
	}

	public MboSetRemote getList() throws MXException, RemoteException
	{
		return null;
	}

	public MboSetRemote smartFind(String value, boolean exact) throws MXException, RemoteException
	{
		return null;
	}

	public void setValueFromLookup(MboRemote row) throws MXException, RemoteException
	{
	}
}
