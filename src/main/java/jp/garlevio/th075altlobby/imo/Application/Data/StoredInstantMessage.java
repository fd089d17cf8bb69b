/*
 * Contract for keeping instant messages, where MemoryStoredInstantMessage implements it in memory
 * and drops the oldest message once its limit is exceeded.
 */
package jp.garlevio.th075altlobby.imo.Application.Data;

import java.util.Queue;

import jp.garlevio.th075altlobby.imo.Data.communication.InstantMessage;

public interface StoredInstantMessage 
{
	/**
	 * 全てのIMを返します。このオブジェクトの日付の順番は新しいものほどキューから遠くなります。
	 * 取り出す場合は、queueをremoveし、不要になったらnullにしてください。
	 * @return 全てのIM
	 */
	public Queue<InstantMessage> getStoredIMClone();
	
	/**
	 * IMをこのオブジェクトに追加します。
	 * @param im 追加するIM
	 */
	public void add(InstantMessage im);

}
