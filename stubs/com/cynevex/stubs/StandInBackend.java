package com.cynevex.stubs;

import atom.Entry;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import syrabex.xml.XMLDate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the project's backend server (outside the project), a plain HTTP server on a free
 * loopback port. It speaks what the app's clients speak:
 * - POST /_ah/login (the development sign-in): a form with email and continue; answers 302 to the
 *   continue URL and sets the cookie dev_appserver_login;
 * - /atom/-/User, /atom/-/Cynevex, /atom/-/Track: GET gives the feed of the kept entries (GData query
 *   parameters updated-min and id filter it), POST keeps a new entry (gives it an id; published and
 *   updated are set now) and answers 201 with it, PUT to /atom/-/Type/id replaces that entry;
 * - GET /img/id.ext: the image's bytes (with no Location header, as a 200 answer has none).
 * Every /atom/ and /img/ request must carry a cookie this server issued at sign-in, else 401.
 * Point the app at it with the preferences prefLocal=true, prefServerName=127.0.0.1 and
 * prefServerPort=getPort().
 */
public final class StandInBackend {

    private static final String COOKIE = "dev_appserver_login";
    private static final String ATOM = "/atom/-/";

    private final HttpServer server;
    private final Set<String> sessions = new HashSet<String>();
    private final Map<String, List<Entry>> collections = new HashMap<String, List<Entry>>();
    private final Map<String, byte[]> images = new HashMap<String, byte[]>();
    private long nextId = 1;

    public StandInBackend() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/_ah/login", this::login);
        server.createContext(ATOM, this::atom);
        server.createContext("/img/", this::image);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Keeps an entry as it is, as if it had been on the server before (an entry without an id gets one).
     */
    public synchronized void keep(String collection, Entry entry) {
        if (entry.getId() == null) {
            entry.setId(nextId++);
        }
        entries(collection).add(entry);
    }

    /**
     * Keeps an image under its file name, e.g. "7.png".
     */
    public synchronized void keepImage(String file, byte[] bytes) {
        images.put(file, bytes);
    }

    private List<Entry> entries(String collection) {
        List<Entry> list = collections.get(collection);
        if (list == null) {
            list = new ArrayList<Entry>();
            collections.put(collection, list);
        }
        return list;
    }

    private synchronized void login(HttpExchange ex) throws IOException {
        Map<String, String> form = query(new String(body(ex), "UTF-8"));
        String email = form.get("email");
        if (!ex.getRequestMethod().equals("POST") || email == null || email.isEmpty()) {
            answer(ex, 400, null);
            return;
        }
        String session = email + ":" + UUID.randomUUID();
        sessions.add(session);
        ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + session + "; Path=/");
        ex.getResponseHeaders().add("Location", form.containsKey("continue") ? form.get("continue") : "/");
        answer(ex, 302, null);
    }

    private synchronized void atom(HttpExchange ex) throws IOException {
        if (!signedIn(ex)) {
            return;
        }
        String[] path = ex.getRequestURI().getPath().substring(ATOM.length()).split("/");
        List<Entry> list = entries(path[0]);
        String method = ex.getRequestMethod();
        if (method.equals("GET") && path.length == 1) {
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            Date updatedMin = query.containsKey("updated-min") ? XMLDate.parse(query.get("updated-min")) : null;
            ByteArrayOutputStream feed = new ByteArrayOutputStream();
            feed.write("<feed xmlns=\"http://www.w3.org/2005/Atom\">".getBytes("UTF-8"));
            for (Entry e : list) {
                boolean idMatches = !query.containsKey("id") || query.get("id").equals(e.getId());
                boolean recent = updatedMin == null || (e.getUpdated() != null && !e.getUpdated().before(updatedMin));
                if (idMatches && recent) {
                    e.write(feed);
                }
            }
            feed.write("</feed>".getBytes("UTF-8"));
            answer(ex, 200, feed.toByteArray());
        } else if (method.equals("POST") && path.length == 1) {
            Entry e = Entry.parse(new ByteArrayInputStream(body(ex)));
            Date now = new Date();
            e.setId(nextId++);
            if (e.getPublished() == null) {
                e.setPublished(now);
            }
            e.setUpdated(now);
            list.add(e);
            answer(ex, 201, bytes(e));
        } else if (method.equals("PUT") && path.length == 2) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getId().equals(path[1])) {
                    Entry e = Entry.parse(new ByteArrayInputStream(body(ex)));
                    e.setId(Long.valueOf(path[1]));
                    e.setPublished(list.get(i).getPublished());
                    e.setUpdated(new Date());
                    list.set(i, e);
                    answer(ex, 200, bytes(e));
                    return;
                }
            }
            answer(ex, 404, null);
        } else {
            answer(ex, 405, null);
        }
    }

    private synchronized void image(HttpExchange ex) throws IOException {
        if (!signedIn(ex)) {
            return;
        }
        String path = ex.getRequestURI().getPath();
        byte[] bytes = images.get(path.substring("/img/".length()));
        if (!ex.getRequestMethod().equals("GET") || bytes == null) {
            answer(ex, bytes == null ? 404 : 405, null);
            return;
        }
        ex.getResponseHeaders().add("Content-Type", "image/" + path.substring(path.lastIndexOf('.') + 1));
        answer(ex, 200, bytes);
    }

    /**
     * True when the request carries an issued sign-in cookie; otherwise answers 401.
     */
    private boolean signedIn(HttpExchange ex) throws IOException {
        String header = ex.getRequestHeaders().getFirst("Cookie");
        if (header != null) {
            for (String c : header.split(";")) {
                String[] nv = c.trim().split("=", 2);
                if (nv.length == 2 && nv[0].equals(COOKIE) && sessions.contains(nv[1])) {
                    return true;
                }
            }
        }
        answer(ex, 401, null);
        return false;
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> result = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] nv = pair.split("=", 2);
                result.put(URLDecoder.decode(nv[0], "UTF-8"), nv.length < 2 ? "" : URLDecoder.decode(nv[1], "UTF-8"));
            }
        }
        return result;
    }

    private static byte[] body(HttpExchange ex) throws IOException {
        return ex.getRequestBody().readAllBytes();
    }

    private static byte[] bytes(Entry e) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        e.write(out);
        return out.toByteArray();
    }

    private static void answer(HttpExchange ex, int status, byte[] body) throws IOException {
        if (body != null && !ex.getResponseHeaders().containsKey("Content-Type")) {
            ex.getResponseHeaders().add("Content-Type", "application/atom+xml; charset=UTF-8");
        }
        ex.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
        }
        ex.close();
    }
}
