package app.analytics;

import java.util.concurrent.atomic.AtomicReference;

/**
 * A user property of an app as the service stores it; a null value removes it.
 */
public final class PropertyRecord {
    public final String appId;
    public final String origin;
    public final String name;
    /**
     * Held in an AtomicReference so the value can be replaced later. The other fields never
     * change.
     */
    public final AtomicReference<Object> value;
    public final long timestamp;

    public PropertyRecord(String appId, String origin, String name, Object value, long timestamp) {
        this.appId = appId;
        this.origin = origin;
        this.name = name;
        this.value = new AtomicReference<>(value);
        this.timestamp = timestamp;
    }
}
