/*
 * An immutable parcelable that tells the service which app is calling and what it consented to;
 * writeToParcel writes the six values as SafeParcel fields numbered 2 to 7 inside one object
 * header.
 */
package app.analytics;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * Describes the calling app to the service: its package (the app id), its configured ids and the
 * consent it has given.
 */
public final class AppMetadata extends AbstractSafeParcelable {
    public final String appId;
    public final String gmpAppId;
    public final String adMobAppId;
    public final long clientVersion;
    public final String consentString;
    public final String dmaConsent;

    public AppMetadata(String appId, String gmpAppId, String adMobAppId, long clientVersion, String consentString, String dmaConsent) {
        this.appId = appId;
        this.gmpAppId = gmpAppId;
        this.adMobAppId = adMobAppId;
        this.clientVersion = clientVersion;
        this.consentString = consentString;
        this.dmaConsent = dmaConsent;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // The returned position lets finishObjectHeader write the object's total length once all
        // fields are in.
        int start = SafeParcelWriter.beginObjectHeader(parcel, 20293);
        SafeParcelWriter.writeString(parcel, 2, this.appId);
        SafeParcelWriter.writeString(parcel, 3, this.gmpAppId);
        SafeParcelWriter.writeString(parcel, 4, this.adMobAppId);
        // Field 5 is written by hand: a header declaring 8 bytes, the size of a long, followed by
        // the raw long.
        SafeParcelWriter.writeHeader(parcel, 5, 8);
        parcel.writeLong(this.clientVersion);
        SafeParcelWriter.writeString(parcel, 6, this.consentString);
        SafeParcelWriter.writeString(parcel, 7, this.dmaConsent);
        // Must stay last, after every field has been written.
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
