package app.analytics;

/** The kinds of consent an app records: the two storage kinds and the DMA ad-user-data kind. */
public enum ConsentType {
    /**
     * Order matters: the stored strings use each type's ordinal as its position.
     */
    AD_STORAGE, ANALYTICS_STORAGE, AD_USER_DATA
}
