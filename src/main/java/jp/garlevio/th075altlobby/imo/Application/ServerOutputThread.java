/*
 * A concrete AbstractOutputThread that adds nothing, giving the server a queued writer for one
 * client socket.
 */
package jp.garlevio.th075altlobby.imo.Application;

import java.net.Socket;

import jp.garlevio.th075altlobby.imo.Data.communication.AbstractOutputThread;

/**
 * サーバーからクライアントへの出力用スレッドです。
 */
public class ServerOutputThread extends AbstractOutputThread
{
	public ServerOutputThread(Socket s)
	{
		super(s);
	}
}
