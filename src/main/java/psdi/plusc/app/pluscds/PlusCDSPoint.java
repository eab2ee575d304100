package psdi.plusc.app.pluscds;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * This mbo class represents a calibration point of a data sheet instrument.
 */
public class PlusCDSPoint extends Mbo implements PlusCDSPointRemote
{
	/**
	 * The owning set is handed to Mbo; the point adds no behaviour.
	 */
	public PlusCDSPoint(MboSet ms) throws MXException, RemoteException
	{
		super(ms);
	}
}
