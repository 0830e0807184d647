/**
 * Collects input into blocks of the wrapped cipher's size. The padding is applied or
 * stripped only in doFinal.
 */
public class PaddedBufferedBlockCipher extends BufferedBlockCipher
{
    /**
     * The buffer holds one block of the wrapped cipher; bufOff counts how many of its bytes are
     * filled.
     */
    public PaddedBufferedBlockCipher(BlockCipher basicCipher, BlockCipherPadding padding)
    {
        cipher = basicCipher;
        this.padding = padding;
        buffer = new byte[basicCipher.getBlockSize()];
        bufOff = 0;
    }

    /**
     * Uses PKCS7Padding when no padding is given.
     */
    public PaddedBufferedBlockCipher(BlockCipher basicCipher)
    {
        this(basicCipher, new PKCS7Padding());
    }

    public void init(boolean forEncryption, CipherParameters params)
        throws IllegalArgumentException
    {
        encrypting = forEncryption;
        reset();
        // A ParametersWithRandom supplies both the padding's random source and the inner parameters.
        // Other parameters give the padding a null source.
        if(params instanceof ParametersWithRandom)
        {
            ParametersWithRandom holder = (ParametersWithRandom)params;
            padding.init(holder.getRandom());
            cipher.init(forEncryption, holder.getParameters());
        } else
        {
            padding.init(null);
            cipher.init(forEncryption, params);
        }
    }

    /**
     * E.g. block 16, bufOff 5: length 11 gives total 16, so 32 when encrypting (a whole extra pad
     * block) and 16 when decrypting; length 20 gives total 25, so 25 - 9 + 16 = 32.
     */
    public int getOutputSize(int length)
    {
        int total = length + bufOff;
        int leftOver = total % buffer.length;
        if(leftOver == 0)
            return encrypting ? total + buffer.length : total;
        else
            return total - leftOver + buffer.length;
    }

    // A full final block is held back so doFinal can pad or unpad it
    public int getUpdateOutputSize(int length)
    {
        // E.g. block 16: total 32 gives 16, since the last full block stays buffered; total 25
        // gives 16.
        int total = length + bufOff;
        int leftOver = total % buffer.length;
        if(leftOver == 0)
            return total - buffer.length;
        else
            return total - leftOver;
    }

    /**
     * Fills the buffer's gap and processes it, then processes full blocks straight from input
     * while more than one block remains, and buffers the rest. E.g. block 16, bufOff 0, len 32:
     * the first 16 bytes are processed, the loop stops at exactly 16, and those stay buffered,
     * returning 16.
     */
    public int processBytes(byte input[], int inOff, int len, byte output[], int outOff)
			throws DataLengthException, IllegalStateException
    {
        if(len < 0)
            throw new IllegalArgumentException("Can't have a negative input length!");
        int blockSize = getBlockSize();
        int length = getUpdateOutputSize(len);
        // The check uses getUpdateOutputSize, so it counts only the blocks this call will write.
        if(length > 0 && outOff + length > output.length)
            throw new DataLengthException("output buffer too short");
        int resultLen = 0;
        int gapLen = buffer.length - bufOff;
        if(len > gapLen)
        {
            System.arraycopy(input, inOff, buffer, bufOff, gapLen);
            resultLen += cipher.processBlock(buffer, 0, output, outOff);
            bufOff = 0;
            len -= gapLen;
            inOff += gapLen;
            for(; len > buffer.length; inOff += blockSize)
            {
                resultLen += cipher.processBlock(input, inOff, output, outOff + resultLen);
                len -= blockSize;
            }

        }
        System.arraycopy(input, inOff, buffer, bufOff, len);
        bufOff += len;
        return resultLen;
    }

    /**
     * When encrypting, a full buffer is processed first, so padding always adds 1 to blockSize
     * bytes, e.g. bufOff 16 yields a second block of sixteen 16s and bufOff 5 gets 11 pad bytes.
     * When decrypting, exactly one full block must be buffered.
     */
    public int doFinal(byte out[], int outOff)
			throws DataLengthException, IllegalStateException, InvalidCipherTextException
    {
        int blockSize = cipher.getBlockSize();
        int resultLen;
        if(encrypting)
        {
            int blockResult = 0;
            if(bufOff == blockSize)
            {
                // Only here are two blocks written, the buffered one and the pad block, so only
                // here is room for both checked.
                if(outOff + 2 * blockSize > out.length)
                {
                    reset();
                    throw new DataLengthException("output buffer too short");
                }
                blockResult = cipher.processBlock(buffer, 0, out, outOff);
                bufOff = 0;
            }
            padding.addPadding(buffer, bufOff);
            resultLen = blockResult + cipher.processBlock(buffer, 0, out, outOff + blockResult);
            reset();
        } else
        {
            if(bufOff != blockSize)
            {
                reset();
                throw new DataLengthException("last block incomplete in decryption");
            }
            // Decrypts in place. The result of padCount is subtracted from the block length, and the
            // finally block resets state even if padCount throws.
            int finalOffset = cipher.processBlock(buffer, 0, buffer, 0);
            bufOff = 0;
            try
            {
                // E.g. a 16-byte block ending in three bytes of 3 yields 13 bytes of output.
                resultLen = finalOffset - padding.padCount(buffer);
                System.arraycopy(buffer, 0, out, outOff, resultLen);
            }
            finally
            {
                reset();
            }
        }
        return resultLen;
    }

    /**
     * Public and set by the constructor; init gives it its random source.
     */
    public BlockCipherPadding padding;
}
