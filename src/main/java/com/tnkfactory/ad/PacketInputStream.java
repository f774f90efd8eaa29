/*
 * Decodes tagged values: readObject reads a one-byte tag and its data, and a value object recurses
 * through its fields and its untagged rows.
 */
package com.tnkfactory.ad;

import com.tnkfactory.framework.vo.ValueObject;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads the values that {@link PacketOutputStream} writes.
 */
public class PacketInputStream extends DataInputStream {

	public PacketInputStream(InputStream in) {
		super(in);
	}

	public Object readObject() throws IOException {
		int tag = readByte();
		switch (tag) {
		case 'N':
			return null;
		case 'S':
			return new String(readByteArray(), StandardCharsets.UTF_8);
		case 'I':
			return readInt();
		case 'J':
			return readLong();
		case 'Z':
			return readBoolean();
		case 'D':
			return readDouble();
		case 'B':
			return readByteArray();
		case 'V':
			return readValueObject();
		default:
			throw new IOException("Unknown packet value type: " + tag);
		}
	}

	private byte[] readByteArray() throws IOException {
		// An int length comes first, then that many bytes; readFully throws EOFException if the
		// stream ends before all of them arrive.
		byte[] bytes = new byte[readInt()];
		readFully(bytes);
		return bytes;
	}

	private ValueObject readValueObject() throws IOException {
		ValueObject vo = new ValueObject();
		int count = readInt();
		for (int i = 0; i < count; i++) {
			String key = readUTF();
			vo.set(key, readObject());
		}
		// A row count of -1 keeps the object a record, while 0 makes an empty list, so the two
		// stay distinct after reading.
		count = readInt();
		if (count >= 0) {
			vo.makeList();
		}
		for (int i = 0; i < count; i++) {
			// Rows carry no 'V' tag, so they are read directly rather than through readObject.
			vo.add(readValueObject());
		}
		return vo;
	}
}
