/* Stand-in for the host's settings service: the host can't be had, so this plain version lets the add-on run. */
package psdi.mbo;

import java.rmi.RemoteException;

import psdi.util.MXException;

/**
 * The MAXVARS settings; a missing setting reads as false or 0.
 */
public interface MaxVars
{
	boolean getBoolean(String varName, String orgid) throws MXException, RemoteException;

	int getInt(String varName, String orgid) throws MXException, RemoteException;
}
