/*
 * Drives EmonitorAgentPermain.premain and agentmain with a proxy Instrumentation that records each
 * method's latest arguments and returns a given class list from getAllLoadedClasses. The tests
 * check which context fields the agent arguments set, that only web-middleware=Tomcat leads to a
 * transformer or a redefinition, and that the rewritten StandardWrapperValve calls RuntimeAspect
 * only inside invoke. reset clears the shared static agent state before each test.
 */
package weaver.emonitor.agent;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.instrument.ClassDefinition;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.catalina.core.StandardWrapper;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import weaver.emonitor.asm.ClassReader;
import weaver.emonitor.asm.tree.AbstractInsnNode;
import weaver.emonitor.asm.tree.ClassNode;
import weaver.emonitor.asm.tree.MethodInsnNode;
import weaver.emonitor.asm.tree.MethodNode;
import weaver.emonitor.tomcat.agent.TomcatAgentBootStrap;
import weaver.emonitor.utils.EditClassesUtils;

public class EmonitorAgentPermainTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final Class<?> valve;

	/**
	 * Entries are keyed by method name, so a second call to the same method overwrites the
	 * arguments of the first.
	 */
	private final Map<String, Object[]> calls = new HashMap<String, Object[]>();

	public EmonitorAgentPermainTest() throws ClassNotFoundException {
		valve = Class.forName(TomcatAgentBootStrap.VALVE_CLASS);
	}

	@Before
	public void reset() {
		EmonitorAgentContext.webMiddleware = null;
		EmonitorAgentContext.upStatus = null;
		EmonitorAgentContext.jarPath = null;
		EmonitorAgentContext.classPath = null;
		EmonitorAgentContext.weaverInstrumentation = null;
		EmonitorAgentContext.agentArgsMap = null;
		EmonitorAgentPermain.isAttach = false;
		calls.clear();
	}

	private Instrumentation inst(final Class<?>... loaded) {
		return (Instrumentation) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { Instrumentation.class }, (proxy, method, args) -> {
					calls.put(method.getName(), args);
					// Null is enough for void methods such as addTransformer and redefineClasses.
					return method.getName().equals("getAllLoadedClasses") ? loaded : null;
				});
	}

	@Test
	public void premainParsesArgumentsAndBootstrapsOnlyTomcat() {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// System.out is captured so the test can check the jarPath and agentParameter lines that
		// premain prints.
		System.setOut(new PrintStream(buffer));
		try {
			Instrumentation inst = inst();
			EmonitorAgentPermain.premain("web-middleware=Tomcat,upStatus=1,jarPath=/a/agent.jar,classPath=/tmp/x", inst);
			assertEquals("Tomcat", EmonitorAgentContext.webMiddleware);
			assertEquals("1", EmonitorAgentContext.upStatus);
			assertEquals("/a/agent.jar", EmonitorAgentContext.jarPath);
			assertEquals("/tmp/x", EmonitorAgentContext.classPath);
			assertSame(inst, EmonitorAgentContext.weaverInstrumentation);
			assertFalse(EmonitorAgentPermain.isAttach);
			assertTrue(calls.containsKey("addTransformer"));
			assertTrue(buffer.toString().contains("jarPath :/a/agent.jar"));
			assertTrue(buffer.toString().contains("agentParameter :web-middleware=Tomcat,"));

			// Blank, another middleware, a case mismatch and a pair without '=' do nothing.
			for (String args : new String[] { null, " ", "web-middleware=Resin", "web-middleware=tomcat", "web-middleware" }) {
				reset();
				buffer.reset();
				inst = inst();
				EmonitorAgentPermain.premain(args, inst);
				assertSame(inst, EmonitorAgentContext.weaverInstrumentation);
				assertTrue(args, calls.isEmpty());
				// The agentParameter line is expected exactly when the arguments contain '='; for
				// example, "web-middleware=Resin" prints it, while " " and null do not.
				assertEquals(args, args != null && args.contains("="), buffer.toString().contains("agentParameter :"));
			}
			// The last case, "web-middleware" with no '=', yields no pair, so webMiddleware stays
			// null.
			assertNull(EmonitorAgentContext.webMiddleware);
		} finally {
			System.setOut(out);
		}
	}

	@Test
	public void premainTransformerTimesStandardWrapperValveInvoke() throws Exception {
		EmonitorAgentPermain.premain("web-middleware=Tomcat", inst());
		ClassFileTransformer transformer = (ClassFileTransformer) calls.get("addTransformer")[0];
		// The transformer gets the slash-separated internal name, as the JVM passes it, and the
		// original class bytes from the reader's b array.
		assertAspectCalls(transformer.transform(null, "org/apache/catalina/core/StandardWrapperValve", null, null,
				EditClassesUtils.getClassReader(valve).b));
		// Any other class, even one whose name shares the prefix, must come back as null, meaning
		// unchanged.
		assertNull(transformer.transform(null, "org/apache/catalina/core/StandardWrapper", null, null,
				EditClassesUtils.getClassReader(StandardWrapper.class).b));
	}

	@Test
	public void agentmainRedefinesLoadedStandardWrapperValve() {
		File dir = folder.getRoot();
		// String.class comes first, so the scan of loaded classes has to skip a class that does
		// not match before it reaches the valve.
		EmonitorAgentPermain.agentmain("web-middleware=Tomcat,classPath=" + dir, inst(String.class, valve));
		assertTrue(EmonitorAgentPermain.isAttach);
		ClassDefinition definition = ((ClassDefinition[]) calls.get("redefineClasses")[0])[0];
		assertSame(valve, definition.getDefinitionClass());
		assertAspectCalls(definition.getDefinitionClassFile());
		// The redefined bytes are also expected to be written as StandardWrapperValve.class under
		// classPath, with the same length.
		assertEquals(definition.getDefinitionClassFile().length, new File(dir, "StandardWrapperValve.class").length());

		// A classPath that can't take the copy still lets the class be redefined.
		reset();
		// The "missing" subdirectory is never created, so writing the copy there cannot succeed.
		EmonitorAgentPermain.agentmain("web-middleware=Tomcat,classPath=" + new File(dir, "missing"), inst(valve));
		assertTrue(calls.containsKey("redefineClasses"));
	}

	/**
	 * Fails if any method other than invoke calls a class whose name ends in /RuntimeAspect, and
	 * requires methodBefore to be the first such call and methodAfter to be among them; if no call
	 * is found, get(0) throws and the test fails.
	 */
	private static void assertAspectCalls(byte[] classFile) {
		ClassNode node = new ClassNode();
		new ClassReader(classFile).accept(node, 0);
		List<String> aspectCalls = new ArrayList<String>();
		for (MethodNode method : node.methods) {
			for (AbstractInsnNode insn = method.instructions.getFirst(); insn != null; insn = insn.getNext()) {
				if (insn instanceof MethodInsnNode && ((MethodInsnNode) insn).owner.endsWith("/RuntimeAspect")) {
					assertEquals("invoke", method.name);
					aspectCalls.add(((MethodInsnNode) insn).name);
				}
			}
		}
		assertEquals("methodBefore", aspectCalls.get(0));
		assertTrue(aspectCalls.contains("methodAfter"));
	}
}
