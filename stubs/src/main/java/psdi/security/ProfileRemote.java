/* Stand-in for the host's psdi.security.ProfileRemote: the host can't be had, so this plain version lets the add-on run. */
package psdi.security;

import java.rmi.RemoteException;

import psdi.util.MXException;

public interface ProfileRemote
{
	boolean getAppOptionAuth(String app, String option, String orgid) throws MXException, RemoteException;
}
