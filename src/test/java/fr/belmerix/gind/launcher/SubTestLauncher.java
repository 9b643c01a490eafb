/*
 * Adds nothing; it exists so Main can be seen choosing it over TestLauncher.
 */
package fr.belmerix.gind.launcher;

public class SubTestLauncher extends TestLauncher {
}
