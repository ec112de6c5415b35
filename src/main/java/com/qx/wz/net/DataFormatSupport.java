/*
 * Converts byte payloads into typed objects or error text, and writes a POPMessage to an output
 * stream.
 */
package com.qx.wz.net;

import java.io.IOException;
import java.io.OutputStream;

public interface DataFormatSupport {
	
	Object deserialize(Class<?> clazz, byte[] bytes) throws Exception;
	
	String deserializeErrorMsg(int retCode, byte[] bytes) throws Exception;
	
	void serialize(POPMessage popMessage, OutputStream os) throws IOException;
	
}
