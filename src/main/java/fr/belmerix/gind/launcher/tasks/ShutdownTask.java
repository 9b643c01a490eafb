/*
 * Defines a task named "shutdown", shortcut "x", that only sets the launcher's stop flag without
 * exiting itself.
 */
package fr.belmerix.gind.launcher.tasks;

import java.util.List;

public class ShutdownTask extends AbstractTask {

	public ShutdownTask() {
		super();
		setName("shutdown");
		setShortcut("x");
		setDescription("Shutdown...");
	}

	@Override
	public void doProcess(List<String> args) throws Exception {
		launcher.setStop(true);
	}

}
