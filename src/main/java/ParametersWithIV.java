/**
 * Cipher parameters together with an initialisation vector.
 */
public class ParametersWithIV implements Marker {
    private byte[] iv;
    private Marker parameters;

    public ParametersWithIV(Marker parameters, byte[] iv) {
        this.parameters = parameters;
        this.iv = new byte[iv.length];
        System.arraycopy(iv, 0, this.iv, 0, iv.length);
    }

    public byte[] getIV() {
        return iv;
    }

    public Marker getParameters() {
        return parameters;
    }
}
