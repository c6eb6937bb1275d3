package weaver.emonitor.utils;

import static org.junit.Assert.*;

import java.util.Map;

import org.junit.Test;

import weaver.emonitor.asm.ClassVisitor;
import weaver.emonitor.asm.ClassWriter;
import weaver.emonitor.asm.Opcodes;

public class EditClassesUtilsTest {
	@Test
	public void visitorClassNeedsAReadableClassFile() {
		assertTrue(EditClassesUtils.visitorClass(null, ArgsParser.class, new ClassWriter(0), new ClassVisitor(Opcodes.ASM5) {}));
		// A nested class's file is Map$Entry.class, but getClassReader looks for Entry.class.
		assertFalse(EditClassesUtils.visitorClass(null, Map.Entry.class, new ClassWriter(0), new ClassVisitor(Opcodes.ASM5) {}));
	}
}
