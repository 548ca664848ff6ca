/*
 * Runs a database query for a MeasurementServiceBinder on demand, picked by kind, and passes its
 * three String arguments through unchanged. Every kind first makes sure the manager is ready and
 * verifies its LocalDatabase. Kinds 0 and 1 call queryEntries, while 2 and any other value call
 * queryRecords.
 */
package app.analytics;

import java.util.concurrent.Callable;

public final class QueryCallable implements Callable {
    public final String firstArg;
    public final int kind;
    public final MeasurementServiceBinder owner;
    public final String secondArg;
    public final String thirdArg;

    public QueryCallable(MeasurementServiceBinder owner, String firstArg, String secondArg, String thirdArg, int kind) {
        this.kind = kind;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
        this.owner = owner;
    }

    @Override
    public final Object call() {
        String first = this.firstArg;
        String third = this.thirdArg;
        String second = this.secondArg;
        MeasurementServiceBinder binder = this.owner;
        // Any kind above 2, or any negative kind, falls into the queryRecords default.
        switch (this.kind) {
            case 0:
                binder.manager.ensureReady();
                LocalDatabase store = binder.manager.database;
                UploadEngine.verifyComponent(store);
                // The result is returned as is; its type depends on queryEntries or queryRecords.
                return store.queryEntries(first, second, third);
            case 1:
                binder.manager.ensureReady();
                LocalDatabase store2 = binder.manager.database;
                UploadEngine.verifyComponent(store2);
                return store2.queryEntries(first, second, third);
            case 2:
                binder.manager.ensureReady();
                LocalDatabase store3 = binder.manager.database;
                UploadEngine.verifyComponent(store3);
                return store3.queryRecords(first, second, third);
            default:
                binder.manager.ensureReady();
                LocalDatabase store4 = binder.manager.database;
                UploadEngine.verifyComponent(store4);
                return store4.queryRecords(first, second, third);
        }
    }
}
