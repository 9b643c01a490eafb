/*
 * Drives a launcher's life cycle from command-line words. launch picks shutdown, version or start.
 * start takes the Locker lock on the working directory, registers the exit hook, reads host and
 * port, starts the subclass runner and prints a banner; launch then either reads console commands
 * or sleeps until the stop flag is set. Every path through launch ends in shutdown, which
 * unregisters the exit hook and runs it inline. A scheduled task shuts the process down once the
 * lock is released, so releasing it acts as a stop signal.
 */
package fr.belmerix.gind.launcher;

import fr.belmerix.gind.launcher.utils.CommandReader;
import fr.belmerix.gind.launcher.utils.Locker;
import fr.belmerix.gind.launcher.utils.SystemExitHook;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.LogManager;
import java.util.logging.Logger;

public abstract class AbstractLauncher {

	private static Logger LOG = Logger.getLogger(AbstractLauncher.class.getName());

	private static final int BANNER_SIZE = 70;

	private static final String NO_CONSOLE = "noconsole";

	private static final String START_COMMAND = "start";
	private static final String SHUTDOWN_COMMAND = "shutdown";
	private static final String VERSION_COMMAND = "version";

	private static final String LOGGER_PATH = "../conf";
	private static final String LOGGER_FILE = "logger.properties";

	private Configuration conf = null;

	/**
	 * Static, so setUseHook affects every launcher. When false, start neither checks nor takes the
	 * lock and schedules no lock watch, but the exit hook is still registered.
	 */
	private static boolean useHook = true;
	/**
	 * Set by the shutdown command or through setStop; the no-console wait loop reads it only
	 * between ten-minute sleeps.
	 */
	private boolean stop = false;

	protected final Locker locker = new Locker(new File("."));
	protected SystemExitHook systemExitHook = new SystemExitHook(locker, this);

	protected CommandReader console = null;

