/*
 * Launcher that prints its start and stop to standard output, so process output can be checked,
 * and records interpreted lines.
 */
package fr.belmerix.gind.launcher;

import java.util.ArrayList;
import java.util.List;

public class TestLauncher extends AbstractLauncher {

	public final List<String> interpreted = new ArrayList<>();

	@Override
	public void startRunner(Configuration config) {
		System.out.println("runner started on " + config.getHost() + ":" + config.getPort());
	}

	@Override
	public void stopRunner() {
		System.out.println("runner stopped");
	}

	@Override
	public String getName() {
		return "Test Launcher";
	}

	@Override
	public String getPromptName() {
		return "test";
	}

	@Override
	public String getInfo() {
		return "test info";
	}

	@Override
	public boolean interpret(String command) {
		// Only lines starting with "echo " are taken; add returns true, so they are recorded and
		// reported as handled.
		return command.startsWith("echo ") && interpreted.add(command);
	}

}
