/* Stand-in for the host's psdi.mbo.StatefulMbo: the host can't be had, so this plain version lets the add-on run. */
package psdi.mbo;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.util.BitFlag;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * A record with a status life cycle: its status handler checks and makes each change, and each
 * change is kept in its status history.
 */
public class StatefulMbo extends Mbo
{
	public StatefulMbo(MboSet ms) throws MXException, RemoteException
	{
		super(ms);
	}

	/**
	 * Null in this stub; the host declares this and the next two abstract, for subclasses to give.
	 */
	protected StatusHandler getStatusHandler()
	{
		return null;
	}

	protected MboSetRemote getStatusHistory() throws MXException, RemoteException
	{
		return null;
	}

	public String getStatusListName()
	{
		return null;
	}

	public String getInternalStatus() throws MXException
	{
		return getTranslator().toInternalString(getStatusListName(), getString("status"));
	}

	public void changeStatus(String status, Date date, String memo) throws MXException, RemoteException
	{
		changeStatus(status, date, memo, 0L);
	}

	/**
	 * The status must be a value of the status list; unless options has bit 2 the handler checks
	 * the user's authority; then the handler checks and makes the change, and a history record
	 * with the memo is added.
	 */
	public void changeStatus(String status, Date date, String memo, long options) throws MXException, RemoteException
	{
		String internal = getTranslator().toInternalString(getStatusListName(), status);
		if (internal == null || internal.equals(""))
			throw new MXApplicationException("system", "invalidstatus", new Object[] {status});
		StatusHandler handler = getStatusHandler();
		if (!new BitFlag(options).isFlagSet(2L))
			handler.checkStatusChangeAuthorization(status);
		String current = getString("status");
		handler.canChangeStatus(current, status, options);
		handler.changeStatus(current, status, date, memo);
		getStatusHistory().add().setValue("memo", memo, 11L);
	}
}
