/**
 * Base of the buffering cipher: the wrapped cipher and the partly filled input block.
 */
public class BufferedBlockCipher {
    protected byte[] buffer;
    protected int bufOff;
    protected boolean encrypting;
    protected BlockCipher cipher;

    public int getBlockSize() {
        return cipher.getBlockSize();
    }

    /**
     * Zeroes the partial block so no earlier input remains. buffer and cipher must be set before
     * this is called.
     */
    public void reset() {
        for (int i = 0; i < buffer.length; i++) {
            buffer[i] = 0;
        }
        bufOff = 0;
        cipher.reset();
    }
}
