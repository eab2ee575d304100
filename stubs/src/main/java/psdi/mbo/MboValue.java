/* Stand-in for the host's psdi.mbo.MboValue: the host can't be had, so this plain version lets the add-on run. */
package psdi.mbo;

import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.Date;

import psdi.util.BitFlag;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * One field of a record: its value (text or a date), the value before the latest change, flags
 * and the field class bound to it.
 */
public class MboValue
{
	private final Mbo mbo;
	private final String name;
	private Object value;
	private Object previous;
	private boolean modified;
	private boolean readOnly;
	private MboValueAdapter adapter;

	MboValue(Mbo mbo, String name)
	{
		this.mbo = mbo;
		this.name = name;
	}

	public Mbo getMbo()
	{
		return mbo;
	}

	public String getName()
	{
		return name;
	}

	public String getAttributeName() throws MXException
	{
		return name;
	}

	/**
	 * This gives the attribute name here, unlike Maximo, which gives the title from the data
	 * dictionary.
	 */
	public String getColumnTitle()
	{
		return name;
	}

	public MaxType getCurrentValue()
	{
		return new MaxType(getString());
	}

	public MaxType getPreviousValue()
	{
		return new MaxType(text(previous));
	}

	public String getString()
	{
		return text(value);
	}

	public double getDouble()
	{
		String s = getString().trim();
		return s.equals("") ? 0.0 : Double.parseDouble(s.replace(',', '.'));
	}

	public boolean isNull()
	{
		return getString().equals("");
	}

	public boolean isModified()
	{
		return modified;
	}

	public boolean isReadOnly()
	{
		return readOnly || mbo.isFlagReadOnly() || mbo.getMboSetInternal().isFlagReadOnly();
	}

	/**
	 * The stand-in checks no required fields at save, so this keeps nothing.
	 */
	public void setRequired(boolean required)
	{
	}

	public void setValue(String newValue, long flags) throws MXException, RemoteException
	{
		set(newValue, flags);
	}

	/**
	 * Sets the value: bit 2 skips the read-only check, bit 1 the field class's validate(), bit 8
	 * its action(). A refused validate() or action() leaves the old value; the current value again
	 * is a no-op.
	 */
	void set(Object newValue, long flags) throws MXException, RemoteException
	{
		BitFlag f = new BitFlag(flags);
		if (!f.isFlagSet(2L) && isReadOnly())
			throw new MXApplicationException("system", "readonly", new Object[] {mbo.getName(), name});
		// The same value again changes nothing: no validate(), no action() (a field class that sets
		// its own field back, as PlusCFldDSInternationalization does, relies on this to stop).
		if (text(value).equals(text(newValue)))
			return;
		Object old = value;
		Object oldPrevious = previous;
		boolean oldModified = modified;
		previous = old;
		value = newValue;
		modified = true;
		boolean propagated = false;
		try
		{
			if (!f.isFlagSet(1L) && adapter != null)
				adapter.validate();
			propagated = true;
			mbo.valueChanged(this);
			if (!f.isFlagSet(8L) && adapter != null)
				adapter.action();
		}
		catch (MXException | RemoteException | RuntimeException e)
		{
			value = old;
			previous = oldPrevious;
			modified = oldModified;
			if (propagated)
				mbo.valueChanged(this);
			throw e;
		}
	}

	Object getRaw()
	{
		return value;
	}

	/**
	 * Puts a value read from the database, or made by the set, without any check.
	 */
	void load(Object v)
	{
		value = v;
	}

	void setReadOnly(boolean on)
	{
		readOnly = on;
	}

	void clean()
	{
		modified = false;
	}

	void setAdapter(MboValueAdapter adapter)
	{
		this.adapter = adapter;
	}

	/**
	 * The field class bound to this field (null when none), as a screen's lookup reaches it.
	 */
	public MboValueAdapter getAdapter()
	{
		return adapter;
	}

	static String text(Object v)
	{
		if (v == null)
			return "";
		if (v instanceof Date)
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) v);
		return v.toString();
	}
}
