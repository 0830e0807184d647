import java.util.Random;

/**
 * Block padding scheme used by PaddedBufferedBlockCipher in doFinal.
 */
public interface BlockCipherPadding {
    void init(Random random);

    /**
     * Pads the block from inOff to its end and returns the number of pad bytes added.
     */
    int addPadding(byte[] block, int inOff);

    /**
     * Returns the number of pad bytes at the end of the block.
     */
    int padCount(byte[] block) throws InvalidCipherTextException;
}
