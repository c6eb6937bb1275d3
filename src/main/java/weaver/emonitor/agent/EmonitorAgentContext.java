/*
 * Holds the agent's settings in static fields that init fills from the agent argument string and
 * the Instrumentation. The bootstrap classes read these fields afterwards, so init must run before
 * any bootstrap call.
 */
package weaver.emonitor.agent;

import java.lang.instrument.Instrumentation;
import java.util.Map;

import weaver.emonitor.common.BootLogger;
import weaver.emonitor.utils.ArgsParser;
import weaver.emonitor.utils.StringUtils;

public class EmonitorAgentContext {
	private static final BootLogger bootLogger = BootLogger.getLogger(EmonitorAgentContext.class.getName());

	public final static String TOMCAT = "Tomcat";
	public final static String RESIN = "Resin";
	public final static String TONGWEB = "Tongweb";

	public static String webMiddleware;
	public static String upStatus;
	public static String jarPath;
	public static String classPath;
	public static Instrumentation weaverInstrumentation;
	public static Map<String, String> agentArgsMap;
	
	public static void init(String agentArgs,Instrumentation inst){
		// A blank argument string skips parsing, so the parsed fields and agentArgsMap keep their
		// previous values (null on a first call). The Instrumentation is still stored.
		if(!StringUtils.isBlank(agentArgs)){
			agentArgsMap = argsToMap(agentArgs);
			// The bootstrap compares this value case-sensitively against TOMCAT, so any other
			// spelling leaves the agent idle.
			webMiddleware = agentArgsMap.get("web-middleware");
			upStatus = agentArgsMap.get("upStatus");
			jarPath = agentArgsMap.get("jarPath");
			bootLogger.info("jarPath :" + jarPath);
			classPath = agentArgsMap.get("classPath");
		}
		weaverInstrumentation = inst;
	}
	
	
	private static Map<String, String> argsToMap(final String agentArgs) {
		ArgsParser argsParser = new ArgsParser();
		Map<String, String> argsMap = argsParser.parse(agentArgs);
		if (!argsMap.isEmpty()) {
			bootLogger.info("agentParameter :" + agentArgs);
		}
		return argsMap;
	}
}
