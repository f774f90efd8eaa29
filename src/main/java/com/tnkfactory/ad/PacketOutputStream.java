package com.tnkfactory.ad;

import com.tnkfactory.framework.vo.ValueObject;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * Writes packet values, each as a one-letter type tag and its data: N null, S string, I int,
 * J long, Z boolean, D double, B bytes, V value object (its fields, then its rows or -1 for a
 * record).
 */
public class PacketOutputStream extends DataOutputStream {

	public PacketOutputStream(OutputStream out) {
		super(out);
	}

	public void writeObject(Object value) throws IOException {
		if (value == null) {
			writeByte('N');
		} else if (value instanceof String) {
			writeByte('S');
			writeByteArray(((String) value).getBytes(StandardCharsets.UTF_8));
		} else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
			writeByte('I');
			writeInt(((Number) value).intValue());
		} else if (value instanceof Long) {
			writeByte('J');
			writeLong((Long) value);
		} else if (value instanceof Boolean) {
			writeByte('Z');
			writeBoolean((Boolean) value);
		} else if (value instanceof Number) {
			writeByte('D');
			writeDouble(((Number) value).doubleValue());
		} else if (value instanceof byte[]) {
			writeByte('B');
			writeByteArray((byte[]) value);
		} else if (value instanceof ValueObject) {
			writeByte('V');
			writeValueObject((ValueObject) value);
		} else {
			throw new IOException("Unsupported packet value: " + value.getClass().getName());
		}
	}

	private void writeByteArray(byte[] bytes) throws IOException {
		writeInt(bytes.length);
		write(bytes);
	}

	private void writeValueObject(ValueObject vo) throws IOException {
		Map<String, Object> fields = vo.fields();
		writeInt(fields.size());
		for (Map.Entry<String, Object> e : fields.entrySet()) {
			writeUTF(e.getKey());
			writeObject(e.getValue());
		}
		List<ValueObject> rows = vo.rows();
		writeInt(rows == null ? -1 : rows.size());
		if (rows != null) {
			for (ValueObject row : rows) {
				writeValueObject(row);
			}
		}
	}
}
