package syrabex.io;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes CSV rows (RFC 4180 quoting). A null field is written empty; an empty string is written as "" so that
 * CSVReader tells the two apart.
 */
public class CSVWriter {

    private final Writer out;

    public CSVWriter(Writer out) {
        this.out = out;
    }

    /**
     * Writes one row of fields, each as its toString(), ending with a newline.
     */
    public void writeln(Object... fields) throws IOException {
        StringBuilder sb = new StringBuilder();
        // With no fields only a newline is written, which CSVReader reads as one null field.
        for (int i = 0; i < fields.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            if (fields[i] != null) {
                String s = fields[i].toString();
                // For example, writeln("a", null, "", "x,\"y") writes a,,"","x,""y"" and a
                // newline.
                if (s.length() == 0 || s.indexOf(',') >= 0 || s.indexOf('"') >= 0 || s.indexOf('\n') >= 0
                        || s.indexOf('\r') >= 0) {
                    sb.append('"').append(s.replace("\"", "\"\"")).append('"');
                } else {
                    sb.append(s);
                }
            }
        }
        sb.append('\n');
        out.write(sb.toString());
        // Each row is flushed as soon as it is written.
        out.flush();
    }
}
