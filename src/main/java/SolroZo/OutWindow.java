/*
 * Keeps decoded bytes in a fixed circular buffer so back-references can copy earlier output, and
 * hands new bytes to the caller in batches. A typical cycle sets a write limit, then writes
 * literal bytes, match copies or raw stream reads while hasRoom holds, then drains with copyOut,
 * which wraps the write position to zero at the buffer end. A match longer than the room left
 * keeps its remainder for flushPending.
 */
package SolroZo;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Sliding window output buffer for LZ decompression.
 */
public final class OutWindow
{
    private final byte[] buffer;
    /**
     * readPos marks the first byte not yet copied out, pos the next write slot, filled how much of
     * the buffer has ever held data, and limit where writing must pause.
     */
    private int readPos        = 0;
    private int pos            = 0;
    private int filled         = 0;
    private int limit          = 0;
    /**
     * Length and distance of the part of a match that did not fit before limit.
     */
    private int pendingLen     = 0;
    private int pendingDist    = 0;

    public OutWindow(int size, byte[] seed)
    {
        buffer = new byte[size];
        
        if (seed != null)
        {
            // Keeps only the seed's last size bytes; e.g. size 4 and a 6-byte seed copies
            // seed[2..6) into slots 0..3, and since readPos equals pos they count as history, not
            // output.
            pos    = Math.min(seed.length, size);
            filled = pos;
            readPos = pos;
            System.arraycopy(seed, seed.length - pos, buffer, 0, pos);
        }
    }

    public void reset()
    {
        readPos  = 0;
        pos      = 0;
        filled   = 0;
        limit    = 0;
        // After reset a read reaching before slot 0 wraps to the last slot, so zeroing it gives
        // that read a defined value.
        buffer[buffer.length - 1] = 0;
    }

    public void setLimit(int remaining)
    {
        // limit is pos plus remaining, capped at the buffer end; e.g. length 8, pos 6: remaining 5
        // gives 8, remaining 1 gives 7.
        if (buffer.length - pos <= remaining)
        {
            limit = buffer.length;
        }
        else
        {
            limit = pos + remaining;
        }
    }

    public boolean hasRoom()
    {
        return pos < limit;
    }

    public boolean hasPending()
    {
        return pendingLen > 0;
    }

    public int getPos()
    {
        return pos;
    }

    public int getByte(int distance)
    {
        // Distance 0 is the latest byte; e.g. length 8, pos 2, distance 4 gives -3, wrapped to
        // slot 5.
        int i = pos - distance - 1;
        
        if (distance >= pos)
            i += buffer.length;
        
        return buffer[i] & 0xFF;
    }

    public void putByte(byte b)
    {
        buffer[pos++] = b;
        
        if (filled < pos)
            filled = pos;
    }

    public void copyMatch(int distance, int length) throws IOException
    {
        if (distance < 0 || distance >= filled)
        {
            throw new CorruptedDataException();
        }

        // e.g. limit 8, pos 6, length 5 copies 2 bytes and leaves pendingLen 3 at the same
        // distance.
        int chunk = Math.min(limit - pos, length);
        pendingLen  = length - chunk;
        pendingDist = distance;

        int rd = pos - distance - 1;
        
        if (distance >= pos)
            rd += buffer.length;
        
        // Copying byte by byte lets a match overlap its own output, so distance 0 and length 3
        // repeats the last byte three times.
        do
        {
            buffer[pos++] = buffer[rd++];
            
            if (rd == buffer.length)
                rd = 0;
            
        }
        while (--chunk > 0);

        if (filled < pos)
            filled = pos;
    }

    public void flushPending() throws IOException
    {
        // copyMatch clamps again to the current limit and stores whatever still does not fit.
        if (pendingLen > 0)
            copyMatch(pendingDist, pendingLen);
    }

    public void fillFrom(DataInputStream stream, int count) throws IOException
    {
        int toRead = Math.min(buffer.length - pos, count);
        // readFully throws EOFException if the stream ends first.
        stream.readFully(buffer, pos, toRead);
        pos += toRead;
        
        if (filled < pos)
            filled = pos;
    }

    public int copyOut(byte[] dest, int destOff)
    {
        // e.g. length 8, readPos 5, pos 8: n is 3, slots 5..7 are copied and both positions
        // restart at 0.
        int n = pos - readPos;
        
        if (pos == buffer.length)
            pos = 0;
        
        System.arraycopy(buffer, readPos, dest, destOff, n);
        readPos = pos;
        return n;
    }
}
