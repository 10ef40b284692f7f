package SolroZo;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * A growing byte buffer.
 */
class Buffer {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    /** Appends the UTF-8 bytes of text. */
    public void append(String text) {
        writeBytes(text.getBytes(StandardCharsets.UTF_8));
    }

    public void writeByte(byte b) {
        out.write(b);
    }

    public void writeBytes(byte[] bytes) {
        out.write(bytes, 0, bytes.length);
    }

    /** Writes the low count bytes of value, most significant first. */
    public void writeBytes(int value, int count) {
        for (int i = count - 1; i >= 0; i--)
            writeByte((byte)(value >>> (8 * i)));
    }

    /** Replaces the contents with the first length bytes of data. */
    public void setData(byte[] data, int length) {
        out.reset();
        out.write(data, 0, length);
    }

    /** Returns a copy of the contents. */
    public byte[] getData() {
        return out.toByteArray();
    }

    public int getLength() {
        return out.size();
    }
}
