package com.tnkfactory.ad;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One request or reply of the ad server: named headers, then the messages (the call's arguments
 * or its result). On the wire: the header count, each name and value, the message count and each
 * message, as written by {@link PacketOutputStream}.
 */
public class PacketParcel {

	private final Map<String, Object> headers = new LinkedHashMap<String, Object>();

	private final List<Object> messages = new ArrayList<Object>();

	public void putHeader(String name, Object value) {
		headers.put(name, value);
	}

	public Object getHeader(String name) {
		return headers.get(name);
	}

	/**
	 * A missing or non-numeric header reads as 0.
	 */
	public int getIntHeader(String name) {
		Object value = headers.get(name);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	public void addMessage(Object message) {
		messages.add(message);
	}

	/**
	 * The first message, or null when there is none.
	 */
	public Object getMessage() {
		return messages.isEmpty() ? null : messages.get(0);
	}

	public List<Object> getMessages() {
		return messages;
	}

	public void writeExternal(PacketOutputStream out) throws IOException {
		out.writeInt(headers.size());
		for (Map.Entry<String, Object> e : headers.entrySet()) {
			out.writeUTF(e.getKey());
			out.writeObject(e.getValue());
		}
		out.writeInt(messages.size());
		for (Object message : messages) {
			out.writeObject(message);
		}
		out.flush();
	}

	public void readExternal(PacketInputStream in) throws IOException {
		int count = in.readInt();
		for (int i = 0; i < count; i++) {
			String name = in.readUTF();
			headers.put(name, in.readObject());
		}
		count = in.readInt();
		for (int i = 0; i < count; i++) {
			messages.add(in.readObject());
		}
	}
}
