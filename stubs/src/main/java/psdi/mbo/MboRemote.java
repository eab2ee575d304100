/* Stand-in for the host's psdi.mbo.MboRemote: the host can't be had, so this plain version lets the add-on run. */
package psdi.mbo;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.security.UserInfo;
import psdi.util.MXException;

/**
 * A record as the host hands it out.
 */
public interface MboRemote
{
	/**
	 * This stub declares only these methods, while the host's MboRemote declares many more, so
	 * code that calls any other one does not compile against it.
	 */
	MboRemote copy(MboSetRemote target) throws MXException, RemoteException;

	void delete(long accessModifier) throws MXException, RemoteException;

	void undelete() throws MXException, RemoteException;

	boolean getBoolean(String attr) throws MXException, RemoteException;

	Date getDate(String attr) throws MXException, RemoteException;

	double getDouble(String attr) throws MXException, RemoteException;

	int getInt(String attr) throws MXException, RemoteException;

	String getString(String attr) throws MXException, RemoteException;

	boolean isNull(String attr) throws MXException, RemoteException;

	MboSetRemote getMboSet(String relationship) throws MXException, RemoteException;

	MboValueData getMboValueData(String attr) throws MXException, RemoteException;

	String getName() throws MXException, RemoteException;

	String getOrgSiteForMaxvar(String varName) throws MXException, RemoteException;

	MboRemote getOwner() throws MXException, RemoteException;

	MboSetRemote getThisMboSet() throws MXException, RemoteException;

	UserInfo getUserInfo() throws RemoteException;

	boolean isZombie() throws MXException, RemoteException;

	boolean isNew() throws MXException, RemoteException;

	boolean toBeDeleted() throws MXException, RemoteException;

	boolean toBeSaved() throws MXException, RemoteException;

	void setFieldFlag(String attr, long flag, boolean on) throws MXException, RemoteException;

	void setFieldFlag(String[] attrs, long flag, boolean on) throws MXException, RemoteException;

	void setValue(String attr, String value) throws MXException, RemoteException;

	void setValue(String attr, String value, long flags) throws MXException, RemoteException;

	void setValue(String attr, boolean value, long flags) throws MXException, RemoteException;

	void setValue(String attr, int value, long flags) throws MXException, RemoteException;

	void setValue(String attr, boolean value) throws MXException, RemoteException;
}
