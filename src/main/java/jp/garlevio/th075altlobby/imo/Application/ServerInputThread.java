/*
 * Handles frames from one client: USER_INFO records its name and its address after translation,
 * then resends the user list; STATE and IM are dropped until then; the end of the connection
 * unregisters the client.
 */
package jp.garlevio.th075altlobby.imo.Application;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.logging.Logger;

import jp.garlevio.th075altlobby.imo.Data.communication.AbstractInputThread;
import jp.garlevio.th075altlobby.imo.Data.communication.InstantMessage;
import jp.garlevio.th075altlobby.imo.Data.communication.UserInfo;

/**
 * クライアントからサーバーへの入力用スレッドです。
 */
public class ServerInputThread extends AbstractInputThread
{
	private final static Logger logger = Logger.getLogger("jp.garlevio.th075altlobby.imo.Application");

	private final LobbyServer server;
	/** USER_INFO受信前はnull */
	private UserInfo user;

	public ServerInputThread(Socket s, LobbyServer server)
	{
		super(s);
		this.server = server;
	}

	@Override
	protected void receive(byte type, DataInputStream data) throws IOException
	{
		if (type == USER_INFO) {
			String address = socket.getInetAddress().getHostAddress();
			if (address.equals(server.settings.getFromAddress())) address = server.settings.getToAddress();
			user = new UserInfo(data.readUTF(), address);
			server.users.setUserInfo(socket, user);
			server.sendUserList();
		} else if (user == null) {
			logger.info("USER_INFO受信前のデータを無視します。[" + type + "]" + socket);
		} else if (type == STATE) {
			server.users.modifyUserState(socket, data.readByte());
			server.sendUserList();
		} else if (type == IM) {
			// The sender name comes from USER_INFO and the time from the server clock, not from
			// the frame.
			server.addInstantMessage(new InstantMessage(user.getName(), data.readUTF(), System.currentTimeMillis()));
		}
	}

	@Override
	protected void disconnected()
	{
		server.disconnect(socket);
	}
}
