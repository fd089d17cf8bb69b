package jp.garlevio.th075altlobby.imo.Data.communication;

/**
 * IMです。
 */
public class InstantMessage
{
	private final String name;
	private final String message;
	private final long time;

	/**
	 * @param name 送信者名
	 * @param message 本文
	 * @param time 送信時刻(ms)
	 */
	public InstantMessage(String name, String message, long time)
	{
		this.name = name;
		this.message = message;
		this.time = time;
	}

	public String getName()
	{
		return name;
	}

	public String getMessage()
	{
		return message;
	}

	public long getTime()
	{
		return time;
	}
}
