/*
 * Each call builds a fresh cipher, so an instance keeps no state between calls; text is UTF-8 both
 * ways.
 */
import java.io.UnsupportedEncodingException;

/**
 * Encrypts the stored and sent credentials: AES-128 in CBC mode with PKCS#7 padding under a fixed
 * key and IV, the cipher text as Base64.
 */
public class Crypto {
    private static final byte[] KEY = "MyCommunitiesKey".getBytes();
    private static final byte[] IV = "MyCommunities-IV".getBytes();

    public String encrypt(String plain) throws CryptoException, UnsupportedEncodingException {
        return new String(Base64Util.encode(process(true, plain.getBytes("UTF-8"))));
    }

    public String decrypt(String encrypted) throws CryptoException, UnsupportedEncodingException {
        return new String(process(false, Base64Util.decode(encrypted.getBytes())), "UTF-8");
    }

    private byte[] process(boolean encrypting, byte[] input) throws CryptoException {
        PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new AesEngine()));
        cipher.init(encrypting, new ParametersWithIV(new KeyParameter(KEY), IV));
        // getOutputSize is an upper bound; decrypting strips the padding, so the real length from
        // processBytes plus doFinal can be smaller and the result is trimmed to it. For example 5
        // bytes of text encrypt to one 16-byte block, and decrypting that block yields 5 bytes.
        byte[] output = new byte[cipher.getOutputSize(input.length)];
        int length = cipher.processBytes(input, 0, input.length, output, 0);
        length += cipher.doFinal(output, length);
        byte[] result = new byte[length];
        System.arraycopy(output, 0, result, 0, length);
        return result;
    }
}
