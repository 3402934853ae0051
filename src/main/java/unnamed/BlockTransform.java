package unnamed;

/**
 * One round of a transform over its state object. The arrays are part of the calling convention;
 * the rounds in this package work on their state alone.
 */
public interface BlockTransform {
    void transform(byte[] in, byte[] out);
}
