package specs;

import model.WorkSpecEntry;

/** The key a work spec is tracked under. */
public final class SpecKeys {
    /**
     * The spec's UUID string, the same key Processor.runners uses.
     */
    public static String keyOf(WorkSpecEntry spec) {
        return spec.id;
    }
}
