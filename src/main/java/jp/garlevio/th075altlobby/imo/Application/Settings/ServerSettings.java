/*
 * Loads key/value settings from alt_lobby_server_config.ini into a Properties object once, at
 * construction, and writes a default file when none exists. Each getter then reads one key and
 * falls back to a hard-coded default, with a log message, when the key is missing or cannot be
 * parsed. No getter checks ranges. The address translation is a single "from->to" string that
 * getFromAddress and getToAddress each split on their own.
 */
package jp.garlevio.th075altlobby.imo.Application.Settings;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Properties;
import java.util.logging.Logger;

public class ServerSettings 
{
	private final static Logger logger = Logger.getLogger("jp.garlevio.th075altlobby.imo.Application.Settings");
 	
 	private final Properties settings;
 	
 	/**
 	 * 設定ファイルから設定を読み込みます
 	 * 設定ファイルが見つからない場合、新規作成します
 	 * ただし、入力値が不正な値の場合、ここでは判断されません
 	 */
 	public ServerSettings() 
 	{
 		settings = new Properties();
 		try {
			// The file name is relative, so it resolves against the process working directory;
			// try-with-resources closes the reader even when load fails.
			try (BufferedReader reader = new BufferedReader(new FileReader("alt_lobby_server_config.ini"))) {
				settings.load(reader);
			}
		} catch (FileNotFoundException e) {
			// 新規ファイル作成
 			try {
	 			// These defaults are put only when the file is missing, and each matches the
	 			// fallback of its getter, so a fresh file behaves the same as one with no keys.
	 			settings.put("IM_limit", "30");
	 			settings.put("command_port", "9556");
	 			settings.put("client_max_connection", "1");
	 			settings.put("max_connection", "256");
	 			settings.put("port", "9555");
	 			settings.put("address_translation", "127.0.0.1->127.0.0.1");
	 			settings.put("instant_messages_filepath", "instant_messages.log");
	 			// The values are already in settings before this write, so if creating or writing
	 			// the file fails, the defaults still apply in memory for this run.
	 			try (BufferedWriter writer = new BufferedWriter(new FileWriter("alt_lobby_server_config.ini"))) {
	 				settings.store(writer, "alt_lobby_server");
	 			}
 			} catch (IOException e1) {}
 			logger.info("設定ファイルが見つかりませんでした。デフォルトの設定を適応します。");
		} catch (IOException e) {
			// No defaults are put on this path, so each getter applies its own fallback for any
			// key that is absent from settings.
			logger.info("設定ファイル読み込み中にIO例外が発生しました。デフォルトの設定を適応します。");
		}
 	}

 	/**
 	 * IMの保管先パスを取得します
 	 * @return IM保管先パス
 	 */
 	public String getInstantMessagesPath() 
 	{
 		String path = settings.getProperty("instant_messages_filepath");
 		if (path == null) {
 			logger.info("IM保管先ファイルの設定がありません。デフォルト値[instant_messages.log]を使用します。");
 			path = "instant_messages.log";
 		}
		return path;
	}

 	public String getToAddress()
 	{
		// 変換後アドレスの取得
 		final String address_translation = settings.getProperty("address_translation");
 		if (address_translation == null) {
 			logger.info("アドレス変換の設定がありません。デフォルト値[127.0.0.1]を使用します。");
 			return "127.0.0.1";
 		}
 		
 		final int pos = address_translation.indexOf("->");
 		if (pos == -1) {
 			logger.info("変換元アドレスの設定に誤りがあります。デフォルト値[127.0.0.1]を使用します。");
 			return "127.0.0.1";
 		}
 		
		final String to_address_string = address_translation.substring(pos + 2);
		// The pattern requires exactly four dot-separated digit runs and nothing else; it does not
		// bound the value of each run.
		if (!to_address_string.matches("^\\d+\\.\\d+\\.\\d+\\.\\d+$")) {
			logger.info("変換先アドレスの設定に誤りがあります。デフォルト値[127.0.0.1]を使用します。");
 			return "127.0.0.1";
		}
		return to_address_string;
 	}
 	
