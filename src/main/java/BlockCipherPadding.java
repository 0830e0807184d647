import java.util.Random;

/**
 * Block padding scheme used by PaddedBufferedBlockCipher in doFinal.
 */
public interface BlockCipherPadding {
    void seed(Random random);

    /**
     * Pads the block from inOff to its end and returns the number of pad bytes added.
     */
    int pad(byte[] block, int inOff);

    /**
     * Returns the number of pad bytes at the end of the block.
     */
    int unpad(byte[] block) throws InvalidCipherTextException;
}
