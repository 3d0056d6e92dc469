package syrabex.servlet.http;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A mutable HTTP URL: scheme (http unless set), host, port (left out when unset), absolute path and query
 * parameters. A URL without a host, such as "/img/42.png", prints as its path.
 */
public class HttpURL {

    private String scheme = "http";
    private String host;
    /**
     * -1 means no port, matching what URI.getPort returns for an absent one.
     */
    private int port = -1;
    private String path = "";
    private final Map<String, String> parameters = new LinkedHashMap<String, String>();

    public HttpURL() {
    }

    /**
     * Parses an absolute URL ("http://host:8080/img/") or a path ("/img/42.png", with an optional query).
     * Throws IllegalArgumentException (or NullPointerException for null) when it is not a URL.
     */
    public HttpURL(String url) {
        // URI.create throws IllegalArgumentException for text that is not a URI.
        URI uri = URI.create(url);
        if (uri.getScheme() != null) {
            scheme = uri.getScheme();
        }
        // Null for a path-only URL, so toString prints just the path.
        host = uri.getHost();
        port = uri.getPort();
        if (uri.getRawPath() != null) {
            // The path stays in its encoded form and toString does not encode it again.
            path = uri.getRawPath();
        }
        String query = uri.getRawQuery();
        if (query != null) {
            // For a repeated name the last value wins at the first one's place; a name without '='
            // gets null and prints back as "name=". For example, "?a=1&b&a=2" prints as "?a=2&b=".
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? null : decode(pair.substring(eq + 1));
                // Decoded here and encoded again by toString, so "a%20b" comes back as "a+b".
                parameters.put(decode(name), value);
            }
        }
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(int port) {
        this.port = port;
    }

    /**
     * Replaces the path.
     */
    public void setAbsolute(String path) {
        // Used as given, without encoding.
        this.path = path;
    }

    /**
     * Sets a query parameter; a null value is written as an empty one.
     */
    public void setParameter(String name, String value) {
        parameters.put(name, value);
    }

    /**
     * The last segment of the path, e.g. "42.png".
     */
    public String getFile() {
        // A trailing slash gives "", and a path without a slash is returned whole.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * The text after the last dot of the file, e.g. "png"; null when the file has no dot.
     */
    public String getExtension() {
        String file = getFile();
        int dot = file.lastIndexOf('.');
        // For example, "a.tar.gz" gives "gz" and "file." gives "".
        return dot < 0 ? null : file.substring(dot + 1);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (host != null) {
            sb.append(scheme).append("://").append(host);
            // Port 0 is printed; only a negative port is left out.
            if (port >= 0) {
                sb.append(':').append(port);
            }
        }
        sb.append(path);
        char separator = '?';
        for (Map.Entry<String, String> p : parameters.entrySet()) {
            sb.append(separator).append(encode(p.getKey())).append('=');
            if (p.getValue() != null) {
                sb.append(encode(p.getValue()));
            }
            separator = '&';
        }
        return sb.toString();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this is not reached.
            throw new IllegalStateException(e);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
