/* Stand-in for the host's bulletin board: the host can't be had, so this plain version lets the add-on run. */
package psdi.server;

import java.util.HashSet;
import java.util.Set;

import psdi.security.UserInfo;

/**
 * Keys posted for a user while some work runs.
 */
public class BulletinBoard
{
	private final Set<String> posted = new HashSet<String>();

	public synchronized void post(String key, UserInfo user)
	{
		posted.add(user.getUserName() + "/" + key);
	}

	public synchronized void remove(String key, UserInfo user)
	{
		posted.remove(user.getUserName() + "/" + key);
	}
}
