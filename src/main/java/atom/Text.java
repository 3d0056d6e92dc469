package atom;

/**
 * An Atom text construct (title, content).
 */
public class Text {

    private final String value;

    public Text(String value) {
        this.value = value;
    }

    /**
     * The text as a plain string.
     */
    public String format() {
        // Returned unescaped; Entry.write escapes it.
        return value;
    }
}
