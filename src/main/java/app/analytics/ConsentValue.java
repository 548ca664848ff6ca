package app.analytics;

/** The value of a consent setting; its ordinal is its code in the stored forms. */
public enum ConsentValue {
    /**
     * The ordinals 0, 1 and 2 are the stored digits, so reordering the values changes the meaning
     * of stored consent.
     */
    UNINITIALIZED, DENIED, GRANTED;

    public static ConsentValue of(Boolean granted) {
        return granted == null ? UNINITIALIZED : granted ? GRANTED : DENIED;
    }

    public static ConsentValue of(String value) {
        // Only the exact lowercase strings count; any other value, or null, gives UNINITIALIZED.
        return of("granted".equals(value) ? Boolean.TRUE : "denied".equals(value) ? Boolean.FALSE : null);
    }

    public final Boolean toBoolean() {
        return this == UNINITIALIZED ? null : this == GRANTED;
    }
}
