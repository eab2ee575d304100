/* Stand-in for the host's psdi.util.BitFlag: the host can't be had, so this plain version lets the add-on run. */
package psdi.util;

public class BitFlag
{
	private final long flags;

	public BitFlag(long flags)
	{
		this.flags = flags;
	}

	public boolean isFlagSet(long flag)
	{
		return (flags & flag) == flag;
	}
}
