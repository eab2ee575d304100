/* Stand-in for the host's psdi.mbo.MboServerInterface: the host can't be had, so this plain version lets the add-on run. */
package psdi.mbo;

import java.rmi.RemoteException;

import psdi.security.ProfileRemote;
import psdi.security.UserInfo;
import psdi.util.MXException;

public interface MboServerInterface
{
	MaxVars getMaxVar() throws MXException, RemoteException;

	ProfileRemote getProfile(UserInfo user) throws MXException, RemoteException;
}
