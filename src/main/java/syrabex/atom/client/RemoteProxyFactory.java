package syrabex.atom.client;

import syrabex.atom.AbstractAtomBean;
import syrabex.servlet.http.HttpException;
import syrabex.servlet.http.HttpURL;
import syrabex.servlet.http.NotFoundException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Builds the Atom proxies of one server: each bean class is a collection under the base URL, named by
 * the class's simple name (e.g. base "http://host:port/atom/-/" and User give ".../atom/-/User").
 * The cookies set here are sent with every request of every proxy.
 */
public class RemoteProxyFactory {

    private final String base;
    /**
     * Gzip is requested unless turned off.
     */
    private boolean gzip = true;
    private final Map<String, String> cookies = new LinkedHashMap<String, String>();

    public RemoteProxyFactory(HttpURL base) {
        // Used as a plain string prefix, so the base must end with a slash.
        this.base = base.toString();
    }

    /**
     * Whether responses may come gzip-compressed (Accept-Encoding: gzip).
     */
    public void setGZip(boolean gzip) {
        this.gzip = gzip;
    }

    /**
     * Sets (or replaces) a cookie sent with each request.
     */
    public void setCookie(String name, String value) {
        cookies.put(name, value);
    }

    public <T extends AbstractAtomBean> AtomProxy<T> get(Class<T> cls) {
        // Two bean classes with the same simple name share one collection.
        return new AtomProxy<T>(this, cls, base + cls.getSimpleName());
    }

    /**
     * Opens a request with the Atom headers and the cookies.
     */
    HttpURLConnection open(String url, String method) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        con.setRequestMethod(method);
        con.setRequestProperty("Accept", "application/atom+xml");
        // Only requests compression; response() decides from the answer's Content-Encoding.
        if (gzip) {
            con.setRequestProperty("Accept-Encoding", "gzip");
        }
        if (!cookies.isEmpty()) {
            // Joined in insertion order with names and values as given, e.g. a=1 and b=2 give
            // "a=1; b=2".
            StringBuilder value = new StringBuilder();
            for (Map.Entry<String, String> c : cookies.entrySet()) {
                if (value.length() > 0) {
                    value.append("; ");
                }
                value.append(c.getKey()).append('=').append(c.getValue());
            }
            con.setRequestProperty("Cookie", value.toString());
        }
        return con;
    }

    /**
     * The response body of a 2xx answer; any other status is an HttpException carrying it (404: NotFoundException).
     */
    InputStream response(HttpURLConnection con) throws IOException, HttpException {
        // Sends the request if it has not gone yet; -1 (not valid HTTP) also counts as failure.
        int status = con.getResponseCode();
        if (status < 200 || status > 299) {
            // The response message may be null.
            HttpException e = status == 404 ? new NotFoundException(con.getResponseMessage())
                    : new HttpException(con.getResponseMessage());
            e.setStatus(status);
            throw e;
        }
        InputStream in = con.getInputStream();
        // Decompresses only when the server marks the body as gzip.
        return "gzip".equalsIgnoreCase(con.getContentEncoding()) ? new GZIPInputStream(in) : in;
    }
}
