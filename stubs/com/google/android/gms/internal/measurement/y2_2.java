// Stand-in for the measurement SDK's preference listener class.
package com.google.android.gms.internal.measurement;

import android.content.SharedPreferences;

import app.analytics.EventRecorder;

/**
 * Kind 1: a TCF key change (or a clear) schedules the owning recorder's TCF task.
 */
public final class y2_2 implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final int kind;
    public final Object owner;

    public y2_2(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if (key == null || key.startsWith("IABTCF_")) {
            ((EventRecorder) this.owner).tcfTask.schedule(500L);
        }
    }
}
