/*
 * Runs the HTTP calls of one Atom collection through its RemoteProxyFactory: open sets the headers
 * and cookies, and response returns the body or throws HttpException for a non-2xx status. get
 * adds the parameters' query to the collection URL and turns each feed entry into a new bean.
 * insert and update share send, which writes the bean as a root entry and parses the single entry
 * returned. Beans from toBean are always fresh instances. IOExceptions, and in send also
 * IllegalArgumentExceptions, are wrapped in HttpException with the cause kept.
 */
package syrabex.atom.client;

import atom.Entry;
import atom.Feed;
import atom.gdata.GDataParameters;
import atom.gdata.Style;

import syrabex.atom.AbstractAtomBean;
import syrabex.servlet.http.HttpException;
import syrabex.servlet.http.HttpURL;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The Atom collection of one bean class: GET reads its feed (filtered by the GData parameters), POST
 * inserts an entry, PUT to the entry's own URL (collection/id) updates it. Beans travel as their
 * toEntry(true, Style.FULL) form and come back through fromEntry. Failures to reach the server are
 * HttpExceptions too.
 */
public class AtomProxy<T extends AbstractAtomBean> {

    /**
     * Shared by every proxy of one factory, so its cookies and gzip setting apply to each request
     * made here.
     */
    private final RemoteProxyFactory factory;
    private final Class<T> cls;
    private final String url;

    AtomProxy(RemoteProxyFactory factory, Class<T> cls, String url) {
        this.factory = factory;
        this.cls = cls;
        this.url = url;
    }

    public List<T> get(GDataParameters params) throws HttpException {
        // The collection URL is parsed and each parameter is then set, replacing any same-named
        // one. For example, ".../atom/-/User" with {max-results=10} becomes
        // ".../atom/-/User?max-results=10".
        HttpURL u = new HttpURL(url);
        for (Map.Entry<String, String> p : params.toQuery().entrySet()) {
            u.setParameter(p.getKey(), p.getValue());
        }
        try {
            HttpURLConnection con = factory.open(u.toString(), "GET");
            InputStream in = factory.response(con);
            try {
                List<T> result = new ArrayList<T>();
                for (Entry entry : Feed.parse(in).getEntries()) {
                    result.add(toBean(entry));
                }
                return result;
            } finally {
                // Closed even when parsing fails; it may be the gzip wrapper returned by
                // factory.response.
                in.close();
            }
        } catch (IOException e) {
            // HttpExceptions thrown by response are not IOExceptions, so they pass through with
            // their status unchanged.
            throw failure(e);
        }
    }

    public T insert(T bean) throws HttpException {
        return send(url, "POST", bean);
    }

    public T update(T bean) throws HttpException {
        // The entry's URL is the collection plus its id, for example ".../User/42" for id 42.
        return send(url + "/" + bean.getId(), "PUT", bean);
    }

    private T send(String to, String method, T bean) throws HttpException {
        try {
            HttpURLConnection con = factory.open(to, method);
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/atom+xml; charset=UTF-8");
            // The server receives the bean's etag as If-Match; a refused precondition comes back
            // through response as an HttpException carrying that status.
            if (bean.getETag() != null) {
                con.setRequestProperty("If-Match", bean.getETag());
            }
            OutputStream out = con.getOutputStream();
            // Written as a root entry so it declares the bean's namespaces. The stream is closed
            // before the response is read, which completes the request body.
            bean.toEntry(true, Style.FULL).write(out);
            out.close();
            InputStream in = factory.response(con);
            try {
                // The returned entry becomes a new bean; the bean passed in is not updated.
                return toBean(Entry.parse(in));
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw failure(e);
        } catch (IllegalArgumentException e) {
            throw failure(e);
        }
    }

    @SuppressWarnings("unchecked")
    private T toBean(Entry entry) {
        try {
            // newInstance needs an accessible no-argument constructor, and its failure is an
            // IllegalStateException rather than an HttpException. The cast is unchecked because
            // fromEntry returns AbstractAtomBean.
            return (T) cls.newInstance().fromEntry(entry);
        } catch (InstantiationException e) {
            throw new IllegalStateException(e);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static HttpException failure(Exception cause) {
        // The message is the cause's toString(), and the status is left at 0 because no server
        // answer was read.
        HttpException e = new HttpException(cause.toString());
        e.initCause(cause);
        return e;
    }
}
