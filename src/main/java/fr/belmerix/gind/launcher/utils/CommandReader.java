/*
 * Reads standard input line by line until the launcher's stop flag is set, printing the prompt
 * before each line. The first word picks a task by name or shortcut, and that task gets the
 * remaining words; a line no task takes goes whole to the launcher's interpret, and if that
 * returns false the task list is printed.
 */
package fr.belmerix.gind.launcher.utils;

import fr.belmerix.gind.launcher.AbstractLauncher;
import fr.belmerix.gind.launcher.tasks.AbstractTask;
import fr.belmerix.gind.launcher.tasks.InfoTask;
import fr.belmerix.gind.launcher.tasks.ShutdownTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Console of a started launcher: runs its tasks and hands other lines to the launcher
 *
 */
public class CommandReader {

	private AbstractLauncher launcher;
	private List<AbstractTask> tasks = new ArrayList<>();

	public CommandReader(AbstractLauncher launcher) {
		this.launcher = launcher;
		this.tasks.add(new InfoTask());
		this.tasks.add(new ShutdownTask());
		for (AbstractTask task : tasks) {
			task.setLauncher(launcher);
		}
	}

	public void read() throws Exception {
		BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
		while (!launcher.isStop()) {
			System.out.print(launcher.getPromptName() + "> ");
			String line = reader.readLine();
			// End of input sets the stop flag, so a closed standard input ends the loop instead of
			// reading null forever.
			if (line == null) {
				launcher.setStop(true);
			} else if (!line.isBlank()) {
				// Trimming first keeps leading spaces from giving an empty first word; for example
				// "  info  a" becomes [info, a] and the task gets [a].
				List<String> args = new ArrayList<>(Arrays.asList(line.trim().split("\\s+")));
				AbstractTask task = getTask(args.remove(0));
				if (task != null) {
					task.doProcess(args);
				} else if (!launcher.interpret(line)) {
					System.out.println(String.format("Command '%s' is unknown, tasks are:", line));
					for (AbstractTask t : tasks) {
						System.out.println(String.format(" %s (%s): %s", t.getName(), t.getShortcut(), t.getDescription()));
					}
				}
			}
		}
	}

	private AbstractTask getTask(String word) {
		for (AbstractTask task : tasks) {
			if (word.equals(task.getName()) || word.equals(task.getShortcut())) {
				return task;
			}
		}
		return null;
	}
}
