/*
 * Declares the calls the service client sends to the measurement service; every call except
 * setCurrentScreen carries the calling app's AppMetadata, and each can fail with RemoteException.
 * Only getAppInstanceId and getTriggerUris return results.
 */
package app.analytics;

import android.os.Bundle;
import android.os.RemoteException;

import java.util.List;

/**
 * The measurement service that the runtime's service client sends its calls to.
 */
public interface MeasurementService {
    void setCurrentScreen(long screenId, String screenName, String screenClass, String packageName) throws RemoteException;

    void logEvent(EventRecord event, AppMetadata app) throws RemoteException;

    void setUserProperty(PropertyRecord property, AppMetadata app) throws RemoteException;

    void setDefaultEventParameters(Bundle params, AppMetadata app) throws RemoteException;

    void setConsent(AppMetadata app) throws RemoteException;

    String getAppInstanceId(AppMetadata app) throws RemoteException;

    List<UserAttribute> getTriggerUris(AppMetadata app) throws RemoteException;

    void resetAppInstanceId(AppMetadata app) throws RemoteException;
}
