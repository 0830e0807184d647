/*
 * addPadding fills the block from inOff to its end with the pad length and returns it, padCount
 * reads that length back from the last byte and checks every pad byte, and init ignores the random
 * source.
 */
import java.util.Random;

/**
 * PKCS#7 padding: every pad byte holds the pad length.
 */
public class PKCS7Padding implements BlockCipherPadding {

    public void init(Random random) {
    }

    /**
     * E.g. a 16-byte block with inOff 13 gets three bytes of value 3 and returns 3.
     */
    public int addPadding(byte[] block, int inOff) {
        byte code = (byte) (block.length - inOff);
        while (inOff < block.length) {
            block[inOff] = code;
            inOff++;
        }
        return code;
    }

    public int padCount(byte[] block) throws InvalidCipherTextException {
        int count = block[block.length - 1] & 0xff;
        // A count of 0, or one larger than the block, cannot come from addPadding.
        if (count > block.length || count == 0) {
            throw new InvalidCipherTextException("pad block corrupted");
        }
        for (int i = 1; i <= count; i++) {
            if (block[block.length - i] != count) {
                throw new InvalidCipherTextException("pad block corrupted");
            }
        }
        return count;
    }
}
