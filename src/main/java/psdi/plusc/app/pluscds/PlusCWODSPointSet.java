package psdi.plusc.app.pluscds;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * The set of the calibration points of a work order data sheet.
 */
public class PlusCWODSPointSet extends MboSet
{
	public PlusCWODSPointSet(MboServerInterface ms) throws MXException, RemoteException
	{
		super(ms);
	}

	/**
	 * Every record of this set is created as a PlusCWODSPoint.
	 */
	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
	{
		return new PlusCWODSPoint(ms);
	}
}
