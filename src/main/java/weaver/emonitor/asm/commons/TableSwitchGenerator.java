/*
 * Callback that emits the code for each switch key and for the default branch.
 */
package weaver.emonitor.asm.commons;

import weaver.emonitor.asm.Label;

public interface TableSwitchGenerator {
	void generateCase(int key, Label end);
	void generateDefault();
}
