/* Stand-in for the host's psdi.mbo.StatusHandler: the host can't be had, so this plain version lets the add-on run. */
package psdi.mbo;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.util.MXException;

/**
 * Checks and makes the status changes of one record; the add-on's handler overrides the hooks.
 */
public class StatusHandler
{
	public StatusHandler(StatefulMbo mbo)
	{
	}

	public void checkStatusChangeAuthorization(String status) throws MXException, RemoteException
	{
	}

	public void canChangeStatus(String fromStatus, String toStatus, long options) throws MXException, RemoteException
	{
	}

	public void changeStatus(String fromStatus, String toStatus, Date date, String memo) throws MXException, RemoteException
	{
	}
}
