/*
 * Declares eight callback methods, each handing one kind of result to the receiver as numbers,
 * strings, or byte and boolean arrays.
 */
package SolroZo;

/**
 * Callback interface.
 */
public interface ResultListener
{
    void onEntry(String key, int day, String text);

    void onFlag(int flags);

    void onPair(int programId, String channelId);

    void onCode(int code, String data);

    void onBlock(byte[] hash, String span, String version, String format, boolean[] flags);

    void onName(String name);

    void onCount(int total);

    void onRecord(int line, long ts, int field, byte[] payload);
}
