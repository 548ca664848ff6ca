package model;

import java.util.UUID;

/** A piece of work: its id, its Worker class and how it runs. */
public final class WorkSpecEntry {
    /**
     * A fresh random UUID per entry; WorkerRunner parses it back with UUID.fromString.
     */
    public final String id = UUID.randomUUID().toString();
    public final String workerClassName;
    public final boolean requiresCharging;
    public final boolean expedited;

    public WorkSpecEntry(String workerClassName, boolean requiresCharging, boolean expedited) {
        this.workerClassName = workerClassName;
        this.requiresCharging = requiresCharging;
        this.expedited = expedited;
    }

    /**
     * Charging is the only constraint checked here.
     */
    public final boolean hasConstraints() {
        return requiresCharging;
    }
}
