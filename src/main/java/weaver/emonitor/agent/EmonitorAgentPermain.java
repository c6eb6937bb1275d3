/*
 * JVM agent entry points: premain runs when the agent loads at startup, and agentmain runs when it
 * is attached later. Both call init before bootstrap.
 */
package weaver.emonitor.agent;

import java.lang.instrument.Instrumentation;

public class EmonitorAgentPermain {
	
	
	public static boolean isAttach = false;
	
	
	public static void agentmain(String agentArgs,Instrumentation inst){
		isAttach = true;
		EmonitorAgentContext.init(agentArgs,inst);
		EmonitorAgentBootStrap.bootstrap();
		
	}
	
	public static void premain(String agentArgs,Instrumentation inst){
		EmonitorAgentContext.init(agentArgs,inst);
		EmonitorAgentBootStrap.bootstrap();
		
	}
	
	

}
