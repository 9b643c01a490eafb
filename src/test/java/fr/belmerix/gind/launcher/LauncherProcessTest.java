/*
 * Starts Main as separate processes, each with its own input and output file, and checks their
 * printed text, exit status and lock file for the version and unknown commands, a start without
 * console, a shutdown sent from a second process, the console's x task and refused starts. Any
 * child still running is killed after each test.
 */
package fr.belmerix.gind.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs Main in child JVMs from the folder bin, beside conf, since launch() ends in Runtime.exit
 */
class LauncherProcessTest {

	@TempDir
	Path root;
	/**
	 * The lock file is expected in the working folder while a runner is up and gone once it stops.
	 */
	Path bin;
	Path lock;
	/**
	 * Kept in launch order; its size numbers the next input and output files, and its keys are the
	 * children killed after each test.
	 */
	private final Map<Process, Path> outputs = new LinkedHashMap<>();

	@BeforeEach
	void layOut() throws IOException {
		bin = Files.createDirectories(root.resolve("bin"));
		lock = bin.resolve("locked");
		Files.createDirectories(root.resolve("conf"));
	}

	@AfterEach
	void endChildren() throws InterruptedException {
		for (Process process : outputs.keySet()) {
			// destroyForcibly followed by waitFor makes sure no child keeps running past the test.
			process.destroyForcibly().waitFor();
		}
	}

	private void config(String properties) throws IOException {
		Files.writeString(root.resolve("conf/config.properties"), properties);
	}

	private Process launch(String input, String... args) throws IOException {
		// Files are numbered by the count of children launched so far, so the second launch uses
		// in1 and out1.
		Path in = Files.writeString(root.resolve("in" + outputs.size()), input);
		Path out = root.resolve("out" + outputs.size());
		// Same Java and class path as the test, so the child sees the same classes, test launchers
		// included.
		List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path"), Main.class.getName()));
		command.addAll(List.of(args));
		// Errors are merged into the output file so log lines can be asserted, and bin is the
		// working folder so ../conf reaches the configuration.
		Process process = new ProcessBuilder(command).directory(bin.toFile()).redirectErrorStream(true)
				.redirectInput(in.toFile()).redirectOutput(out.toFile()).start();
		outputs.put(process, out);
		return process;
	}

	/** Waits until the child has printed the text, or has ended, and returns what it printed */
	private String waitFor(Process process, String text) throws Exception {
		// Polls up to 100 times at 100 ms, about ten seconds, stopping early once the text appears
		// or the child has exited.
		for (int i = 0; i < 100 && process.isAlive() && !Files.readString(outputs.get(process)).contains(text); i++) {
			Thread.sleep(100);
		}
		String printed = Files.readString(outputs.get(process));
		assertTrue(printed.contains(text), printed);
		return printed;
	}

	private String exitsWith(int status, Process process) throws Exception {
		// waitFor returns false on timeout, which fails here rather than hanging.
		assertTrue(process.waitFor(10, TimeUnit.SECONDS));
		assertEquals(status, process.exitValue());
		return Files.readString(outputs.get(process));
	}

	@Test
	void versionComesFromTheConfigurationAndOtherCommandsPrintTheUsage() throws Exception {
		// With no configuration file the default version is printed.
		assertTrue(exitsWith(0, launch("", "version")).contains("Version: " + Configuration.DEFAULT_VERSION));
		config("version=2.5\n");
		Files.writeString(root.resolve("conf/logger.properties"),
				"handlers=java.util.logging.ConsoleHandler\n.level=FINE\njava.util.logging.ConsoleHandler.level=FINE\n");
		String printed = exitsWith(0, launch("", "version"));
		assertTrue(printed.contains("Version: 2.5"), printed);
		// The logger file is found relative to bin, hence the ../conf path.
		assertTrue(printed.contains("load logger at: ../conf/logger.properties"), printed);
		printed = exitsWith(0, launch("", "foo"));
		assertTrue(printed.contains("Command '[foo]' is unknown"), printed);
		assertTrue(printed.contains("usage:"), printed);
	}

	@Test
	void startWithoutConsoleStopsTheRunnerOnSigterm() throws Exception {
		config("host=localhost\nport=9123\n");
		Process process = launch("", "start", "noconsole");
		String printed = waitFor(process, "Version:");
		assertTrue(printed.contains("runner started on localhost:9123"), printed);
		assertTrue(printed.contains("|" + " ".repeat(27) + "Test Launcher"), printed);
		assertTrue(Files.exists(lock));
		process.destroy();
		// On Unix destroy sends SIGTERM, so the exit status is 128 plus 15; the runner is still
		// stopped and the lock removed.
		assertTrue(exitsWith(143, process).contains("runner stopped"));
		assertFalse(Files.exists(lock));
	}

	@Test
	void shutdownFromTheSameFolderStopsTheRunningInstance() throws Exception {
		Process process = launch("", "start", "noconsole");
		waitFor(process, "Version:");
		// A second process from the same bin folder sends shutdown; it exits 0, and so does the
		// running one.
		exitsWith(0, launch("", "shutdown"));
		String printed = exitsWith(0, process);
		// Split counts occurrences: output with one "runner stopped" followed by more text gives
		// two pieces, so one stop.
		assertEquals(1, printed.split("runner stopped").length - 1, printed);
		assertFalse(Files.exists(lock));
	}

	@Test
	void consoleShutdownStopsTheLauncher() throws Exception {
		// No argument opens the console, and the input x runs the shutdown task.
		String printed = exitsWith(0, launch("x\n"));
		assertTrue(printed.contains("test> "), printed);
		assertTrue(printed.contains("runner stopped"), printed);
		assertFalse(Files.exists(lock));
	}

	@Test
	void startIsRefusedWhileLockedOrWithoutPort() throws Exception {
		Process running = launch("", "start", "noconsole");
		waitFor(running, "Version:");
		assertTrue(exitsWith(1, launch("", "start", "noconsole")).contains("Can not start server"));
		// the refused start leaves the lock, and the instance, running
		assertTrue(Files.exists(lock));
		assertTrue(running.isAlive());
		// With port 0 and the lock removed, start reaches the parameter check; only the printed
		// error is awaited, not the exit.
		config("port=0\n");
		Files.deleteIfExists(lock);
		waitFor(launch("", "start", "noconsole"), "Wrong host or port parameters");
	}

}
