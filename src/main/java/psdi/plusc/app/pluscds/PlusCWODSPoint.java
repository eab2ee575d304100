package psdi.plusc.app.pluscds;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * This mbo class represents a calibration point of a work order data sheet instrument.
 */
public class PlusCWODSPoint extends Mbo implements PlusCWODSPointRemote
{
	/**
	 * The owning set is handed to Mbo; the point adds no behaviour of its own.
	 */
	public PlusCWODSPoint(MboSet ms) throws MXException, RemoteException
	{
		super(ms);
	}
}
