package syrabex.xml.sax;

import org.xml.sax.SAXException;

/**
 * Interface describing objects that have methods to write themselves into SAX/XML using an EasyContentHandler.
 */
public interface EasySAXParseable {

    /**
     * Implementations write their own elements and get no document start or end calls from here.
     */
    public void parse(EasyContentHandler easyContentHandler) throws SAXException;

}
