/* Stand-in for the host's psdi.server.AppService: the host can't be had, so this plain version lets the add-on run. */
package psdi.server;

import java.rmi.RemoteException;

public interface AppService
{
	MXServer getMXServer() throws RemoteException;
}
