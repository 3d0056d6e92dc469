/*
 * Parses a one-entry feed, writes that entry on its own, parses the output again and reads it into
 * a Track. The checks show the entry written alone still declares the feed's prefixes and keeps
 * its id, title, content, etag and extension elements.
 */
package atom;

import static org.junit.Assert.assertEquals;

import com.cynevex.track.Track;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.Test;

public class FeedTest {

    @Test
    public void entryOfAFeedKeepsTheFeedsPrefixesAndEtagWhenWrittenAlone() throws Exception {
        // The gd and cynevex namespaces are declared only on the feed, so the entry written alone
        // must declare them itself; the id has spaces around it.
        String xml = "<feed xmlns='http://www.w3.org/2005/Atom' xmlns:cynevex='http://schemas.cynevex.com/cynevex'"
                + " xmlns:gd='http://schemas.google.com/g/2005'>"
                + "<entry gd:etag='W/&quot;1&quot;'><id> 5 </id><title>Greetings</title><content>desc</content>"
                + "<updated>2012-03-04T05:06:07Z</updated><cynevex:cynevex id='3'/><cynevex:cynevex id='1'/></entry>"
                + "</feed>";
        Entry e = Feed.parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getEntries().get(0);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        e.write(out);

        // Parsing the written bytes fails unless they declare every prefix used.
        Track t = new Track().fromEntry(Entry.parse(new ByteArrayInputStream(out.toByteArray())));

        // The spaced " 5 " id is read as 5.
        assertEquals(Long.valueOf(5), t.getId());
        assertEquals("Greetings", t.getName());
        assertEquals("desc", t.getDescription());
        // The &quot; entities of the attribute are decoded to quotes.
        assertEquals("W/\"1\"", t.getETag());
        // The two cynevex elements come back in document order, 3 then 1.
        assertEquals(Arrays.asList(3L, 1L), t.getSiines());
    }
}
