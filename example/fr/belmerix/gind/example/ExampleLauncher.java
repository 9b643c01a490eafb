package fr.belmerix.gind.example;

import fr.belmerix.gind.launcher.AbstractLauncher;
import fr.belmerix.gind.launcher.Configuration;

import java.net.InetAddress;
import java.net.ServerSocket;

/**
 * Example of the launcher an application hands in: its runner listens on the configured host and port
 *
 */
public class ExampleLauncher extends AbstractLauncher {

	private ServerSocket server = null;

	@Override
	public void startRunner(Configuration config) throws Exception {
		// A backlog of 50 pending connections, bound only to the address the configured host
		// resolves to.
		server = new ServerSocket(config.getPort(), 50, InetAddress.getByName(config.getHost()));
	}

	@Override
	public void stopRunner() throws Exception {
		// The stop can come before the socket was created, for example when startRunner threw.
		if (server != null) {
			server.close();
		}
	}

	@Override
	public String getName() {
		return "Gind Example";
	}

	@Override
	public String getPromptName() {
		return "example";
	}

	@Override
	public String getInfo() {
		// Only valid after startRunner has created the socket.
		return "Listening on " + server.getLocalSocketAddress();
	}

}
