/*
 * Wraps a Bouncy Castle AES engine behind the local BlockCipher interface. init copies the key
 * bytes into Bouncy Castle's own KeyParameter, and the other calls go straight to the engine.
 */
import org.bouncycastle.crypto.engines.AESEngine;

/**
 * Adapts Bouncy Castle's AES engine to BlockCipher; the key comes as a KeyParameter.
 */
public class AesEngine implements BlockCipher {
    private org.bouncycastle.crypto.BlockCipher engine = AESEngine.newInstance();

    public void init(boolean forEncryption, CipherParameters params) {
        // params must be the local KeyParameter; any other type throws ClassCastException.
        engine.init(forEncryption, new org.bouncycastle.crypto.params.KeyParameter(((KeyParameter) params).getKey()));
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
