/*
 * Runs the Tomcat bootstrap only when the configured middleware is exactly "Tomcat"; otherwise,
 * including null, it does nothing.
 */
package weaver.emonitor.agent;

import weaver.emonitor.tomcat.agent.TomcatAgentBootStrap;

public class EmonitorAgentBootStrap {
	public static void bootstrap() {
		if(EmonitorAgentContext.webMiddleware==null) return;
		if(EmonitorAgentContext.webMiddleware.equals(EmonitorAgentContext.TOMCAT)){
			TomcatAgentBootStrap.bootstrap();
		}
	}
}
