/*
 * プレイヤーのクライアントプログラムの代わりとなるスタブです。
 * java -cp target/classes stubs/LobbyClient.java HOST PORT NAME
 * 標準入力の各行をIMとして、「/state N」はSTATE Nとして送ります。
 */
import static jp.garlevio.th075altlobby.imo.Data.communication.AbstractInputThread.*;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import jp.garlevio.th075altlobby.imo.Data.communication.AbstractInputThread;
import jp.garlevio.th075altlobby.imo.Data.communication.AbstractOutputThread;

public class LobbyClient
{
	public static void main(String[] args) throws IOException
	{
		final Socket s = new Socket(args[0], Integer.parseInt(args[1]));
		final AbstractOutputThread out = new AbstractOutputThread(s) {};
		new AbstractInputThread(s) {
			@Override
			protected void receive(byte type, DataInputStream data) throws IOException
			{
				if (type == USER_LIST) {
					final int count = data.readInt();
					System.out.println("USER_LIST " + count);
					for (int i = 0; i < count; i++) System.out.println("  " + data.readUTF() + " " + data.readUTF() + " state=" + data.readByte());
				} else if (type == IM) {
					System.out.println("IM " + data.readUTF() + ": " + data.readUTF() + " (" + new java.util.Date(data.readLong()) + ")");
				}
			}

			@Override
			protected void disconnected()
			{
				out.close();
			}
		}.start();
		out.start();
		out.send(USER_INFO, utf(args[2]));
		final BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null;) {
			if (line.startsWith("/state ")) out.send(STATE, new byte[] { Byte.parseByte(line.substring(7).trim()) });
			else out.send(IM, utf(line));
		}
		out.close();
	}

	private static byte[] utf(String text) throws IOException
	{
		final ByteArrayOutputStream b = new ByteArrayOutputStream();
		new DataOutputStream(b).writeUTF(text);
		return b.toByteArray();
	}
}
