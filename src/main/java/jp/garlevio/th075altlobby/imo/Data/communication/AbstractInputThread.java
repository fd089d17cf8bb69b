/*
 * Reads frames of a type byte, an int length and that many payload bytes until the stream fails,
 * and hands each one to receive; disconnected runs from finally however the loop ends.
 */
package jp.garlevio.th075altlobby.imo.Data.communication;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.logging.Logger;

import jp.garlevio.th075altlobby.imo.Exception.InvalidDataLengthException;

/**
 * ソケットからフレーム(種別1byte、長さint、データ)を読み込むスレッドです。
 */
public abstract class AbstractInputThread extends Thread
{
	private final static Logger logger = Logger.getLogger("jp.garlevio.th075altlobby.imo.Data.communication");
	/** データ長の最大値 */
	public static final int MAX_LENGTH = 65535;
	/** 種別: USER_INFO(クライアント→サーバー)、USER_LIST(サーバー→クライアント) */
	public static final byte USER_INFO = 1, USER_LIST = 1, STATE = 2, IM = 3;

	protected final Socket socket;

	public AbstractInputThread(Socket s)
	{
		socket = s;
	}

	@Override
	public void run()
	{
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			while (true) {
				final byte type = in.readByte();
				final int length = in.readInt();
				// Checked before allocating: a length of 65536 or a negative one ends the
				// connection.
				if (length < 0 || length > MAX_LENGTH) throw new InvalidDataLengthException("データ長が不正です。[" + length + "]");
				final byte[] data = new byte[length];
				in.readFully(data);
				// receive reads from a stream over just this payload, so reading past it throws
				// EOFException, which also ends the connection, as for a STATE frame of length 0.
				receive(type, new DataInputStream(new ByteArrayInputStream(data)));
			}
		} catch (IOException e) {
			logger.info("接続が終了しました。" + socket + " " + e);
		} finally {
			disconnected();
		}
	}

	/**
	 * 受信したフレームを処理します。
	 * @param type 種別
	 * @param data データ
	 */
	protected abstract void receive(byte type, DataInputStream data) throws IOException;

	/**
	 * 接続終了後に呼ばれます。
	 */
	protected abstract void disconnected();
}
