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
 			// The oldest entry is dropped from the head before appending, so the queue stays
 			// oldest-first.
 			if (storedIM.size() > storeLimit) storedIM.remove();
 			storedIM.add(im);
		}
 	}
 	
 	public MemoryStoredInstantMessage(int limit)
 	{
 		storedIM = new ArrayDeque<>();
 		storeLimit = limit;
 	}
}
