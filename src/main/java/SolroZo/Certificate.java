package SolroZo;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * A signed ticket made of two parts: the ticket body and its signature. The body holds, most
 * significant byte first, the issue time in epoch seconds (8 bytes), the lifetime in seconds,
 * the flags and the extension count (4 bytes each). A ticket without a body counts as null.
 */
class Certificate implements ExtraTicket {
    static final int TICKET_SIZE = 20;
    static final int SIGNATURE_SIZE = 32;
    private byte[] body;
    private byte[] signature;

    /** Empties the ticket, so it counts as null. */
    public void init() {
        setParts(null, null);
    }

    public void setParts(byte[] body, byte[] signature) {
        this.body = body;
        this.signature = signature;
    }

    public byte[] getFirst() {
        return body;
    }

    public byte[] getSecond() {
        return signature;
    }

    public long getTimestamp() {
        return ByteBuffer.wrap(body).getLong(0);
    }

    public int getLifetime() {
        return ByteBuffer.wrap(body).getInt(8);
    }

    public int getFlagsValue() {
        return ByteBuffer.wrap(body).getInt(12);
    }

    public int getExtensionCount() {
        return ByteBuffer.wrap(body).getInt(16);
    }

    /** True from the issue time until the lifetime has passed. */
    public boolean isValid() {
        long now = System.currentTimeMillis() / 1000;
        return getTimestamp() <= now && now < getTimestamp() + getLifetime();
    }

    public void writeTicket(Buffer buffer) {
        buffer.writeBytes(body);
    }

    public void writeSignature(Buffer buffer) {
        buffer.writeBytes(signature);
    }

    /** Writes the extension count in 4 bytes. */
    public void writeExtensions(Buffer buffer) {
        buffer.writeBytes(getExtensionCount(), 4);
    }

    /** Checks the signature over the body followed by the UTF-8 user name. */
    public boolean verifySignature(Verifier verifier, SugarVarcharType userId) {
        return verifier.verify(signature, body, userId.getName().getBytes(StandardCharsets.UTF_8));
    }
}
