/*
 * With a limit of 3 and messages m1 to m5 added, the store drops m1 and m2 and returns the rest
 * oldest first, giving "m3m4m5".
 */
package jp.garlevio.th075altlobby.imo.Application.Data;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import jp.garlevio.th075altlobby.imo.Data.communication.InstantMessage;

public class MemoryStoredInstantMessageTest
{
	@Test
	public void keepsNewestLimitOldestFirst()
	{
		final MemoryStoredInstantMessage store = new MemoryStoredInstantMessage(3);
		for (int i = 1; i <= 5; i++) store.add(new InstantMessage("user", "m" + i, i));
		final StringBuilder kept = new StringBuilder();
		for (InstantMessage im : store.getStoredIMClone()) kept.append(im.getMessage());
		assertEquals("m3m4m5", kept.toString());
	}
}
