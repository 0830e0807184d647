import java.util.Random;

/**
 * Cipher parameters together with the random source for the padding.
 */
public class ParametersWithRandom implements CipherParameters {
    private Random random;
    private CipherParameters parameters;

    public ParametersWithRandom(CipherParameters parameters, Random random) {
        this.parameters = parameters;
        // Stored as given. PaddedBufferedBlockCipher hands it to the padding's init.
        this.random = random;
    }

    public Random getRandom() {
        return random;
    }

    public CipherParameters getParameters() {
        return parameters;
    }
}
