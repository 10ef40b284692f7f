/*
 * Decodes bits from a range-coded byte stream, keeping 32-bit range and code registers across
 * calls. setInput must come before initDecoder, which primes code from the first five bytes.
 * decodeBit then reads adaptively modelled bits against a probability table owned by the caller,
 * and decodeDirectBits reads bits at fixed even odds. Whenever the top byte of range becomes zero,
 * another byte is shifted into code and range is widened by eight bits.
 */
package SolroZo;

import java.io.IOException;
import java.io.InputStream;

public class RangeDecoder {

	int range;
	int code;
	InputStream input;

	public final void setInput(InputStream stream) {
		this.input = stream;
	}

	public final void releaseInput() {
		this.input = null;
	}

	public final void initDecoder() throws IOException {
		this.code = 0;
		this.range = -1;
		for(int i = 0; i < 5; i++) {
			this.code = (this.code << 8) | this.input.read();
		}
	}

	public final int decodeDirectBits(int nbits) throws IOException {
		int result = 0;
        for (int i = nbits; i != 0; i--) {
            this.range >>>= 1;
            // t is 1 when code is below the halved range, which gives bit 0; otherwise the half is
            // subtracted from code and the bit is 1.
            int t = (this.code - this.range) >>> 31;
            this.code -= this.range & (t - 1);
            result = (result << 1) | (1 - t);

            if ((this.range & ~0x00FFFFFF) == 0) {
                this.code = (this.code << 8) | this.input.read();
                this.range <<= 8;
            }
        }
        return result;
    }


    public int decodeBit(short[] probs, int index) throws IOException {
        short prob = probs[index];
        // Probabilities are on a 2048 scale. For example, prob 1024 with range 0xFFFFFFFF gives
        // bound 0x7FFFFC00, and prob then moves to 1056 after a 0 or to 992 after a 1.
        int newBound = (this.range >>> 11) * prob;
        // Flipping the sign bit on both sides compares code and bound as unsigned 32-bit values.
        if ((this.code ^ 0x80000000) < (newBound ^ 0x80000000)) {
            this.range = newBound;
            probs[index] = (short) (prob + ((2048 - prob) >>> 5));
            if ((this.range & ~0x00FFFFFF) == 0) {
                this.code = (this.code << 8) | this.input.read();
                this.range <<= 8;
            }
            return 0;
        } else {
            this.range -= newBound;
            this.code -= newBound;
            probs[index] = (short) (prob - (prob >>> 5));
            if ((this.range & ~0x00FFFFFF) == 0) {
                this.code = (this.code << 8) | this.input.read();
                this.range <<= 8;
            }
            return 1;
        }
    }

    /**
     * 1024 is half of the 2048 scale, so every entry starts at even odds.
     */
    public static void initProbs(short[] probs) {
		for(int i = 0; i < probs.length; i++)
			probs[i] = 1024;
	}

}
