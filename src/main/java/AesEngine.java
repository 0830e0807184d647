import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * Adapts Bouncy Castle's AES engine to BlockCipher; the key comes as a ByteArrayParameter.
 */
public class AesEngine implements BlockCipher {
    private org.bouncycastle.crypto.BlockCipher engine = AESEngine.newInstance();

    public void init(boolean forEncryption, Marker params) {
        engine.init(forEncryption, new KeyParameter(((ByteArrayParameter) params).getData()));
    }

    public int getBlockSize() {
        return engine.getBlockSize();
    }

    public int processBlock(byte[] in, int inOff, byte[] out, int outOff) {
        return engine.processBlock(in, inOff, out, outOff);
    }

    public void reset() {
        engine.reset();
    }
}
