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

	/**
	 * An instrument goes with its points.
	 */
	public void delete(long accessModifier) throws MXException, RemoteException
	{
		// The instrument is marked deleted first, then every point in PLUSCDSINSTRPOINTS with the
		// same access modifier.
		super.delete(accessModifier);
		getMboSet("PLUSCDSINSTRPOINTS").deleteAll(accessModifier);
	}

	/**
	 * An undeleted instrument brings its points back.
	 */
	public void undelete() throws MXException, RemoteException
	{
		// Same order as delete: the instrument, then its points.
		super.undelete();
		getMboSet("PLUSCDSINSTRPOINTS").undeleteAll();
	}
}
