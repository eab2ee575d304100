package psdi.plusc.app.pluscds;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * This mbo class represents an instrument of a data sheet.
 */
public class PlusCDSInstr extends Mbo implements PlusCDSInstrRemote
{
	public PlusCDSInstr(MboSet ms) throws MXException, RemoteException
	{
		super(ms);
	}
}
