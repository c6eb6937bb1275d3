/*
 * Timing hooks: methodBefore returns the current time in milliseconds, and methodAfter takes that
 * value back and prints the elapsed time next to the calling method's name.
 */
package weaver.emonitor.common.bytecode.aspect;

import weaver.emonitor.common.BootLogger;

public class RuntimeAspect {
	private static final BootLogger logger = BootLogger.getLogger(RuntimeAspect.class);

	private static boolean success = false;

	public static long methodBefore() {
		return System.currentTimeMillis();
	}

	public static void methodAfter(long startTime) {
		long endtime = System.currentTimeMillis();

		// Index 2 skips the getStackTrace and methodAfter frames, so it names the method that
		// called methodAfter.
		System.out.println(Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + (endtime - startTime)
				+ "ms");
	}

}
