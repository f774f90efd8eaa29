/*
 * Unchecked exception that PacketService throws when a request fails or the server answers with an
 * error reply.
 */
package com.tnkfactory.ad;

public class PacketException extends RuntimeException {
	
	private static final long serialVersionUID = -1967971600500045643L;

	public PacketException(String msg) {
		super(msg);
	}
	
	public PacketException(Throwable cause) {
		super(cause);
	}
	
	public PacketException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
