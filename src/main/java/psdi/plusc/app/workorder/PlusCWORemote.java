/*
 * Lets a remote caller ask a work order whether its asset is editable.
 */
package psdi.plusc.app.workorder;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

public interface PlusCWORemote extends MboRemote
{
	public boolean canEditAsset() throws MXException, RemoteException;
}
