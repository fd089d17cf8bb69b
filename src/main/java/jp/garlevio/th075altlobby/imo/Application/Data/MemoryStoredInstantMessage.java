package jp.garlevio.th075altlobby.imo.Application.Data;

import java.util.ArrayDeque;
import java.util.Queue;

import jp.garlevio.th075altlobby.imo.Data.communication.InstantMessage;

/**
 * このクラスは、マルチスレッドに対応しています。
 * Storage: 
 * メモリ
 * Thread-safe: yes
 */
public class MemoryStoredInstantMessage implements StoredInstantMessage 
{
 	/**
 	 * ArrayDeque is not synchronized, so every access goes through the lock on this.
 	 */
 	private final Queue<InstantMessage> storedIM;
 	private final int storeLimit;
 	
 	@Override
 	public Queue<InstantMessage> getStoredIMClone()
 	{
 		Queue<InstantMessage> list;
 		synchronized (this) {
			// The copy is taken under the lock, so callers can iterate it without holding the
			// lock.
			list = new ArrayDeque<>(storedIM);
		}
 		return list;
 	}
 	
 	@Override
 	public void add(InstantMessage im)
 	{
 		synchronized (this) {
 			// The new entry is appended, then the oldest is dropped from the head once over the
 			// limit, so the queue stays oldest-first.
 			storedIM.add(im);
 			if (storedIM.size() > storeLimit) storedIM.remove();
		}
 	}
 	
 	public MemoryStoredInstantMessage(int limit)
 	{
 		storedIM = new ArrayDeque<>();
 		storeLimit = limit;
 	}
}
