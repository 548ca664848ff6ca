// Stand-in for an outside library's mapped sequence.
package f5;

/**
 * A sequence whose elements are those of a, each mapped through b.
 */
public final class h_2 {
    public final Iterable a;
    public final Transformer b;

    public h_2(Iterable a, Transformer b) {
        this.a = a;
        this.b = b;
    }

    public interface Transformer {
        Object c(Object element);
    }
}
