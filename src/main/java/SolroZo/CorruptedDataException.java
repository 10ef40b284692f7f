package SolroZo;

import java.io.IOException;

/**
 * Thrown when compressed data refers to bytes that were never decoded, such as a match
 * distance past the data in the window.
 */
public class CorruptedDataException extends IOException
{
    public CorruptedDataException()
    {
        super("Corrupted data: match distance past the data");
    }
}
