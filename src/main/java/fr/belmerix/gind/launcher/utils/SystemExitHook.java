/*
 * Thread meant to run at system exit: it stops the launcher's runner, cancels the shared scheduled
 * executor, prints a timestamped stopped or failed message, then frees the lock file when allowed.
 * The executor is created with the hook and exposed through getScheduledExecutor, so work
 * scheduled elsewhere is cancelled here.
 */
package fr.belmerix.gind.launcher.utils;

import fr.belmerix.gind.launcher.AbstractLauncher;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Code called on System exit
 *
 */
public class SystemExitHook extends Thread {
	private Locker locker;
	private AbstractLauncher launcher;
	/**
	 * When true, the hook ends by calling Runtime.exit with exitStatus after cleanup.
	 */
	public static boolean systemexist = false;
	public static int exitStatus = 0;

	private ScheduledExecutorService scheduledExecutor = Executors.newSingleThreadScheduledExecutor();

	public SystemExitHook(Locker locker, AbstractLauncher launcher) {
		this.locker = locker;
		this.launcher = launcher;
	}

	@Override
	public synchronized void run() {
		SimpleDateFormat sdf = new SimpleDateFormat();
		try {
			this.launcher.stopRunner();
			// shutdownNow interrupts running tasks and drops queued ones instead of waiting for
			// them.
			scheduledExecutor.shutdownNow();
			System.out.println("Application is stopping...");

			Date date = new Date(System.currentTimeMillis());
			System.out.println(launcher.getName() + " is properly stopped - " + sdf.format(date));
		} catch (Throwable e) {
			// Simply print the stack trace here
			e.printStackTrace(System.err);

			Date date = new Date(System.currentTimeMillis());
			System.out.println(launcher.getName() + " is not properly stopped - " + sdf.format(date) + ": " + e.getMessage());
		} finally {
			// only the instance that locked, or a launcher asked to stop (the shutdown command), frees the lock
			if (this.locker.isLocked() && (this.locker.isOwner() || launcher.isStop()))
				this.locker.unlock();
			if (SystemExitHook.systemexist)
				Runtime.getRuntime().exit(exitStatus);
		}
	}

	public ScheduledExecutorService getScheduledExecutor() {
		return scheduledExecutor;
	}
}
