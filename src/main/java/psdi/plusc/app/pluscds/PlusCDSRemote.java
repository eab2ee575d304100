/*
 * Remote interface extending MboRemote with one call, copyAcrossSite, which takes a target set and
 * a site and returns an MboRemote.
 */
package psdi.plusc.app.pluscds;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

public interface PlusCDSRemote extends MboRemote
{
	public MboRemote copyAcrossSite(MboSetRemote target, String site) throws MXException, RemoteException;
}
