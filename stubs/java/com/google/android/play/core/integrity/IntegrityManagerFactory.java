package com.google.android.play.core.integrity;

import android.content.Context;

/** Stand-in for the Play Integrity factory: the Google Play service cannot be had here. */
public final class IntegrityManagerFactory {
    private IntegrityManagerFactory() {}

    public static StandardIntegrityManager createStandard(Context context) {
        return new StandardIntegrityManager();
    }
}
