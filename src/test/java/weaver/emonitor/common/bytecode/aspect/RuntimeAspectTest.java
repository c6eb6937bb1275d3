/*
 * Checks that RuntimeAspect.methodAfter prints the calling method's name and the milliseconds
 * elapsed since the given start time.
 */
package weaver.emonitor.common.bytecode.aspect;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class RuntimeAspectTest {
	@Test
	public void methodAfterPrintsCallerAndElapsedMs() {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer));
		try {
			RuntimeAspect.methodAfter(System.currentTimeMillis() - 250);
		} finally {
			System.setOut(out);
		}
		// A start 250 ms in the past should print 250 to 299 ms, the range that 2[5-9]\d allows
		// for scheduling delay.
		assertTrue(buffer.toString(), buffer.toString().matches("methodAfterPrintsCallerAndElapsedMs:2[5-9]\\dms\\s*"));
	}
}
