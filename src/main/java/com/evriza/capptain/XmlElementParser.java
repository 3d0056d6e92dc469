package com.evriza.capptain;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses XML elements into XML nodes.
 * 
 */
public interface XmlElementParser {

  /**
   * Parsers an XML element.
   * 
   * @param parser the parser
   * @return a XML node
   * @throws IOException
   * @throws XmlPullParserException
   */
  XmlNode parse(XmlPullParser parser) throws IOException, XmlPullParserException;
}
