package jp.garlevio.th075altlobby.imo.Data.IPConverter;

public class IPConverter
{
	/**
	 * アドレスのバイト列を1つのintにします。
	 * @param address アドレスのバイト列
	 * @return 変換後の値
	 */
	public static int toInt(byte[] address)
	{
		int ip = 0;
		for (byte b : address) ip = (ip << 8) | (b & 0xff);
		return ip;
	}
}
