package syrabex.io;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads CSV rows as written by CSVWriter: quoted fields may hold commas, doubled quotes and line breaks; rows end
 * with \n or \r\n.
 */
public class CSVReader {

    /**
     * One field of a row; null when it was empty and unquoted.
     */
    public static class Field {

        private final String value;

        Field(String value) {
            this.value = value;
        }

        public String getString() {
            return value;
        }

        /**
         * Null for an empty field; NumberFormatException when it is not a number.
         */
        public Long getLong() {
            return value == null ? null : Long.valueOf(value.trim());
        }

        public Integer getInteger() {
            return value == null ? null : Integer.valueOf(value.trim());
        }

        @Override
        public String toString() {
            return value == null ? "" : value;
        }
    }

    private final Reader in;

    public CSVReader(Reader in) {
        this.in = in;
    }

    /**
     * The next row, or null at the end of the input.
     */
    public Field[] readln() throws IOException {
        // Reading ahead lets an input that ends between rows return null; a bare "\n" is a row
        // with one null field.
        int c = in.read();
        if (c < 0) {
            return null;
        }
        List<Field> fields = new ArrayList<Field>();
        StringBuilder sb = new StringBuilder();
        boolean quoted = false;
        while (true) {
            // A quote opens a quoted part only at a field's start; in an unquoted field such as
            // a"b it stays text.
            if (c == '"' && (quoted || sb.length() == 0)) {
                quoted = true;
                // Quoted part: up to the closing quote; a doubled quote is one quote.
                while (true) {
                    c = in.read();
                    if (c < 0) {
                        throw new IOException("Unterminated quoted field");
                    }
                    if (c == '"') {
                        c = in.read();
                        // The character after the closing quote has already been read; it may be
                        // -1.
                        if (c != '"') {
                            break;
                        }
                    }
                    sb.append((char) c);
                }
                // Skips the read below, since c already holds the next character.
                continue;
            }
            // End of input also ends a row, so a last row without a newline is still returned.
            if (c == ',' || c == '\n' || c < 0) {
                // An empty unquoted field gives null and "" gives an empty string, matching
                // CSVWriter.
                fields.add(new Field(quoted || sb.length() > 0 ? sb.toString() : null));
                if (c != ',') {
                    break;
                }
                sb.setLength(0);
                quoted = false;
            } else if (c != '\r') {
                sb.append((char) c);
            }
            c = in.read();
        }
        return fields.toArray(new Field[fields.size()]);
    }
}