	static {
		// Logging is configured once, when the class loads. A logger.properties under ../conf,
		// resolved against the working directory, wins over the copy packaged beside this class;
		// if neither exists the JVM defaults stay. Any failure surfaces as an
		// ExceptionInInitializerError, making the class unusable.
		InputStream inputStream = null;
		try {
			File logger = new File(LOGGER_PATH + "/" + LOGGER_FILE);
			if (logger.exists()) {
				inputStream = new FileInputStream(logger);
				LogManager.getLogManager().readConfiguration(inputStream);
				LOG.fine("load logger at: " + logger);
			} else {
				inputStream = AbstractLauncher.class.getResourceAsStream(LOGGER_FILE);
				if (inputStream != null) {
					LogManager.getLogManager().readConfiguration(inputStream);
				}
				LOG.fine("load logger in classpath: " + LOGGER_FILE);
			}
		} catch (Exception e) {
			throw new RuntimeException("couldn't initialize logging properly", e);
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					throw new RuntimeException("couldn't initialize logging properly", e);
				}
			}
		}
	}

	public AbstractLauncher() {
		this.console = new CommandReader(this);
	}

	public boolean isStop() {
		return stop;
	}

	public void setStop(boolean stop) {
		this.stop = stop;
	}

	protected void showBanner() {
		// The frame is 70 columns wide, or the name length plus 70 for names longer than 70. The
		// name line pads (size-2-len)/2 on the left and (size-1-len)/2 on the right so an odd
		// remainder goes right: for size 70 and an 11-character name, 1+28+11+29+1 = 70.
		int size = BANNER_SIZE;
		if (getName().length() > BANNER_SIZE) {
			size = getName().length() + BANNER_SIZE;
		}
		System.out.println();
		print("-", size);
		System.out.println();
		System.out.print("|");
		print(" ", size - 2);
		System.out.println("|");
		System.out.print("|");
		print(" ", (size - 2 - getName().length()) / 2);
		System.out.print(getName());
		print(" ", (size - 1 - getName().length()) / 2);
		System.out.println("|");
		System.out.print("|");
		print(" ", size - 2);
		System.out.println("|");
		print("-", size);
		System.out.println();
		version();
		System.out.println();
	}

	private void print(String token, int size) {
		for (int i = 0; i < size; i++) {
			System.out.print(token);
		}
	}

	public void launch(String[] args) {
		List<String> command = new ArrayList<String>();

		try {
			conf = new Configuration();

			boolean withConsole = true;

			// check command
			if (args == null || args.length == 0) {
				// With no arguments the command defaults to start, so a bare launch starts with a
				// console. The list is printed before the arguments are appended, so it shows only
				// this default.
				command.add(START_COMMAND);
			}
			System.out.println("command = " + command);

			if (args != null) {
				for (String arg : args) {
					command.add(arg);
					// noconsole stays in the command list but is not a command by itself: launched
					// with only noconsole, the list lacks start and reaches the usage branch.
					if (NO_CONSOLE.equals(arg)) {
						withConsole = false;
					}
				}
			}

			// Commands are matched anywhere in the list, shutdown first, then version, then start,
			// so "start shutdown" only stops. The shutdown branch just sets the flag; the real
			// work is the shutdown call in finally.
			if (command.contains(SHUTDOWN_COMMAND)) {
				System.out.println(getName() + " is stopping...");
				setStop(true);
			} else if (command.contains(VERSION_COMMAND)) {
				version();
			} else if (command.contains(START_COMMAND)) {
				System.out.println("application is starting...");
				start();

				if (withConsole) {
					this.console.read();
				} else {
					while (!this.isStop()) {
						try {
							// Polls the stop flag every 600000 ms (ten minutes), so a stop request
							// can take that long to end this loop.
							Thread.sleep(600000);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} else { // print usage
				System.out.println(String.format("Command '%s' is unknown", command));
				printUsage();
			}

		} catch (Throwable e) {
			System.out.println("Command processing error : " + command);
			// Marks the run as failed, then waits for one byte on standard input so a console
			// window stays open to show the trace before shutdown runs.
			SystemExitHook.exitStatus = 1;
			e.printStackTrace(System.err);
			System.out.println("Sorry, tape enter to quit");
			BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
			try {
				br.read();
			} catch (IOException e1) {
			}

		} finally {
			// Runs on every outcome, including version, usage and errors, so the exit hook
			// executes whenever launch returns.
			shutdown();
		}
	}

	public void start() throws Exception {

		// check is locked
		if (useHook) {
			// A lock that is already held, for instance by another instance sharing this working
			// directory, aborts the start before the hook is registered or anything is started.
			if (locker.isLocked()) {
				throw new Exception("Can not start server, remove lock file from root path or stop server");
			}
			locker.lock();
		}

		// add shutdown hooks
		Runtime.getRuntime().addShutdownHook(systemExitHook);

		// check paramaters
		Configuration conf = new Configuration();
		// This fresh Configuration is the one handed to the runner; the conf field used by version
		// is a separate instance, and both read CONFIG when constructed.
		String host = conf.getHost();
		int port = conf.getPort();

		// The port must be positive; a non-numeric port already fails inside getPort with
		// NumberFormatException.
		if (host == null || port <= 0) {
			throw new Exception("Wrong host or port parameters!!!");
		} else {
			// start runner
			startRunner(conf);
			// print banner und show server running
			showBanner();

			// check if locker is set every one seconds
			if (useHook) {
				// Checks the lock every second on the hook's scheduler, starting at once. When the
				// lock is gone the process shuts down, and a failure during that shutdown exits
				// the JVM with status -1.
				systemExitHook.getScheduledExecutor().scheduleWithFixedDelay(new Runnable() {
					@Override
					public void run() {
						if (!locker.isLocked()) {
							try {
								shutdown();
							} catch (Throwable e) {
								e.printStackTrace();
								System.exit(-1);
							}
						}
					}
				}, 0, 1000, TimeUnit.MILLISECONDS);
			}
		}
	}

	/**
	 * Synchronized because launch's finally block and the lock-watch task can both call it.
	 * removeShutdownHook returns false rather than failing when start never registered the hook,
	 * as for version or usage.
	 */
	public synchronized void shutdown() {
		// the hook must not run again while this exits the JVM
		Runtime.getRuntime().removeShutdownHook(systemExitHook);
		SystemExitHook.systemexist = true;
		systemExitHook.run();
	}

	public void version() {
		// Reads the conf field assigned in launch, so it needs launch to have run first.
		System.out.println("Version: " + this.conf.getVersion());
	}

	protected void printUsage() {
		System.out.println("usage:");
		System.out.println(" -" + START_COMMAND + "                  start " + getName());
		System.out.println(" -" + SHUTDOWN_COMMAND + "               shutdown " + getName());
		System.out.println(" -" + VERSION_COMMAND + "                get " + getName() + " version");
	}

	public CommandReader getConsole() {
		return console;
	}

	public boolean interpret(String command) {
		// Returns false for every command; overriding lets a subclass accept its own console
		// commands.
		return false;
	}

	protected void printSpecificStartMessage() {
	}

	public abstract void startRunner(Configuration config) throws Exception;

	public abstract void stopRunner() throws Exception;

	public abstract String getName();

	public abstract String getPromptName();

	public abstract String getInfo();

	public static void setUseHook(boolean useHook) {
		AbstractLauncher.useHook = useHook;
	}

}
