/*
 * Runs a deferred call against a MeasurementServiceBinder's manager, picked by kind. Kinds 0 and 1
 * both make sure the manager is ready and then pass the argument and metadata to processBundle.
 * Any other kind makes the same readiness check, verifies the client component and asserts the
 * worker thread, then always throws IllegalStateException.
 */
package app.analytics;

import android.os.Bundle;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

import java.util.concurrent.Callable;

public final class ClientCallable implements Callable {
    public final Object argument;
    public final int kind;
    public final MeasurementServiceBinder owner;
    public final AbstractSafeParcelable metadata;

    public ClientCallable(MeasurementServiceBinder owner, AbstractSafeParcelable metadata, Object argument, int kind) {
        this.kind = kind;
        this.metadata = metadata;
        this.argument = argument;
        this.owner = owner;
    }

    @Override
    public final Object call() {
        Object value = this.argument;
        AbstractSafeParcelable parcelable = this.metadata;
        MeasurementServiceBinder binder = this.owner;
        switch (this.kind) {
            case 0:
                binder.manager.ensureReady();
                // In this branch argument must be a Bundle and metadata an AppMetadata, or the
                // casts throw ClassCastException.
                return binder.manager.processBundle((Bundle) value, (AppMetadata) parcelable);
            case 1:
                binder.manager.ensureReady();
                return binder.manager.processBundle((Bundle) value, (AppMetadata) parcelable);
            default:
                binder.manager.ensureReady();
                ClientComponent clientComponent = binder.manager.clientComponent;
                UploadEngine.verifyComponent(clientComponent);
                clientComponent.checkOnWorkerThread();
                throw new IllegalStateException("Unexpected call on client side");
        }
    }
}
