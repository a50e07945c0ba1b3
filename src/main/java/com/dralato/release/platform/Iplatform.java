package com.dralato.release.platform;

import android.content.Context;

/**
 * Ids the host platform already knows. "" or null means it has none.
 */
public interface Iplatform {
    String getOaId(Context context);

    String getAndroidId(Context context);
}
