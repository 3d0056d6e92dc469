package syrabex.xml;

/**
 * Escaping of text for XML content and attribute values.
 */
public final class XMLString {

    private XMLString() {
    }

    /**
     * Replaces &amp;, &lt;, &gt;, &quot; and &apos; with their entities.
     */
    public static String escape(String s) {
        // Sixteen chars of room for entities; the builder grows anyway. A null s throws
        // NullPointerException here.
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                // Both kinds of quote are escaped, so the result fits in an attribute quoted
                // either way.
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
