/*
 * Defines a task named "info", shortcut "i", that prints a heading followed by the launcher's
 * getInfo text.
 */
package fr.belmerix.gind.launcher.tasks;

import java.util.List;

public class InfoTask extends AbstractTask {

	public InfoTask() {
		super();
		setShortcut("i");
		setName("info");
		setDescription("Display information");
	}

	@Override
	public void doProcess(List<String> args) throws Exception {
		System.out.println("Information:");
		System.out.println(launcher.getInfo());
	}

}