 	public String getFromAddress()
 	{
 		// 変換元アドレスの取得
 		final String address_translation = settings.getProperty("address_translation");
 		if (address_translation == null) {
 			logger.info("アドレス変換の設定がありません。デフォルト値[127.0.0.1]を使用します。");
 			return "127.0.0.1";
 		}
 		
 		final int pos = address_translation.indexOf("->");
 		if (pos == -1) {
 			logger.info("変換元アドレスの設定に誤りがあります。デフォルト値[127.0.0.1]を使用します。");
 			return "127.0.0.1";
 		}
 		
		final String from_address_string = address_translation.substring(0, pos);
		if (!from_address_string.matches("^\\d+\\.\\d+\\.\\d+\\.\\d+$")) {
			logger.info("変換元アドレスの設定に誤りがあります。デフォルト値[127.0.0.1]を使用します。");
 			return "127.0.0.1";
		}
		return from_address_string;
 	}
 	
 	public int getInstantMessageStoreLimit()
 	{
		final String im_limit_string = settings.getProperty("IM_limit");
		if (im_limit_string == null) {
			logger.info("IM保管数の設定がありません。デフォルト値[30]を使用します。");
			return 30;
		}
		final int im_limit;
		try {
			// parseInt accepts a sign, so "-5" is returned as is, while a value with a trailing
			// space such as "30 " throws and yields the default 30.
			im_limit = Integer.parseInt(im_limit_string);
		} catch (NumberFormatException e) {
			logger.info("IM保管数の設定に誤りがあります。デフォルト値[30]を使用します。");
			return 30;
		}
		return im_limit;
 	}
 	
 	/**
 	 * コマンドポート番号を取得します
 	 * @return コマンドポート番号
 	 */
 	public int getServerCommandPort() 
 	{
 		final String server_port_string = settings.getProperty("command_port");
 		if (server_port_string == null) {
 			logger.info("コマンドポート番号の設定がありません。デフォルト値[9556]を使用します。");
			return 9556;
 		}
 		final int server_port;
 		try {
			// LobbyServerShutdown reads this same key to connect, so both must find the same
			// config file from their working directories to agree on the port.
			server_port = Integer.parseInt(server_port_string);
		} catch (NumberFormatException e) {
			logger.info("コマンドポート番号の設定に誤りがあります。デフォルト値[9556]を使用します。");
			return 9556;
		}
		return server_port;
 	}
 	
 	/**
 	 * 同時接続可能クライアント数を取得します
 	 * @return 同時接続可能クライアント数
 	 */
 	public int getClientMaxConnection()
 	{
 		final String server_client_max_connection_string = settings.getProperty("client_max_connection");
 		if (server_client_max_connection_string == null) {
 			logger.info("クライアントコネクション数の設定がありません。デフォルト値[1]を使用します。");
    		return 1;
		}
 		final int server_client_max_connection;
		try {
			server_client_max_connection = Integer.parseInt(server_client_max_connection_string);
		} catch (NumberFormatException e) {
			logger.info("クライアントコネクション数の設定に誤りがあります。デフォルト値[1]を使用します。");
			return 1;
		}
		return server_client_max_connection;
 	}
 	
 	/**
 	 * 同時接続可能数の最大値を取得します
 	 * @return 同時接続可能数の最大値
 	 */
 	public int getMaxConnection()
 	{
 		final String server_max_connection_string = settings.getProperty("max_connection");
 		if (server_max_connection_string == null) {
 			logger.info("コネクション数の設定がありません。デフォルト値[256]を使用します。");
			return 256;
 		}
 		final int server_max_connection;
		try {
			server_max_connection = Integer.parseInt(server_max_connection_string);
		} catch (NumberFormatException e) {
			logger.info("コネクション数の設定に誤りがあります。デフォルト値[256]を使用します。");
			return 256;
		}
		return server_max_connection;
	}
 	
 	/**
 	 * ポート番号を取得します
 	 * @return ポート番号
 	 */
 	public int getSeverPort()
 	{
 		// Reads the key "port", which is separate from "command_port"; the same parse-or-default
 		// rule applies, with 9555 as the fallback.
 		final String server_port_string = settings.getProperty("port");
 		if (server_port_string == null) {
 			logger.info("ポート番号の設定がありません。デフォルト値[9555]を使用します。");
 			return 9555;
 		}
 		final int server_port;
		try {
			server_port = Integer.parseInt(server_port_string);
		} catch (NumberFormatException e) {
			logger.info("ポート番号の設定に誤りがあります。デフォルト値[9555]を使用します。");
			return 9555;
		}
		return server_port;
	}
 	
 	
}
