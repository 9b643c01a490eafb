/*
 * Picks exactly one launcher implementation registered through ServiceLoader and hands it the
 * command-line arguments. Discovery drops classes on the ignore list, then drops any launcher
 * whose class another found launcher extends, so the most derived one wins. Zero or several
 * survivors is an error.
 */
package fr.belmerix.gind.launcher;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceLoader;
import java.util.logging.Logger;

public class Main {

	private static Logger LOG = Logger.getLogger(Main.class.getName());

	private static ServiceLoader<AbstractLauncher> launcherLoader = ServiceLoader.load(AbstractLauncher.class);
	private static List<AbstractLauncher> launchers = new ArrayList<>();
	private static List<Class<? extends AbstractLauncher>> launchersToIgnore = new ArrayList<>();

	private static AbstractLauncher mainLauncher = null;

	public static void main(String[] args) throws Exception {
		System.setProperty("file.encoding", "UTF-8");
		launchers = getLaunchers();
		// getLaunchers either returns a single element here or throws.
		mainLauncher = launchers.get(0);
		mainLauncher.launch(args);
	}

	public static void stop() throws Exception {
		// Requires main to have set mainLauncher first.
		mainLauncher.stopRunner();
	}

	public static List<AbstractLauncher> getLaunchers() {
		List<AbstractLauncher> launchers = new ArrayList<>();
		// reload discards cached providers, so each call instantiates the launchers anew.
		launcherLoader.reload();
		Iterator<AbstractLauncher> launcherIterator = launcherLoader.iterator();
		while (launcherIterator.hasNext()) {
			AbstractLauncher launcher = launcherIterator.next();
			System.out.println("launcher found : " + launcher);
			System.out.println("Verify launchersToIgnore : " + launchersToIgnore);
			if (!contains(launchersToIgnore, launcher.getClass())) {
				LOG.info("Load launcher in class: " + launcher.getClass());
				launchers.add(launcher);
			}
		}

		List<AbstractLauncher> validLaunchers = new ArrayList<>();
		for (AbstractLauncher launcher : launchers) {
			if (!contains(launchersToIgnore, launcher.getClass())) {
				LOG.info("Load launcher in class: " + launcher.getClass());
				validLaunchers.add(launcher);
			}
		}
		launchers.clear();
		launchers.addAll(validLaunchers);

		// If A extends B and both are registered, B is marked for removal. Two instances of the
		// same class are never pruned and so end in the several-launchers error.
		if (launchers.size() > 1) {
			List<AbstractLauncher> launchersToRemove = new ArrayList<>();
			for (AbstractLauncher l1 : launchers) {
				for (AbstractLauncher l2 : launchers) {
					if (isSubClass(l1, l2)) {
						launchersToRemove.add(l2);
					}
					if (isSubClass(l2, l1)) {
						launchersToRemove.add(l1);
					}
				}
			}

			for (AbstractLauncher l1 : launchersToRemove) {
				launchers.remove(l1);
			}
		}
		System.out.println("launchers after analysis: " + launchers);

		if (launchers.size() == 0) {
			throw new IllegalStateException("No launcher found");
		}
		if (launchers.size() > 1) {
			throw new IllegalStateException("Several launchers found: " + launchers);
		}

		return launchers;

	}

	private static boolean contains(List<Class<? extends AbstractLauncher>> launchersToIgnore, Class<? extends AbstractLauncher> clazz) {
		for (Class<? extends AbstractLauncher> ignored : launchersToIgnore) {
			System.out.println("==== test : " + ignored.getName() + " == " + clazz.getName() + "==>" + ignored.getName().equals(clazz.getName()));
			// Matches by class name, so a class loaded by a different class loader still counts as
			// ignored.
			if (ignored.getName().equals(clazz.getName())) {
				return true;
			}
		}
		return false;
	}

	private static boolean isSubClass(AbstractLauncher l1, AbstractLauncher l2) {
		try {
			if (l1.getClass().equals(l2.getClass())) {
				return false;
			}
			// asSubclass throws ClassCastException when l1's class does not extend l2's, and the
			// catch turns that into false.
			Class<? extends AbstractLauncher> cls = l1.getClass().asSubclass(l2.getClass());
			if (cls != null) {
				return true;
			}
		} catch (Throwable e) {
			return false;
		}
		return false;
	}

	public static void addLauncherToIgnore(Class<? extends AbstractLauncher> clazz) {
		// Affects only getLaunchers calls made afterwards, so it must run before main.
		launchersToIgnore.add(clazz);
	}

}
