package syrabex.lang;

/**
 * Null-safe equality.
 */
public final class Equals {

    private Equals() {
    }

    /**
     * True when both are null or a equals b.
     */
    public static boolean equals(Object a, Object b) {
        // Uses a's equals, so argument order matters when equals is not symmetric.
        return a == null ? b == null : a.equals(b);
    }
}
