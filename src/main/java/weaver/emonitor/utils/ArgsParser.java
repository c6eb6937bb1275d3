package weaver.emonitor.utils;

import java.util.HashMap;
import java.util.Map;

public class ArgsParser {
	/**
	 * Splits "key=value,key=value" at each comma and each pair at its first '='; a pair
	 * without '=' is skipped.
	 */
	public Map<String, String> parse(String agentArgs) {
		Map<String, String> argsMap = new HashMap<String, String>();
		for (String pair : agentArgs.split(",")) {
			int index = pair.indexOf('=');
			if (index < 0) continue;
			argsMap.put(pair.substring(0, index), pair.substring(index + 1));
		}
		return argsMap;
	}
}
