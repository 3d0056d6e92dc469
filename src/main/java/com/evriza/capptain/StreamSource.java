package com.evriza.capptain;

import java.io.Reader;
import java.io.Writer;

public interface StreamSource {
	
	/**
	 * Logs a message.
	 *	 @param m the message to log. 
	 */
	public void log(String m);	
	
	/**
	 * Each wrap method returns the stream to use in place of the one passed in.
	 */
	public Reader wrapReader(Reader reader);
	
	public Writer wrapWriter(Writer writer);
	
	public Reader getReader();
	
	public Writer getWriter();
	
	public StreamHandler getHandler();
}
