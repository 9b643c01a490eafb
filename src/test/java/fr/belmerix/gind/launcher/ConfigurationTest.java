/*
 * Checks that a Configuration read from a file URL takes host from the file despite spaces around
 * '=', keeps unknown keys in its properties, and falls back to port 9000 and the default version.
 */
package fr.belmerix.gind.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigurationTest {

	@Test
	void fileFromUrlFallsBackToDefaults(@TempDir Path dir) throws Exception {
		Path file = Files.writeString(dir.resolve("config.properties"), "host = example.test\nother=x\n");
		Configuration conf = new Configuration(file.toUri().toURL());
		assertEquals("example.test", conf.getHost());
		assertEquals(9000, conf.getPort());
		assertEquals(Configuration.DEFAULT_VERSION, conf.getVersion());
		assertEquals("x", conf.getProperties().get("other"));
	}

}
