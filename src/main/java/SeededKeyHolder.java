import java.util.Random;

/**
 * Cipher parameters together with the random source for the padding.
 */
public class SeededKeyHolder implements Marker {
    private Random random;
    private Marker next;

    public SeededKeyHolder(Marker next, Random random) {
        this.next = next;
        this.random = random;
    }

    public Random getRandom() {
        return random;
    }

    public Marker getNext() {
        return next;
    }
}
