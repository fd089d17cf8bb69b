/*
 * Checks ConnectedUsers without any network, using unconnected sockets that only report a peer
 * address, for per-address counting and for the order of user info before state.
 */
package jp.garlevio.th075altlobby.imo.Application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import org.junit.Test;

import jp.garlevio.th075altlobby.imo.Data.communication.UserInfo;

public class ConnectedUsersTest
{
	/** 接続元アドレスだけを返す未接続のソケット */
	private static Socket from(String address) throws IOException
	{
		final InetAddress a = InetAddress.getByName(address);
		// An unconnected Socket with getInetAddress overridden, so each call gives a distinct
		// socket sharing the given address.
		return new Socket()
		{
			@Override
			public InetAddress getInetAddress()
			{
				return a;
			}
		};
	}

	@Test
	public void countsConnectionsPerAddress() throws IOException
	{
		final ConnectedUsers users = new ConnectedUsers();
		final Socket a1 = from("10.0.0.1"), a2 = from("10.0.0.1"), b = from("10.0.0.2");
		users.put(a1, null, null);
		users.put(a2, null, null);
		users.put(b, null, null);
		// a1 and a2 are different sockets from one address, so both count.
		assertEquals(2, users.getConnectionCounter(a1));
		assertEquals(1, users.getConnectionCounter(b));
		users.remove(a1);
		assertEquals(1, users.getConnectionCounter(a2));
		users.remove(a2);
		assertEquals(0, users.getConnectionCounter(a2));
		// An address with no registered socket counts as 0.
		assertEquals(0, users.getConnectionCounter(from("10.0.0.3")));
	}

	@Test
	public void userInfoNeedsRegisteredSocketAndStateNeedsUserInfo() throws IOException
	{
		final ConnectedUsers users = new ConnectedUsers();
		final Socket s = from("10.0.0.1");
		// setUserInfo needs a prior put, and modifyUserState needs user info, the order
		// ServerInputThread keeps.
		assertThrows(NullPointerException.class, () -> users.setUserInfo(s, new UserInfo("user", "10.0.0.1")));
		users.put(s, null, null);
		assertThrows(NullPointerException.class, () -> users.modifyUserState(s, (byte) 1));
	}
}
