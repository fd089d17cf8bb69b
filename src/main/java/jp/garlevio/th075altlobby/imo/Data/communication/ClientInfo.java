/*
 * Pairs a connection's input and output threads with its UserInfo, which stays null until
 * USER_INFO and is volatile because an input thread sets it while other threads read it.
 */
package jp.garlevio.th075altlobby.imo.Data.communication;

/**
 * 接続中クライアントのスレッドとユーザー情報です。
 */
public class ClientInfo
{
	private final AbstractInputThread inputThread;
	private final AbstractOutputThread outputThread;
	/** USER_INFO受信前はnull */
	private volatile UserInfo userInfo;

	public ClientInfo(AbstractInputThread in, AbstractOutputThread out)
	{
		inputThread = in;
		outputThread = out;
	}

	public AbstractOutputThread getOutputThread()
	{
		return outputThread;
	}

	public UserInfo getUserInfo()
	{
		return userInfo;
	}

	public void setUserInfo(UserInfo info)
	{
		userInfo = info;
	}
}
