/* Stand-in for the host's psdi.app.doclink.DoclinksSet: the host can't be had, so this plain version lets the add-on run. */
package psdi.app.doclink;

import java.rmi.RemoteException;

import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * The set class of DOCLINKS, the documents attached to a record.
 */
public class DoclinksSet extends MboSet
{
	public DoclinksSet(MboServerInterface ms) throws MXException, RemoteException
	{
		super(ms);
	}
}
