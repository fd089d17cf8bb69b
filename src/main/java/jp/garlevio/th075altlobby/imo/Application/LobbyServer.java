/*
 * Runs the lobby: an acceptor thread passes each client socket to admit, which checks connection
 * limits, registers a ServerInputThread and ServerOutputThread pair in users and queues the stored
 * IMs. Input threads call back into sendUserList, addInstantMessage and disconnect, which reach
 * clients only by queueing frames through broadcast. A byte 0 on the loopback command port stops
 * the server.
 */
package jp.garlevio.th075altlobby.imo.Application;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import jp.garlevio.th075altlobby.imo.Application.Data.MemoryStoredInstantMessage;
import jp.garlevio.th075altlobby.imo.Application.Data.StoredInstantMessage;
import jp.garlevio.th075altlobby.imo.Application.Settings.ServerSettings;
import jp.garlevio.th075altlobby.imo.Data.communication.AbstractInputThread;
import jp.garlevio.th075altlobby.imo.Data.communication.ClientInfo;
import jp.garlevio.th075altlobby.imo.Data.communication.InstantMessage;
import jp.garlevio.th075altlobby.imo.Data.communication.UserInfo;

/**
 * ロビーサーバーです。LobbyServerShutdownで終了します。
 */
public class LobbyServer
{
	private final static Logger logger = Logger.getLogger("jp.garlevio.th075altlobby.imo.Application");

	final ServerSettings settings = new ServerSettings();
	final ConnectedUsers users = new ConnectedUsers();
	/**
	 * Must stay below settings, since field initializers run in order and the store limit is read
	 * from settings here.
	 */
	private final StoredInstantMessage storedIM = new MemoryStoredInstantMessage(settings.getInstantMessageStoreLimit());

	public static void main(String[] args) throws IOException, InterruptedException
	{
		new LobbyServer().run();
	}

	/**
	 * コマンド0を受けるまでクライアントを受け付けます。
	 */
	private void run() throws IOException, InterruptedException
	{
		final Thread acceptor;
		try (ServerSocket server = new ServerSocket(settings.getSeverPort());
				ServerSocket command = new ServerSocket(settings.getServerCommandPort(), 50, InetAddress.getLoopbackAddress())) {
			acceptor = new Thread(() -> {
				try {
					while (true) admit(server.accept());
				} catch (IOException e) {
					logger.info("クライアントの受付を終了しました。");
				}
			});
			acceptor.start();
			logger.info("ロビーサーバーを起動しました。");
			int c;
			do {
				try (Socket s = command.accept()) {
					// A connection that sends nothing reads -1, so only a byte 0 stops the loop.
					c = s.getInputStream().read();
				}
			} while (c != 0);
		}
		acceptor.join();
		// Closing a socket makes its input thread's blocked read fail, and that thread then calls
		// disconnect.
		for (Socket s : users.getConnectedUsersClone().keySet()) s.close();
		logger.info("ロビーサーバーを終了しました。");
	}

	/**
	 * 接続数が上限未満ならクライアントを登録し、保管中のIMを送ります。
	 */
	private synchronized void admit(Socket s) throws IOException
	{
		// The per-address count excludes the new socket, which is not yet registered: with a
		// client maximum of 2 and two sockets from that address registered, 2 >= 2 and the new one
		// is closed.
		if (users.getConnectedUsersClone().size() >= settings.getMaxConnection()
				|| users.getConnectionCounter(s) >= settings.getClientMaxConnection()) {
			logger.info("接続数が上限のため切断します。" + s);
			s.close();
			return;
		}
		final ServerInputThread in = new ServerInputThread(s, this);
		final ServerOutputThread out = new ServerOutputThread(s);
		// Registered before the threads start, as the input thread's callbacks look the socket up;
		// the stored IMs are queued ahead of any broadcast, since broadcasts take this same lock.
		users.put(s, in, out);
		for (InstantMessage im : storedIM.getStoredIMClone()) out.send(AbstractInputThread.IM, toBytes(im));
		in.start();
		out.start();
	}

	/**
	 * 切断したクライアントを削除し、ユーザー一覧を送り直します。
	 */
	void disconnect(Socket s)
	{
		users.getOutputThread(s).close();
		// Removed before the list is rebuilt, so the departed user is neither listed nor sent the
		// list.
		users.remove(s);
		try {
			s.close();
			sendUserList();
		} catch (IOException e) {
			logger.warning("切断処理に失敗しました。" + e);
		}
	}

	/**
	 * USER_INFO受信済みのユーザー一覧を全クライアントに送ります。
	 */
	synchronized void sendUserList() throws IOException
	{
		final List<UserInfo> list = new ArrayList<>();
		for (ClientInfo c : users.getConnectedUsersClone().values()) {
			if (c.getUserInfo() != null) list.add(c.getUserInfo());
		}
		final ByteArrayOutputStream b = new ByteArrayOutputStream();
		final DataOutputStream out = new DataOutputStream(b);
		// Layout: the count, then each name and address as modified UTF-8 and the state byte;
		// clients without USER_INFO are left out of the list but still receive it.
		out.writeInt(list.size());
		for (UserInfo u : list) {
			out.writeUTF(u.getName());
			out.writeUTF(u.getAddress());
			out.writeByte(u.getState());
		}
		broadcast(AbstractInputThread.USER_LIST, b.toByteArray());
	}

	/**
	 * IMを保管してファイルに追記し、全クライアントに送ります。
	 */
	synchronized void addInstantMessage(InstantMessage im) throws IOException
	{
		storedIM.add(im);
		try {
			// Appends a date, a time, then "bob: hello" and the line separator; a failed write is
			// only logged, so the IM is still stored and broadcast.
			Files.write(Paths.get(settings.getInstantMessagesPath()),
					String.format("%tF %<tT %s: %s%n", im.getTime(), im.getName(), im.getMessage()).getBytes(StandardCharsets.UTF_8),
					StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		} catch (IOException e) {
			logger.warning("IMの保存に失敗しました。" + e);
		}
		broadcast(AbstractInputThread.IM, toBytes(im));
	}

	private void broadcast(byte type, byte[] data)
	{
		for (ClientInfo c : users.getConnectedUsersClone().values()) c.getOutputThread().send(type, data);
	}

	private static byte[] toBytes(InstantMessage im) throws IOException
	{
		final ByteArrayOutputStream b = new ByteArrayOutputStream();
		final DataOutputStream out = new DataOutputStream(b);
		out.writeUTF(im.getName());
		out.writeUTF(im.getMessage());
		out.writeLong(im.getTime());
		return b.toByteArray();
	}
}
