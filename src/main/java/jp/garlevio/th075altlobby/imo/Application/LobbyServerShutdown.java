package jp.garlevio.th075altlobby.imo.Application;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

public class LobbyServerShutdown {

	public static void main(String[] args) throws UnknownHostException, IOException {
		// This uses the default command_port 9556. A configured port is not read here.
		Socket s = new Socket("localhost", 9556);
		s.getOutputStream().write(0);
		s.close();
	}
}
