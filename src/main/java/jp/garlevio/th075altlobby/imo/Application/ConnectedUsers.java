/*
 * Keeps an in-memory registry of connected clients, mapping each server-side socket to a
 * ClientInfo that holds its input and output threads and, once set, its UserInfo. Next to it, a
 * connection count per address is kept, keyed by the integer IPConverter derives from the peer
 * address bytes: put raises it, remove lowers it and getConnectionCounter reads it. setUserInfo
 * and modifyUserState work only on sockets already registered by put, and modifyUserState also
 * needs an earlier setUserInfo.
 */
package jp.garlevio.th075altlobby.imo.Application;

import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;

import jp.garlevio.th075altlobby.imo.Data.IPConverter.IPConverter;
import jp.garlevio.th075altlobby.imo.Data.communication.AbstractInputThread;
import jp.garlevio.th075altlobby.imo.Data.communication.AbstractOutputThread;
import jp.garlevio.th075altlobby.imo.Data.communication.ClientInfo;
import jp.garlevio.th075altlobby.imo.Data.communication.UserInfo;

/**
 * このクラスはマルチスレッドに対応しています。
 * Storage: 
 * メモリ
 * <br>
 * Thread-safe: yes
 * <br>
 */
public class ConnectedUsers
{
	/** 接続しているユーザー */
	private final ConcurrentMap<Socket, ClientInfo> connectedUsers = new ConcurrentHashMap<>();
	/** アドレスをkeyとしたコネクション数 */
	private final ConcurrentMap<Integer, AtomicInteger> connectedCounterMap = new ConcurrentHashMap<>();

	/**
	 * 引数sに対応するOutputThreadを返します。<br>
	 * 存在しない場合、nullを返します。
	 * @param s サーバー接続済みソケット
	 * @return 存在しない場合null。
	 */
	public AbstractOutputThread getOutputThread(Socket s)
	{
		ClientInfo c = connectedUsers.get(s);
		if (c == null) return null;
		return c.getOutputThread();
	}

	/**
	 * 新しいクライアント情報を登録します。
	 * @param s サーバーが接続したソケット
	 * @param in サーバーとクライアントの通信用で使用している入力用スレッド
	 * @param out サーバーとクライアントの通信用で使用している出力用スレッド
	 */
	public void put(Socket s, AbstractInputThread in, AbstractOutputThread out)
	{
		ClientInfo client = new ClientInfo(in, out);
		connectedUsers.put(s, client);
		Integer ipInteger = IPConverter.toInt(s.getInetAddress().getAddress());
		AtomicInteger counter = connectedCounterMap.get(ipInteger);
		if (counter == null){
			// putIfAbsent returns null when this call inserted the counter, which already starts
			// at 1. If another thread inserted first, it returns that thread's counter, which is
			// then incremented below, so two simultaneous first connections from one address end
			// at 2.
			counter = connectedCounterMap.putIfAbsent(ipInteger, new AtomicInteger(1));
		}
		if (counter != null){
			counter.getAndIncrement();
		}
	}
	
	/**
	 * クライアント情報を削除します。<br>
	 * @param s サーバーが接続しているクライアント(s)に対応したソケット
	 */
	public void remove(Socket s)
	{
		connectedUsers.remove(s);
		Integer ipInteger = IPConverter.toInt(s.getInetAddress().getAddress());
		// The counter entry is never removed from the map, so an address whose connections have
		// all closed keeps a counter of 0.
		AtomicInteger counter = connectedCounterMap.get(ipInteger);
		if (counter != null){
			counter.getAndDecrement();
		}
	}

	/**
	 * 引数sの接続元アドレスからのコネクション数を返します。
	 * @param s サーバー接続済みソケット
	 * @return コネクション数。記録がない場合0。
	 */
	public int getConnectionCounter(Socket s)
	{
		Integer ipInteger = IPConverter.toInt(s.getInetAddress().getAddress());
		AtomicInteger counter = connectedCounterMap.get(ipInteger);
		if (counter != null){
			return counter.get();
		}
		return 0;
	}

	/**
	 * 現在のクライアントデータのクローンを返します。
	 * @return 現在の接続中ユーザーデータのクローン
	 */
	public Map<Socket, ClientInfo> getConnectedUsersClone()
	{
		Map<Socket, ClientInfo> out = new ConcurrentHashMap<>(); // 枠作成
		// データ移し替え
		out.putAll(connectedUsers);

		// The returned map is a separate copy of the entries as they were at putAll time, but its
		// ClientInfo values are the same instances held in the registry.
		return out;
	}
	
	/**
	 * 引数sに対応するクライアントのユーザー情報を設定します。
	 * @param s サーバー接続済みソケット
	 * @param info 設定するユーザー情報
	 */
	public synchronized void setUserInfo(Socket s, UserInfo info)
	{
		ClientInfo cinfo = connectedUsers.get(s);
		if (cinfo == null) throw new NullPointerException("キーに対応する要素がNullです。");
		cinfo.setUserInfo(info);
	}
	
	// 登録されているユーザーの状態を変更します。
	public synchronized void modifyUserState(Socket s, byte state)
	{
		// Synchronized together with setUserInfo, so a state change and a UserInfo replacement on
		// this object do not interleave; a socket not registered by put raises
		// NullPointerException.
		ClientInfo cinfo = connectedUsers.get(s);
		if (cinfo == null) throw new NullPointerException("キーに対応する要素がnullです。");
		final UserInfo uinfo = cinfo.getUserInfo();
		if (uinfo == null) throw new NullPointerException("内部のUserInfoがnullです。");
		uinfo.setState(state);
	}
}
