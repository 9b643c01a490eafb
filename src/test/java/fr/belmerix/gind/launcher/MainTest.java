/*
 * Checks that Main.getLaunchers returns SubTestLauncher alone rather than its parent, and that
 * once it is ignored TestLauncher is returned alone.
 */
package fr.belmerix.gind.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class MainTest {

	@Test
	void keepsTheSubclassAndLeavesIgnoredLaunchersOut() {
		assertEquals(SubTestLauncher.class, Main.getLaunchers().get(0).getClass());
		assertEquals(1, Main.getLaunchers().size());
		Main.addLauncherToIgnore(SubTestLauncher.class);
		assertEquals(TestLauncher.class, Main.getLaunchers().get(0).getClass());
		assertEquals(1, Main.getLaunchers().size());
	}

}
