/*
 * Feeds fixed input to a TestLauncher's console with standard input and output swapped, then
 * checks the printed info, a single task list for the unknown foo, and that the echo line reached
 * interpret.
 */
package fr.belmerix.gind.launcher.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.List;

import org.junit.jupiter.api.Test;

import fr.belmerix.gind.launcher.TestLauncher;

class CommandReaderTest {

	@Test
	void runsTasksAndHandsOtherLinesToTheLauncher() throws Exception {
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		TestLauncher launcher = new TestLauncher();
		try {
			// The blank line is skipped, and x stops the launcher, ending the first read.
			System.setIn(new ByteArrayInputStream("info\n\necho hello\nfoo\nx\n".getBytes()));
			System.setOut(new PrintStream(printed, true));
			launcher.getConsole().read();
			assertTrue(launcher.isStop());
			// at the end of standard input the console stops as well
			launcher.setStop(false);
			// The first reader already consumed the short input, so this read sees end of input at
			// once.
			launcher.getConsole().read();
			assertTrue(launcher.isStop());
		} finally {
			// Restored in finally so a failing assertion leaves no swapped streams behind for
			// other tests.
			System.setIn(in);
			System.setOut(out);
		}
		String text = printed.toString();
		assertTrue(text.contains("Information:" + System.lineSeparator() + "test info"), text);
		assertEquals(List.of("echo hello"), launcher.interpreted);
		assertEquals(1, text.split("is unknown").length - 1, text);
		assertTrue(text.contains("Command 'foo' is unknown"), text);
		assertTrue(text.contains(" info (i): Display information"), text);
		assertTrue(text.contains(" shutdown (x): Shutdown..."), text);
	}

}
