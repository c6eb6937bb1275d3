package weaver.emonitor.asm.tree.analysis;

/**
 * Size is in local or stack slots: 2 for long and double, otherwise 1.
 */
public interface Value {

    /**
     * Returns the size of values of this type.
     *
     * @return the size of values of this type.
     */
    int getSize();
}
