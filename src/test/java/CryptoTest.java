import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/** Base64 and the credential cipher (AES-128/CBC/PKCS#7 under the app's key), checked against the JDK's own. */
public class CryptoTest {

    static byte[] jdk(int mode, String transformation, byte[] data) throws Exception {
        Cipher c = Cipher.getInstance(transformation);
        c.init(mode, new SecretKeySpec("MyCommunitiesKey".getBytes(), "AES"), new IvParameterSpec("MyCommunities-IV".getBytes()));
        return c.doFinal(data);
    }

    @Test
    public void base64RoundTripsEveryLengthAndByte() {
        byte[] all = new byte[256];
        for (int i = 0; i < all.length; i++) {
            all[i] = (byte) i;
        }
        for (int n = 1; n <= 6; n++) {
            byte[] data = new byte[n];
            System.arraycopy(all, 250, data, 0, n);
            byte[] encoded = Base64Util.encode(data);
            assertEquals(java.util.Base64.getEncoder().encodeToString(data), new String(encoded));
            assertArrayEquals(data, Base64Util.decode(encoded));
        }
        byte[] wrapped = java.util.Base64.getMimeEncoder(8, "\r\n".getBytes()).encode(all);
        assertArrayEquals(all, Base64Util.decode((new String(wrapped) + "\n").getBytes()));
        assertEquals(0, Base64Util.encode(new byte[0]).length);
    }

    @Test
    public void credentialsAreAesCbcWithPkcs7() throws Exception {
        String[] plain = {"secret", "0123456789abcdef", "p\u00e4ssw\u00f6rd with more than one block"};
        Crypto crypto = new Crypto();
        for (int i = 0; i < plain.length; i++) {
            String encrypted = crypto.encrypt(plain[i]);
            byte[] expected = jdk(Cipher.ENCRYPT_MODE, "AES/CBC/PKCS5Padding", plain[i].getBytes("UTF-8"));
            assertEquals(java.util.Base64.getEncoder().encodeToString(expected), encrypted);
            assertEquals(plain[i], crypto.decrypt(encrypted));
        }
    }

    @Test
    public void aBadPaddingIsRejected() throws Exception {
        byte[][] blocks = {"fifteen bytes..\u0000".getBytes(), "fourteen bytes\u0003\u0002".getBytes(),
                new byte[] {17, 17, 17, 17, 17, 17, 17, 17, 17, 17, 17, 17, 17, 17, 17, 17}};
        for (int i = 0; i < blocks.length; i++) {
            String encrypted = java.util.Base64.getEncoder().encodeToString(
                    jdk(Cipher.ENCRYPT_MODE, "AES/CBC/NoPadding", blocks[i]));
            try {
                new Crypto().decrypt(encrypted);
                fail("accepted padding of block " + i);
            } catch (CryptoException e) {
            }
        }
    }
}
