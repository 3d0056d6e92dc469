/*
 * Reads an Atom feed document into its entries. Entry's namespace-aware parser builds the DOM, and
 * the root must be an Atom feed. Each Atom entry child is then converted by Entry.fromElement,
 * which also picks up prefixes declared on the feed.
 */
package atom;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;

/**
 * An Atom feed as read from a stream: its entries in document order.
 */
public class Feed {

    private final List<Entry> entries = new ArrayList<Entry>();

    public static Feed parse(InputStream in) throws IOException {
        org.w3c.dom.Element root = Entry.document(in).getDocumentElement();
        if (!Entry.isAtom(root, "feed")) {
            throw new IOException("Not an Atom feed: " + root.getNodeName());
        }
        Feed feed = new Feed();
        // Only direct children are scanned, and feed-level elements other than entries, such as
        // the feed's own title, are ignored.
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (Entry.isAtom(n, "entry")) {
                feed.entries.add(Entry.fromElement((org.w3c.dom.Element) n));
            }
        }
        return feed;
    }

    public List<Entry> getEntries() {
        return entries;
    }
}
