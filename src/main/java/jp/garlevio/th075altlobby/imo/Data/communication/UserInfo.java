/*
 * A user's name and address, fixed at creation, and a volatile state that starts at 0 and can be
 * changed while other threads read it.
 */
package jp.garlevio.th075altlobby.imo.Data.communication;

/**
 * ユーザー情報です。
 */
public class UserInfo
{
	private final String name;
	private final String address;
	private volatile byte state;

	/**
	 * @param name ユーザー名
	 * @param address 接続先アドレス
	 */
	public UserInfo(String name, String address)
	{
		this.name = name;
		this.address = address;
	}

	public String getName()
	{
		return name;
	}

	public String getAddress()
	{
		return address;
	}

	public byte getState()
	{
		return state;
	}

	public void setState(byte state)
	{
		this.state = state;
	}
}
