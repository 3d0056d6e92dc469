/*
 * Declares a factory that builds a StreamSource from a parse request and two report streams.
 */
package com.evriza.capptain;

import java.io.Reader;
import java.io.Writer;

public interface ParserFactory {

    StreamSource createParser(ParseRequest request,
            Writer reportOutbound,
            Reader reportInbound);

}
