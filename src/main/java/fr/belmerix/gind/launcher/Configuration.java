/*
 * Holds a launcher's settings as string key/value pairs. These can be overlaid from the properties
 * file named by CONFIG, read from any URL, copied from a map or set directly, and every
 * constructor leaves host, port and version present. Keys and values read from properties are
 * trimmed, and the typed getters parse or stringify on each call.
 */
package fr.belmerix.gind.launcher;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

public class Configuration {

	public static final String PORT = "port";
	public static final String DEFAULT_PORT = "9000";

	public static final String HOST = "host";
	public static final String DEFAULT_HOST = "0.0.0.0";

	public static final String VERSION = "version";
	public static final String DEFAULT_VERSION = "1.0-SNAPSHOT";

	private static Logger LOG = Logger.getLogger(Configuration.class.getName());


	/**
	 * Thread-safe for the no-argument and host/port constructors; the map constructor replaces it
	 * with a plain HashMap.
	 */
	private Map<String, String> properties = new ConcurrentHashMap<>();

	/**
	 * Resolved against the working directory when the no-argument constructor runs, so setCONFIG
	 * must be called before constructing.
	 */
	public static String CONFIG = "../conf/config.properties";

	private URL url = null;

	public Configuration() throws Exception {
		properties.put(HOST, DEFAULT_HOST);
		properties.put(PORT, DEFAULT_PORT);
		properties.put(VERSION, DEFAULT_VERSION);
		this.loadConfigurationFile();
	}
	
	public Configuration(URL url) throws Exception {
		this(getConfiguationMap(url));
		// The URL is remembered only after the map constructor has filled the defaults.
		this.url = url;
	}

	public Configuration(Map<String, String> data) throws Exception {
		// Copies the map, so later changes to data are not seen; only missing or null-valued keys
		// get defaults.
		this.properties = new HashMap<String, String>(data);
		if (properties.get(HOST) == null) {
			properties.put(HOST, DEFAULT_HOST);
		}
		if (properties.get(PORT) == null) {
			properties.put(PORT, DEFAULT_PORT);
		}
		if (properties.get(VERSION) == null) {
			properties.put(VERSION, DEFAULT_VERSION);
		}
	}
	
	public Configuration(String host, int port) throws Exception {
		// A null host is stored as the text "null".
		properties.put(HOST, String.valueOf(host));
		properties.put(PORT, String.valueOf(port));
		properties.put(VERSION, DEFAULT_VERSION);
	}

	public URL getUrl() {
		return url;
	}

	public static Map<String, String> getConfiguationMap(URL url) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		Properties props = new Properties();
		System.out.println("config: " + url);
		try (InputStream is = url.openStream()) {
			props.load(is);
		}
		for (Object k : props.keySet()) {
			map.put(k.toString().trim(), props.get(k).toString().trim());
		}
		return map;
	}

	private void loadConfigurationFile() throws Exception {
		Properties props = new Properties();
		File f = new File(CONFIG);
		// url points at the file even when it does not exist; a missing file only logs a warning
		// and prints a stack trace, keeping the defaults. File entries overwrite the defaults key
		// by key.
		this.url = f.toURI().toURL();
		LOG.fine("Loading config from " + f.getAbsoluteFile());
		InputStream is = null;
		if (f.exists()) {
			try {
				is = new FileInputStream(f);
			} catch (FileNotFoundException e) {
				throw new Exception(e);
			}
		}
		if (is != null) {
			try {
				props.load(is);
				for (Object k : props.keySet()) {
					properties.put(k.toString().trim(), props.get(k).toString().trim());
				}
			} catch (IOException e) {
				throw new Exception(e);
			} finally {
				is.close();
			}
		} else {
			LOG.warning("No configuration file found...");
			new Exception().printStackTrace();
		}
	}

	public Map<String, String> getProperties() {
		// Returns the live map, so a caller's changes alter this configuration.
		return properties;
	}

	public void addProperty(String key, String value) {
		properties.put(key, value);
	}

	public static String getCONFIG() {
		return CONFIG;
	}

	public static void setCONFIG(String config) {
		CONFIG = config;
	}

	public Integer getPort() {
		// Parses on each call; a missing or non-numeric port throws NumberFormatException.
		return Integer.valueOf(getProperties().get(PORT));
	}

	public String getHost() {
		// Never null: a missing host comes back as the text "null".
		return String.valueOf(getProperties().get(HOST));
	}

	public String getVersion() {
		return String.valueOf(getProperties().get(VERSION));
	}

	public void setHost(String host) {
		properties.put(HOST, String.valueOf(host));
	}

	public void setPort(int port) {
		properties.put(PORT, String.valueOf(port));
	}

	public void setVersion(String version) {
		properties.put(VERSION, String.valueOf(version));
	}

}
