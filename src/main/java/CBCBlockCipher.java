/**
 * Wraps a block cipher in CBC chaining: each plaintext block is XORed with the previous ciphertext
 * block, or with the IV for the first one.
 */
public class CBCBlockCipher implements BlockCipher {
	private byte[] iv;
	private byte[] feedback;
	private byte[] lastCipherBlock;

	private int blockSize;
	private BlockCipher cipher = null;
	private boolean forEncryption;

	public CBCBlockCipher(BlockCipher cipher) {
		this.cipher = cipher;
		this.blockSize = cipher.getBlockSize();

		this.iv = new byte[blockSize];
		this.feedback = new byte[blockSize];
		this.lastCipherBlock = new byte[blockSize];
	}    

	/**
	 * Initialise the cipher and, possibly, the initialisation vector (IV).
	 * If an IV isn't passed as part of the parameter, the IV will be all zeros.
	 *
	 * @param encrypting if true we are encrypting, else we are decrypting.
	 * @param params the key parameters, and possibly the IV.
	 * @exception IllegalArgumentException if the params argument is
	 * inappropriate (ie. the IV is not of blockSize bytes)
	 */
	public void init(boolean encrypting, CipherParameters params) throws IllegalArgumentException {
		this.forEncryption = encrypting;

		if (params instanceof ParametersWithIV) {
			ParametersWithIV ivParam = (ParametersWithIV) params;
			byte[] iv = ivParam.getIV();

			// The IV must match the block size exactly; with no IV given, the all-zero array from
			// the constructor is used.
			if (iv.length != blockSize) {
				throw new IllegalArgumentException("initialisation vector must be the same length as block size");
			}

			System.arraycopy(iv, 0, this.iv, 0, iv.length);

			reset();

			// state set by reset()
			cipher.init(encrypting, ivParam.getParameters());
		} else {
			reset();

			// state set by reset()
			cipher.init(encrypting, params);
		}
	}

	/**
	 * return the block size of the underlying cipher.
	 *
	 * @return the block size of the underlying cipher.
	 */
	public int getBlockSize() {
		return cipher.getBlockSize();
	}

	/**
	 * Process one block of input from the array in and write it to
	 * the out array.
	 *
	 * @param in the array containing the input data.
	 * @param inOff offset into the in array the data starts at.
	 * @param out the array the output data will be copied into.
	 * @param outOff the offset into the out array the output will start at.
	 * @exception DataLengthException if there isn't enough data in in.
	 * @return the number of bytes processed and produced.
	 */
	public int processBlock(byte[] in, int inOff, byte[] out, int outOff)
	throws DataLengthException, IllegalStateException {
		return (forEncryption)
		? encryptBlock(in, inOff, out, outOff)
		: decryptBlock(in, inOff, out, outOff);
	}

	/**
	 * reset the chaining vector back to the IV and reset the underlying
	 * cipher.
	 */
	public void reset() {
		System.arraycopy(iv, 0, feedback, 0, iv.length);

		cipher.reset();
	}


	/**
	 * Do the appropriate processing for CBC mode encryption.
	 *
	 * @param in the array containing the data to be encrypted.
	 * @param inOff offset into the in array the data starts at.
	 * @param out the array the encrypted data will be copied into.
	 * @param outOff the offset into the out array the output will start at.
	 * @exception DataLengthException if there isn't enough data in in.
	 * @return the number of bytes processed and produced.
	 */
	private int encryptBlock(byte[] in, int inOff, byte[] out, int outOff)
	throws DataLengthException, IllegalStateException {
		if (inOff + blockSize > in.length) {
			throw new DataLengthException("input buffer too short");
		}

		/*
		 * XOR the feedback with the plaintext, then encrypt the resulting text.
		 */
		for (int i = 0; i < blockSize; i++) {
			feedback[i] ^= in[inOff + i];
		}

		// The same bytes written to out become the feedback for the next block, so out must not be
		// changed between calls.
		int r = cipher.processBlock(feedback, 0, out, outOff);

		/*
		 * we overwrite the feedback with the output of the cipher.
		 */
		System.arraycopy(out, outOff, feedback, 0, feedback.length);

		return r;
	}

	/**
	 * Do the appropriate processing for CBC mode decryption.
	 *
	 * @param in the array containing the data to be decrypted.
	 * @param inOff offset into the in array the data starts at.
	 * @param out the array the decrypted data will be copied into.
	 * @param outOff the offset into the out array the output will start at.
	 * @exception DataLengthException if there isn't enough data in in.
	 * @return the number of bytes processed and produced.
	 */
	private int decryptBlock(byte[] in, int inOff, byte[] out, int outOff)
	throws DataLengthException, IllegalStateException {
		if (inOff + blockSize > in.length) {
			throw new DataLengthException("input buffer too short");
		}

		// The ciphertext is copied before decrypting, so decrypting in place (in same as out)
		// still keeps the right feedback.
		System.arraycopy(in, inOff, lastCipherBlock, 0, blockSize);

		int r = cipher.processBlock(in, inOff, out, outOff);

		for (int i = 0; i < blockSize; i++) {
			out[outOff + i] ^= feedback[i];
		}

		// swap the feedback with the last cipher block
		byte[] tmp = feedback;
		feedback = lastCipherBlock;
		lastCipherBlock = tmp;

		return r;
	}
}
