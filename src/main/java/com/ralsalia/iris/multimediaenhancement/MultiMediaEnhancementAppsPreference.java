/*
 * App list preference backed by a DisplayListObserver over the "iris_multimedia_enhancement" list:
 * checking an entry allows its package, unchecking blocks it, and isSelected reads whether a
 * package is on the allow list. The observer registers in the constructor, so the owning screen
 * must call unregister when it is done. Checkbox changes are also passed on to an optional
 * listener.
 */
package com.ralsalia.iris.multimediaenhancement;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.ralsalia.iris.App;
import com.ralsalia.iris.apps.DisplayListObserver;
import com.ralsalia.iris.apps.IrisAppsPreference;

import java.util.List;

public class MultiMediaEnhancementAppsPreference extends IrisAppsPreference {

    /**
     * Field initializers run after the superclass constructor, so getContext() already returns the
     * context that was passed in.
     */
    private DisplayListObserver appDataStore = new DisplayListObserver(getContext(), new Handler(Looper.getMainLooper()), "iris_multimedia_enhancement");
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;

    public MultiMediaEnhancementAppsPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        appDataStore.register();
    }

    public void setCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        checkedChangeListener = listener;
    }

    /**
     * Stops observing the stored app list; the screen that shows this preference calls it from
     * onDestroy.
     */
    public void unregister() {
        appDataStore.unregister();
    }

    @Override
    public void onItemChecked(App.ResolveEntry item) {
        appDataStore.allow(item.getResolveInfo().activityInfo.packageName);
    }

    @Override
    public boolean isSelected(String pkg) {
        // Reports false if the store field is not yet set.
        return appDataStore == null ? false : appDataStore.isWhiteListed(pkg);
    }

    @Override
    public void onItemUnchecked(App.ResolveEntry item) {
        appDataStore.block(item.getResolveInfo().activityInfo.packageName);
    }

    @Override
    protected List<App.ResolveEntry> buildItems() {
        return super.buildItems();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The superclass handles the change first, and the listener, if one is set, is told
        // afterwards.
        super.onCheckedChanged(buttonView, isChecked);
        if (checkedChangeListener != null) {
            checkedChangeListener.onCheckedChanged(buttonView, isChecked);
        }
    }
}
