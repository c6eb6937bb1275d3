package weaver.emonitor.asm.util;

import java.util.Map;

import weaver.emonitor.asm.Label;

/**
 * An object that can be converted to a textual representation.
 */
public interface Textifiable {

	/**
	 * Converts this object to a textual representation.
	 * 
	 * @param buf
	 *            the buffer where the textual representation must be written.
	 * @param labelNames
	 *            a map from {@link Label} to Java identifiers. This map must be
	 *            used to create label names.
	 */
	void textify(StringBuffer buf, Map<Label, String> labelNames);
}
