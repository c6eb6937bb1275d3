/*
 * Adds timing calls around the invoke methods of Tomcat's StandardWrapperValve, using the
 * Instrumentation held in EmonitorAgentContext. When EmonitorAgentPermain.isAttach is set, the
 * class is looked up among the already loaded classes and redefined through EditClassesUtils;
 * otherwise a ClassFileTransformer rewrites it as it loads. Both paths pass the class through
 * InvokeClassVisitor, which puts RuntimeAspect.methodBefore and methodAfter around each invoke
 * method. EmonitorAgentContext.weaverInstrumentation must be set before bootstrap is called.
 */
package weaver.emonitor.tomcat.agent;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;

import weaver.emonitor.agent.EmonitorAgentContext;
import weaver.emonitor.agent.EmonitorAgentPermain;
import weaver.emonitor.asm.ClassReader;
import weaver.emonitor.asm.ClassVisitor;
import weaver.emonitor.asm.ClassWriter;
import weaver.emonitor.asm.MethodVisitor;
import weaver.emonitor.asm.Opcodes;
import weaver.emonitor.asm.Type;
import weaver.emonitor.asm.commons.AdviceAdapter;
import weaver.emonitor.asm.commons.Method;
import weaver.emonitor.common.BootLogger;
import weaver.emonitor.common.bytecode.aspect.RuntimeAspect;
import weaver.emonitor.utils.EditClassesUtils;

public class TomcatAgentBootStrap {
	private static final BootLogger bootLogger = BootLogger.getLogger(TomcatAgentBootStrap.class.getName());

	public static final String VALVE_CLASS = "org.apache.catalina.core.StandardWrapperValve";

	/**
	 * Uses the internal form with slashes, because that is the form transform receives in
	 * className.
	 */
	private static final String VALVE_PATH = VALVE_CLASS.replace('.', '/');

	public static void bootstrap() {
		Instrumentation inst = EmonitorAgentContext.weaverInstrumentation;
		if (EmonitorAgentPermain.isAttach) {
			// Tomcat has loaded the class already: rewrite it in place.
			for (Class<?> claz : inst.getAllLoadedClasses()) {
				if (claz.getName().equals(VALVE_CLASS)) {
					// COMPUTE_MAXS lets the writer recompute max stack and locals, which the added
					// long local and static calls make larger.
					ClassWriter classWriter = new ClassWriter(ClassWriter.COMPUTE_MAXS);
					boolean redefined = EditClassesUtils.redefineClass(inst, claz, classWriter,
							new InvokeClassVisitor(classWriter));
					bootLogger.info(VALVE_CLASS + " redefined :" + redefined);
					return;
				}
			}
			bootLogger.info(VALVE_CLASS + " is not loaded");
			return;
		}
		inst.addTransformer(new ClassFileTransformer() {
			public byte[] transform(ClassLoader loader, String className, Class<?> classBeingRedefined,
					ProtectionDomain protectionDomain, byte[] classfileBuffer) {
				// Returning null tells the JVM to keep the class bytes unchanged, so every other
				// class passes through untouched.
				if (!VALVE_PATH.equals(className)) return null;
				ClassWriter classWriter = new ClassWriter(ClassWriter.COMPUTE_MAXS);
				// AdviceAdapter needs expanded stack map frames, so the reader is run with
				// EXPAND_FRAMES.
				new ClassReader(classfileBuffer).accept(new InvokeClassVisitor(classWriter), ClassReader.EXPAND_FRAMES);
				return classWriter.toByteArray();
			}
		});
		bootLogger.info("transformer added for " + VALVE_CLASS);
	}

	/**
	 * Times every method named invoke with RuntimeAspect.
	 */
	static class InvokeClassVisitor extends ClassVisitor {
		private static final Type ASPECT = Type.getType(RuntimeAspect.class);

		InvokeClassVisitor(ClassVisitor cv) {
			super(Opcodes.ASM5, cv);
		}

		@Override
		public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
			MethodVisitor mv = super.visitMethod(access, name, desc, signature, exceptions);
			// Only methods named invoke are wrapped, whatever their descriptor; all other methods
			// are passed on unchanged.
			if (!"invoke".equals(name)) return mv;
			return new AdviceAdapter(Opcodes.ASM5, mv, access, name, desc) {
				private int start;

				@Override
				protected void onMethodEnter() {
					invokeStatic(ASPECT, Method.getMethod("long methodBefore()"));
					// The long returned by methodBefore is stored in a new local so that
					// onMethodExit can load it again.
					start = newLocal(Type.LONG_TYPE);
					storeLocal(start);
				}

				@Override
				protected void onMethodExit(int opcode) {
					loadLocal(start);
					invokeStatic(ASPECT, Method.getMethod("void methodAfter(long)"));
				}
			};
		}
	}
}
