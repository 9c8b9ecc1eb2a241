/*
 * Operations of a prompt: the manager calls showFloat, while FloatView calls show, close and
 * onDismiss.
 */
package com.ralsalia.iris.floatnotify;

import android.content.Context;

public interface FloatNotifier {
    void close();

    void show(Context context);
    void showFloat(Context context);
    void onDismiss();
}
