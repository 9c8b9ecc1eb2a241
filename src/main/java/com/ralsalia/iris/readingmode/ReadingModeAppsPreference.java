/*
 * Reading-mode app list preference backed by a DisplayListObserver over the "iris_readingmode"
 * list: checking an entry allows its package name, unchecking blocks it, and isSelected reads
 * whether a package is on the allow list. The observer is registered in the constructor, so the
 * owning screen must call unregister when it is done. Checkbox changes are passed on to an
 * optional listener after the superclass handles them.
 */
package com.ralsalia.iris.readingmode;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.ralsalia.iris.App;
import com.ralsalia.iris.apps.IrisAppsPreference;
import com.ralsalia.iris.apps.DisplayListObserver;

import java.util.List;

public class ReadingModeAppsPreference extends IrisAppsPreference {

    /**
     * Initialized after the superclass constructor returns, so getContext() is already available
     * here.
     */
    private DisplayListObserver appDataStore = new DisplayListObserver(getContext(), new Handler(Looper.getMainLooper()), "iris_readingmode");
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;

    public ReadingModeAppsPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        appDataStore.register();
    }

    public void setCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        checkedChangeListener = listener;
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

    // Stops observing the stored app list.
    public void unregister(){
        appDataStore.unregister();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        super.onCheckedChanged(buttonView, isChecked);
        if (checkedChangeListener != null) {
            checkedChangeListener.onCheckedChanged(buttonView, isChecked);
        }
    }
}
