package weaver.emonitor.asm.util;

import java.util.Map;

import weaver.emonitor.asm.Label;

/**
 * An object that can be converted to ASM Java code.
 */
public interface ASMifiable {

    /**
     * Appends an ASM Java code that corresponds to this object to the given
     * buffer.
     * 
     * @param buf
     *            the buffer where the ASM Java code must be appended.
     * @param varName
     *            the name of the variable that refers to this object in the
     *            ASM Java code.
     * @param labelNames
     *            a map from {@link Label} to Java identifiers. This map must
     *            be used to create label names.
     */
    void asmify(StringBuffer buf, String varName, Map<Label, String> labelNames);
}
