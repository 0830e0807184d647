/**
 * A block cipher engine or mode: initialised with a key parameter, then processes one block at a time.
 */
public interface BlockCipher {
    void init(boolean forEncryption, CipherParameters params) throws IllegalArgumentException;

    int getBlockSize();

    /**
     * Processes exactly one block from each offset and returns the bytes produced.
     */
    int processBlock(byte[] in, int inOff, byte[] out, int outOff) throws DataLengthException, IllegalStateException;

    void reset();
}
