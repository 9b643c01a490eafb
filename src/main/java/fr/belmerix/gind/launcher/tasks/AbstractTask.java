/*
 * Base for a console command: a subclass implements doProcess with the words after the command
 * word, and the console matches that word against name or shortcut and lists description.
 */
package fr.belmerix.gind.launcher.tasks;

import fr.belmerix.gind.launcher.AbstractLauncher;

import java.util.List;

public abstract class AbstractTask {

	/**
	 * Null until setLauncher is called; CommandReader sets it on each task it builds.
	 */
	protected AbstractLauncher launcher = null;

	private String name = null;
	private String shortcut = null;
	private String description = null;

	public abstract void doProcess(List<String> args) throws Exception;

	public void setLauncher(AbstractLauncher launcher) {
		this.launcher = launcher;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getShortcut() {
		return shortcut;
	}

	public void setShortcut(String shortcut) {
		this.shortcut = shortcut;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
