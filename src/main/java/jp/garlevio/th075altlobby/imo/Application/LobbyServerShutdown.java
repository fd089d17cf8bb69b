/*
 * Sends a single zero byte to the command port on localhost, with the port number read through
 * ServerSettings, then closes the socket.
 */
package jp.garlevio.th075altlobby.imo.Application;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

import jp.garlevio.th075altlobby.imo.Application.Settings.ServerSettings;

public class LobbyServerShutdown {

	public static void main(String[] args) throws UnknownHostException, IOException {
		Socket s = new Socket("localhost", new ServerSettings().getServerCommandPort());
		s.getOutputStream().write(0);
		s.close();
	}
}
