package psdi.plusc.app.pluscds.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.plusc.app.pluscds.pluscmobilecommon.PlusCMboRemote;
import psdi.util.MXException;

/**
 * Moves values between a record and its transfer object.
 */
public class PlusCToolKitTOServer {

	/**
	 * Makes a TO of the given class through its no-argument constructor and fills each attribute
	 * it carries from the record, without marking any as changed.
	 */
	public static PlusCMboRemote createTO(MboRemote mbo, Class<?> toClass)
	throws MXException, RemoteException, NoSuchMethodException, InstantiationException,
	       IllegalAccessException, InvocationTargetException {
		// toClass must have a no-argument constructor and implement PlusCMboRemote, or this throws
		// before any value is read.
		PlusCMboRemote to = (PlusCMboRemote)toClass.getDeclaredConstructor().newInstance();
		String[] attributeNames = to.getAttributeNames();
		for (int i = 0; i < attributeNames.length; i++) {
			// False keeps the loaded values out of the changed fields, so setMboValues later
			// writes back only what was edited after loading.
			to.setValue(attributeNames[i], mbo.getString(attributeNames[i]), false);
		}
		return to;
	}

	/**
	 * Writes each field the TO marked as changed back to the record with flags 11 (no read-only
	 * check, no validate, no action). The record's setValue is called reflectively, so an exception
	 * it throws arrives wrapped in an InvocationTargetException, which PlusCFldToleranceUpdate
	 * unwraps.
	 */
	public static void setMboValues(MboRemote mbo, PlusCMboRemote to)
	throws MXException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
		Method setValue = MboRemote.class.getMethod("setValue", String.class, String.class, long.class);
		for (String attributeName : to.getChangedFields()) {
			// Only changed fields are written, so a TO with no edits leaves the record untouched.
			setValue.invoke(mbo, attributeName, to.getString(attributeName), 11L);
		}
	}
}
