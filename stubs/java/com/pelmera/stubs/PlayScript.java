package com.pelmera.stubs;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: plays the game under Robolectric from a script of commands (see GameHost.command),
 * by default stubs/default-script.txt. Run it with
 *   mvn -q test -Dtest=PlayScript -Dscript=FILE -Drobolectric.logging=stdout
 */
@RunWith(RobolectricTestRunner.class)
public class PlayScript
{
	@Test
	public void play() throws Exception
	{
		UploadServerStandIn.start();
		GameHost host = new GameHost().start();
		for (String line : Files.readAllLines(Paths.get(System.getProperty("script", "stubs/default-script.txt"))))
		{
			System.out.println("> " + line);
			host.command(line);
		}
	}
};
