/* Stand-in for the host's psdi.mbo.MboSetRemote: the host can't be had, so this plain version lets the add-on run. */
package psdi.mbo;

import java.rmi.RemoteException;

import psdi.util.MXException;

/**
 * A set of records as the host hands it out.
 */
public interface MboSetRemote
{
	/**
	 * This stub declares only these methods, while the host's MboSetRemote declares many more.
	 */
	MboRemote add() throws MXException, RemoteException;

	MboRemote getMbo() throws MXException, RemoteException;

	MboRemote getMbo(int index) throws MXException, RemoteException;

	MboSetInfo getMboSetInfo() throws MXException, RemoteException;

	int count() throws MXException, RemoteException;

	int count(int options) throws MXException, RemoteException;

	void copy(MboSetRemote target) throws MXException, RemoteException;

	void copy(MboSetRemote target, String[] keys, String[] targetKeys) throws MXException, RemoteException;

	void deleteAll() throws MXException, RemoteException;

	void deleteAll(long accessModifier) throws MXException, RemoteException;

	void undeleteAll() throws MXException, RemoteException;

	boolean isEmpty() throws MXException, RemoteException;

	MboRemote moveFirst() throws MXException, RemoteException;

	MboRemote moveNext() throws MXException, RemoteException;

	void remove(MboRemote mbo) throws MXException, RemoteException;

	void reset() throws MXException, RemoteException;

	void save() throws MXException, RemoteException;

	void setFlag(long flag, boolean on) throws MXException, RemoteException;

	void setQbe(String attr, String value) throws MXException, RemoteException;

	void setWhere(String where) throws MXException, RemoteException;

	String getRelationName() throws MXException, RemoteException;

	String getApp() throws MXException, RemoteException;

	boolean setAutoKeyFlag(boolean on) throws MXException, RemoteException;
}
