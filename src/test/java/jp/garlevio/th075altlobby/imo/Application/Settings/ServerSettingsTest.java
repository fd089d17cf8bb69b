/*
 * Checks ServerSettings against alt_lobby_server_config.ini in the working directory, which load
 * rewrites before constructing new settings: a missing file is created with defaults, unusable
 * numbers give defaults, and each side of an address translation falls back on its own.
 */
package jp.garlevio.th075altlobby.imo.Application.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;

public class ServerSettingsTest
{
	private static final Path INI = Paths.get("alt_lobby_server_config.ini");

	private static ServerSettings load(String... lines) throws IOException
	{
		Files.write(INI, Arrays.asList(lines));
		return new ServerSettings();
	}

	private static void assertNumberDefaults(ServerSettings s)
	{
		// Defaults: ports 9555 and 9556, 256 connections in all, 1 per address, 30 stored IMs.
		assertEquals(9555, s.getSeverPort());
		assertEquals(9556, s.getServerCommandPort());
		assertEquals(256, s.getMaxConnection());
		assertEquals(1, s.getClientMaxConnection());
		assertEquals(30, s.getInstantMessageStoreLimit());
	}

	@Test
	public void missingFileIsWrittenWithDefaults() throws IOException
	{
		Files.deleteIfExists(INI);
		new ServerSettings();
		// Only three keys of the written file are checked.
		assertTrue(Files.readAllLines(INI).containsAll(Arrays.asList("port=9555", "command_port=9556", "IM_limit=30")));
		assertNumberDefaults(new ServerSettings());
	}

	@Test
	public void missingOrBadValueGivesDefault() throws IOException
	{
		// Non-numbers, an empty value and 1.5 all give the default, as does a file with no lines.
		assertNumberDefaults(load("port=x", "command_port=", "max_connection=1.5", "client_max_connection=one", "IM_limit=many"));
		final ServerSettings s = load();
		assertNumberDefaults(s);
		assertEquals("instant_messages.log", s.getInstantMessagesPath());
		assertEquals("127.0.0.1", s.getFromAddress());
		assertEquals("127.0.0.1", s.getToAddress());
	}

	@Test
	public void addressTranslationSplitsAtArrow() throws IOException
	{
		ServerSettings s = load("address_translation=10.0.0.1->10.0.0.2");
		assertEquals("10.0.0.1", s.getFromAddress());
		assertEquals("10.0.0.2", s.getToAddress());
		s = load("address_translation=host->10.0.0.2");
		assertEquals("127.0.0.1", s.getFromAddress());
		assertEquals("10.0.0.2", s.getToAddress());
		s = load("address_translation=10.0.0.1->host");
		assertEquals("10.0.0.1", s.getFromAddress());
		assertEquals("127.0.0.1", s.getToAddress());
		s = load("address_translation=10.0.0.1");
		assertEquals("127.0.0.1", s.getFromAddress());
		assertEquals("127.0.0.1", s.getToAddress());
	}
}
