package psdi.plusc.app.pluscds.virtual;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.plusc.app.pluscds.PlusCDSStatus;
import psdi.util.MXException;

/**
 * The set of the status changes of a data sheet, its status history; it stays editable on a frozen sheet.
 */
public class PlusCDSChngStatusSet extends MboSet
{
	public PlusCDSChngStatusSet(MboServerInterface ms) throws MXException, RemoteException
	{
		super(ms);
	}

	/**
	 * Every row this set makes is a PlusCDSStatus; the tests cast status history rows to that
	 * class.
	 */
	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
	{
		return new PlusCDSStatus(ms);
	}
}
