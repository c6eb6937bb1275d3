/*
 * Declares only a boot logger for this class and no other members.
 */
package weaver.emonitor.common.agent;

import weaver.emonitor.common.BootLogger;

public class CommonAgentBootStrap {

	private static final BootLogger bootLogger = BootLogger.getLogger(CommonAgentBootStrap.class.getName());
}
