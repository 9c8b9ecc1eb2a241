/*
 * Supplies settings XML resource ids and starts the host's service.
 */
package com.ralsalia.iris.program;

import android.content.Context;

interface EnhanceHost {
    int getEnhanceXml();

    int getColorScreenXml();

    void startService(final Context context);
}
