/*
 * send builds complete frames and queues them from any thread, and run writes them in order; close
 * queues an END marker, after which the socket is closed. Frames queued before start are kept and
 * written once it runs.
 */
package jp.garlevio.th075altlobby.imo.Data.communication;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Logger;

/**
 * キューに入れたフレームを順にソケットへ書き込むスレッドです。
 */
public abstract class AbstractOutputThread extends Thread
{
	private final static Logger logger = Logger.getLogger("jp.garlevio.th075altlobby.imo.Data.communication");
	/** 終了の印 */
	private static final byte[] END = new byte[0];

	private final BlockingQueue<byte[]> queue = new LinkedBlockingQueue<>();
	protected final Socket socket;

	public AbstractOutputThread(Socket s)
	{
		socket = s;
	}

	/**
	 * フレームを送信キューに入れます。
	 * @param type 種別
	 * @param data データ
	 */
	public void send(byte type, byte[] data)
	{
		// The 5 covers the type byte and the big-endian int length: a 10-byte IM payload becomes a
		// 15-byte frame.
		queue.add(ByteBuffer.allocate(5 + data.length).put(type).putInt(data.length).put(data).array());
	}

	/**
	 * キュー内のフレームを書き込んだ後、ソケットを閉じてスレッドを終了します。
	 */
	public void close()
	{
		queue.add(END);
	}

	@Override
	public void run()
	{
		try {
			final OutputStream out = socket.getOutputStream();
			// END is matched by identity; a write failure or an interrupt ends the thread without
			// reaching socket.close.
			for (byte[] frame; (frame = queue.take()) != END;) out.write(frame);
			socket.close();
		} catch (IOException | InterruptedException e) {
			logger.info("送信を終了しました。" + socket + " " + e);
		}
	}
}
