/*
 * Checks that EditClassesUtils.visitorClass returns true both for a top-level class and for a
 * nested class, whose class file name contains '$', with null as the first argument each time.
 */
package weaver.emonitor.utils;

import static org.junit.Assert.*;

import org.apache.catalina.Lifecycle;
import org.junit.Test;

import weaver.emonitor.asm.ClassVisitor;
import weaver.emonitor.asm.ClassWriter;
import weaver.emonitor.asm.Opcodes;

public class EditClassesUtilsTest {
	@Test
	public void visitorClassReadsTopLevelAndNestedClassFiles() {
		assertTrue(EditClassesUtils.visitorClass(null, ArgsParser.class, new ClassWriter(0), new ClassVisitor(Opcodes.ASM5) {}));
		assertTrue(EditClassesUtils.visitorClass(null, Lifecycle.SingleUse.class, new ClassWriter(0), new ClassVisitor(Opcodes.ASM5) {}));
	}
}
