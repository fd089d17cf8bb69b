/*
 * Runs the real server in a thread against a config file written to the working directory and
 * talks to it in raw frames, checking the user list, address translation, the per-address limit,
 * IM relay and logging, the length check, stored IM replay and shutdown.
 */
package jp.garlevio.th075altlobby.imo.Application;

import static jp.garlevio.th075altlobby.imo.Data.communication.AbstractInputThread.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

public class LobbyServerTest
{
	/** 通信形式でサーバーと話すテスト用クライアント */
	private static class Client
	{
		final DataInputStream in;
		final DataOutputStream out;

		Client(int port) throws IOException
		{
			final Socket s = new Socket(InetAddress.getLoopbackAddress(), port);
			// A 5-second read timeout makes a missing frame fail the test instead of hanging it.
			s.setSoTimeout(5000);
			in = new DataInputStream(s.getInputStream());
			out = new DataOutputStream(s.getOutputStream());
		}

		void send(int type, byte... payload) throws IOException
		{
			out.writeByte(type);
			out.writeInt(payload.length);
			out.write(payload);
		}

		void send(int type, String text) throws IOException
		{
			final ByteArrayOutputStream b = new ByteArrayOutputStream();
			new DataOutputStream(b).writeUTF(text);
			send(type, b.toByteArray());
		}

		Set<String> userList() throws IOException
		{
			// Checks the type, skips the length, then decodes the layout sendUserList writes; the
			// TreeSet makes the check independent of user order.
			assertEquals(USER_LIST, in.readByte());
			in.readInt();
			final Set<String> users = new TreeSet<>();
			for (int n = in.readInt(); n > 0; n--) users.add(in.readUTF() + " " + in.readUTF() + " " + in.readByte());
			return users;
		}

		String im() throws IOException
		{
			assertEquals(IM, in.readByte());
			in.readInt();
			final String im = in.readUTF() + ": " + in.readUTF();
			assertTrue(in.readLong() > 0);
			return im;
		}
	}

	private static int freePort() throws IOException
	{
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			return s.getLocalPort();
		}
	}

	private static Set<String> set(String... users)
	{
		return new TreeSet<>(Arrays.asList(users));
	}

	@Test(timeout = 30000)
	public void serverRelaysUsersAndInstantMessagesUntilShutdown() throws Exception
	{
		final int port = freePort();
		final Path log = Paths.get("test_instant_messages.log");
		Files.deleteIfExists(log);
		Files.write(Paths.get("alt_lobby_server_config.ini"), Arrays.asList("port=" + port, "command_port=" + freePort(),
				"client_max_connection=2", "address_translation=127.0.0.1->10.0.0.9", "instant_messages_filepath=" + log));
		final Thread server = new Thread(() -> {
			try {
				LobbyServer.main(new String[0]);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		server.start();
		Client a = null;
		// Tries up to 51 times, 100 ms apart, until the server is listening.
		for (int i = 0; a == null; i++) {
			try {
				a = new Client(port);
			} catch (ConnectException e) {
				if (i == 50) throw e;
				Thread.sleep(100);
			}
		}

		a.send(USER_INFO, "alice");
		// The state stays 0 until a STATE frame arrives.
		assertEquals(set("alice 10.0.0.9 0"), a.userList());
		a.send(STATE, (byte) 2);
		assertEquals(set("alice 10.0.0.9 2"), a.userList());

		// USER_INFO前のIMは無視され、接続は続く
		final Client b = new Client(port);
		b.send(IM, "too early");
		b.send(USER_INFO, "bob");
		assertEquals(set("alice 10.0.0.9 2", "bob 10.0.0.9 0"), a.userList());
		// The early IM was dropped, so b's first frame is this list rather than an IM.
		assertEquals(set("alice 10.0.0.9 2", "bob 10.0.0.9 0"), b.userList());

		// client_max_connectionを超える接続は閉じられる
		assertEquals(-1, new Client(port).in.read());

		b.send(IM, "hello");
		assertEquals("bob: hello", a.im());
		assertEquals("bob: hello", b.im());
		// The log line ends with the line separator because the server formats it with %n.
		assertTrue(new String(Files.readAllBytes(log), StandardCharsets.UTF_8).endsWith("bob: hello" + System.lineSeparator()));

		// 不正なデータ長ではそのクライアントだけが切断される
		b.out.writeByte(IM);
		b.out.writeInt(MAX_LENGTH + 1);
		// 65536 exceeds MAX_LENGTH, so b's connection is closed and read sees -1 before any
		// payload is sent.
		assertEquals(-1, b.in.read());
		// a gets the list without bob; the address now has one connection, so the next client
		// below is admitted and first receives the stored IM.
		assertEquals(set("alice 10.0.0.9 2"), a.userList());

		// 後から来たクライアントは保管中のIMを受け取る
		assertEquals("bob: hello", new Client(port).im());

		LobbyServerShutdown.main(new String[0]);
		// The server thread must finish within 5 seconds of the shutdown command.
		server.join(5000);
		assertFalse(server.isAlive());
		while (a.in.read() != -1);
	}
}
