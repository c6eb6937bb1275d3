/*
 * Writes log lines tagged with a level and a fixed name, without any logging library: info goes to
 * standard output, and warn goes to standard error followed by a stack trace.
 */
package weaver.emonitor.common;

/**
 * The agent's own log, used before any logging library exists.
 */
public class BootLogger {
	private final String name;

	private BootLogger(String name) {
		this.name = name;
	}

	public static BootLogger getLogger(String name) {
		return new BootLogger(name);
	}

	public static BootLogger getLogger(Class<?> claz) {
		return new BootLogger(claz.getName());
	}

	public void info(String msg) {
		System.out.println("[INFO] " + name + " " + msg);
	}

	/**
	 * The throwable must not be null, since printStackTrace is called on it and a null would throw
	 * NullPointerException.
	 */
	public void warn(String msg, Throwable throwable) {
		System.err.println("[WARN] " + name + " " + msg);
		throwable.printStackTrace();
	}
}
