// Stand-in for an outside library's mapped sequence.
package f5;

/**
 * A sequence whose elements are those of source, each mapped through transformer.
 */
public final class h_2 {
    public final Iterable source;
    public final Transformer transformer;

    public h_2(Iterable source, Transformer transformer) {
        this.source = source;
        this.transformer = transformer;
    }

    public interface Transformer {
        Object transform(Object element);
    }
}
