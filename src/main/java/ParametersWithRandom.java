import java.util.Random;

/**
 * Cipher parameters together with the random source for the padding.
 */
public class ParametersWithRandom implements CipherParameters {
    private Random random;
    private CipherParameters next;

    public ParametersWithRandom(CipherParameters next, Random random) {
        this.next = next;
        this.random = random;
    }

    public Random getRandom() {
        return random;
    }

    public CipherParameters getNext() {
        return next;
    }
}
