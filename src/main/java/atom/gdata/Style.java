package atom.gdata;

/**
 * How much of a bean goes into its Atom entry.
 */
public enum Style {
    /**
     * The only style, so every bean is written in full.
     */
    FULL
}
