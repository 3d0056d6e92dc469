/*
 * Acts as an HTTP client for an image service. Each request replaces the target URL's host and
 * port with the configured server and port, and sends every stored cookie in one Cookie header.
 * get(String) downloads one image's bytes, get() reads the /img/ Atom feed into metadata-only
 * images, post uploads bytes and returns the new image's URL, and delete removes one. Server, port
 * and cookies are read from the fields at each request.
 */
package com.cynevex.image;

import atom.Entry;
import atom.Feed;
import atom.Link;
import atom.Text;

import syrabex.servlet.http.HttpException;
import syrabex.servlet.http.HttpURL;
import syrabex.servlet.http.NotFoundException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ImageProxy
{
   private String            server;
   private int               port;
   private Map<String,String> cookies = new HashMap<String,String>();
   /**
    * Set as a side effect of get(String), from the Location header; 0 if that header is absent
    * or unparsable.
    */
   public long                translatedId;

   /**
    * Setting the same name again overwrites the earlier value; cookies persist across all later
    * requests.
    */
   public final void setCookie(String name, String value) { cookies.put(name,value); }
   public final void setServer(String s)   { server = s; }

   public final void setPort(int p)       { port = p; }

   /**
    * Throws NotFoundException if URL not found.
    */
   public final Image get(String url)
   throws IOException
   ,      HttpException
   {
      Image             result;
      HttpURL           in = new HttpURL(url);

      // The given URL's host and port are replaced, so the request goes to the configured server
      // whatever host the URL named.
      in.setHost(server);
      in.setPort(port);

      URL               u   = new URL(in.toString());
      HttpURLConnection con = (HttpURLConnection) u.openConnection();

      con.setRequestMethod("GET");

      cookies(con);

      int    status  = con.getResponseCode();
      String message = con.getResponseMessage();

      if (status == 404) throw new NotFoundException (message);
      // Any status other than 404 and 200 becomes an HttpException carrying that status and the
      // response message.
      if (status != 200) { HttpException e = new HttpException(message); e.setStatus(status) ;  throw e;}

      String location = con.getHeaderField("Location");

      Long   tid     = Image.parseId(location);
      translatedId   = tid != null ? tid : 0L;
      InputStream  body = con.getInputStream();

      // The body is read through Image.setBytes, so responses over 100 KiB fail with IOException;
      // id and content type come from the requested URL, e.g. a file 7.jpeg gives id 7 and
      // image/jpeg.
      result = toImage(in, body);

      return result;
   }

   /**
    * Throws NotFoundException if URL not found.
    */
   public final List<Image> get()
   throws IOException
   ,      HttpException
   {
      List<Image>       result;
      // Host and port in this URL are replaced below; only the /img/ path is used.
      HttpURL           in = new HttpURL("http://domain/img/");

      in.setHost(server);
      in.setPort(port);

      URL               u   = new URL(in.toString());
      HttpURLConnection con = (HttpURLConnection) u.openConnection();

      con.setRequestMethod("GET");

      cookies(con);

      int              status  = con.getResponseCode();
      String           message = con.getResponseMessage();
      if (status == 404) throw new NotFoundException    (message);
      if (status != 200) { HttpException e = new HttpException(message); e.setStatus(status) ;  throw e;}

      InputStream  body = con.getInputStream();
      Feed         f   = Feed.parse(body);
      result           = new ArrayList<Image>();
      List<atom.Entry>  es  = f.getEntries();

      // Feed entries carry no image data, so these images have id, content type and title but null
      // bytes.
      for (atom.Entry e : es) result.add(toImage(e));

      return result;
   }

   /**
    *
    * Return the URL of the saved image.
    *
    */
   public final String post(Image img)
   throws IOException
   ,      HttpException
   {
      String     result;
      String     contentType = img.getContentType();
      HttpURL    in          = new HttpURL();

      in.setHost      (server);
      in.setPort      (port);
      in.setAbsolute  ("/img/");

      URL                u   = new URL(in.toString());
      HttpURLConnection con = (HttpURLConnection) u.openConnection();

      con.setDoOutput(true);
      con.setRequestMethod("POST");
      // The server receives the image's own content type, e.g. image/png, with the raw bytes as
      // the body.
      con.setRequestProperty("Content-Type", contentType);

      cookies(con);

      OutputStream  out   = con.getOutputStream();
      byte[]        bytes = img.getBytes();

      out.write(bytes);

      int    status  = con.getResponseCode();
      String message = con.getResponseMessage();
      // Only 201 counts as success here; even 200 throws.
      if (status != 201) { HttpException e = new HttpException(message); e.setStatus(status) ;  throw e;}

      String location = con.getHeaderField("Location");
      // The Location header is set as the path of the request URL, giving a full URL on the same
      // server.
      in.setAbsolute(location);
      result = in.toString();

      return result;
   }

   public final void delete(String imgURL)
   throws IOException
   ,      HttpException
   {
      HttpURL in = new HttpURL(imgURL);

      in.setHost(server);
      in.setPort(port);

      URL               u   = new URL(in.toString());
      HttpURLConnection con = (HttpURLConnection) u.openConnection();

      con.setDoOutput(false);
      con.setDoInput(true);
      con.setRequestMethod("DELETE");
      cookies(con);

      // Nothing is sent as a body; only status 200 counts as a successful delete.
      con.connect();

      int    status  = con.getResponseCode();
      String message = con.getResponseMessage();

      if (status != 200) { HttpException e = new HttpException(message); e.setStatus(status) ;  throw e;}
   }

   private Image toImage(atom.Entry entry)
   {
      Image       result = new Image();
      String   s      = entry.getId();
      // The entry id must be purely numeric; otherwise NumberFormatException propagates out of the
      // feed loop in get().
      Long     id     = Long.parseLong(s);
      String   name   = null;
      Text     title  = entry.getTitle();

      if (title != null) name = title.format();

      // The content type is inferred from the first link's extension, so each entry needs at least
      // one link.
      Link     l = entry.getLinks().get(0);

      s = l.getHref();

      HttpURL  imgURL      = new HttpURL(s);
      String   extension  = imgURL.getExtension();
      String   contentType = "image/" + extension;

      result.setId(id);
      result.setContentType(contentType);
      result.setTitle(name);

      return result;
   }

private Image  toImage
(HttpURL u, InputStream in)
throws IOException
{
   String         extension   = u.getExtension();
   String         contentType = "image/" + extension;
   Long           id          = Image.parseId(u.toString());
   Image          img         = new Image();

   img.setId(id);
   img.setBytes(in);
   img.setContentType(contentType);

   return img;
}

   private void cookies(HttpURLConnection con)
   {
      if (!cookies.isEmpty())
      {
         StringBuilder value = new StringBuilder();
         boolean        first = true;

         for (Map.Entry<String,String> e : cookies.entrySet())
         {
            String name = e.getKey();
            String v    = e.getValue();

            // Pairs are joined as name=value separated by "; ", in HashMap iteration order, e.g.
            // a=1; b=2; no header is set when no cookie exists.
            if (!first) value.append("; ");

            value.append(name);
            value.append("=");
            value.append(v);

            first = false;
         }
         String s = value.toString();

         con.setRequestProperty("Cookie", s);
      }
   }

}
