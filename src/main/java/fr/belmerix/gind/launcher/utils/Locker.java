/*
 * Marks a root directory as in use through a file named FILE_NAME inside it. lock records whether
 * this instance created that file, so callers can tell their own lock from one already present.
 */
package fr.belmerix.gind.launcher.utils;

import java.io.File;
import java.io.IOException;

public class Locker {

	private File file = null;
	private boolean owner = false;
	public static String FILE_NAME = "locked";

	public Locker(File rootPath) {
		file = new File(rootPath, FILE_NAME);
	}

	public boolean isLocked() {
		return this.file != null && this.file.exists();
	}

	public void lock() {
		try {
			if (this.file != null)
				this.owner = this.file.createNewFile();
		} catch (IOException e) {
			throw new RuntimeException("Can not create lock file " + this.file, e);
		}
	}

	/**
	 * True only when this instance's lock call created the file; false if it already existed.
	 */
	public boolean isOwner() {
		return owner;
	}

	public void unlock() {
		if (isLocked()) {
			this.file.delete();
		}
	}
}
