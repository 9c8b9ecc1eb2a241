/*
 * Shows launcher activities in a ListView inside the preference, sorted by label, with entries the
 * subclass reports as selected moved to the top. getView queries the package manager, builds
 * entries through isSelected, and attaches a fresh AppsAdapter with this preference as the check
 * box listener. A user press on a check box flips the entry's flag and calls onItemChecked or
 * onItemUnchecked, then refreshes that row.
 */
package com.ralsalia.iris.apps;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.ralsalia.iris.App;
import com.ralsalia.iris.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** Preference that lists the launcher apps, each with a check box,
 * and passes check box changes on to subclasses.
 */
public  abstract class IrisAppsPreference  extends Preference implements CompoundButton.OnCheckedChangeListener {

    /**
     * Reads packageManager at compare time, so that field must be set before sorting, as the
     * constructor ensures.
     */
    private Comparator<ResolveInfo> labelComparator = new LabelComparator(this);

    /**
     * Replaced on each getView call; setItems creates one only if none exists yet.
     */
    private AppsAdapter adapter;
    /**Packages that are never shown in the list.*/
    private static List<String> ignoredPackages = new ArrayList<>();
    /**
     * Set in the constructor, so a list refreshed before its view exists is queried and sorted too.
     */
    PackageManager packageManager;

    static {
        // Filtered out in buildItems after the entry is built and isSelected has been asked.
        ignoredPackages.add("com.tcl.camera");
        ignoredPackages.add("com.android.settings");
        ignoredPackages.add("com.ralsalia.iris");
        ignoredPackages.add("com.google.android.apps.googleassistant");
        ignoredPackages.add("com.ralsalia.multipleuser");
    }
    public IrisAppsPreference(Context context) {
        this(context,null);
    }
    public IrisAppsPreference(Context context,AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.iris_apps_layout);
        packageManager = context.getPackageManager();
    }
    /**
     * Just like menu, it get all the activity which has the CATEGORY_LAUNCHER
     */
    private List<ResolveInfo> queryLauncherApps() {
        // Stays an empty list if the query or the sort throws, and the preference then shows no
        // apps.
        List<ResolveInfo> launchers = new ArrayList<ResolveInfo>();
        Intent intent = new Intent(android.content.Intent.ACTION_MAIN, null);
        intent.addCategory(android.content.Intent.CATEGORY_LAUNCHER);
        try {
            launchers = packageManager.queryIntentActivities(intent, 0);
            launchers.sort(this.labelComparator);
        } catch (Exception e1) {
            Log.e("IrisAppsPreference","get intent packages wrong exception="+e1.getMessage());
        }
        return launchers;
    }
    public abstract void onItemChecked(App.ResolveEntry entry);
    /**
     * Before getView has run, this only creates an adapter; getView later replaces it with one
     * built from a new query.
     */
    public void setItems(List<App.ResolveEntry> items){
        if (this.adapter == null){
            this.adapter = new AppsAdapter(getContext(),items,this,this.isMultiSelect());
        }else {
            this.adapter.setItems(items);
        }
    }

    /**
     * @return true to hide the check boxes
     */
    protected boolean isMultiSelect(){
        // Passed to AppsAdapter as hideCheckBox, so by default the check boxes are shown.
        return false;
    }
    /**
     * @return whether the given package starts out checked
     */
    public abstract boolean isSelected(String packageName);

    /**
     * A header as applications header
     * @return indicate the the content of header
     */
    protected View createHeaderView(){
        return null;
    }
    public abstract void onItemUnchecked(App.ResolveEntry entry);

    /**
     * Example: sorted apps A (selected), B, C (selected) become C, A, B, because each selected
     * entry is inserted at index 0 and so lands ahead of earlier ones.
     */
    protected List<App.ResolveEntry> buildItems(){
        List<ResolveInfo> launchers = queryLauncherApps();
        List<App.ResolveEntry> items = new ArrayList<>();
        for (ResolveInfo entry :
                launchers) {
            App.ResolveEntry resolveEntry =new App.ResolveEntry(this.isSelected(entry.activityInfo.packageName),entry);
            if(ignoredPackages.contains(resolveEntry.getResolveInfo().getComponentInfo().packageName)){
                continue;
            }
            if (resolveEntry.isFlag()){
                items.add(0,resolveEntry);
            }else {
                items.add(resolveEntry);
            }
        }
        return items;
    }
    @Override
    public View getView(View convertView, ViewGroup parent) {
        View retView;
        retView = super.getView(convertView, parent);
        // Fetched again from the current context before buildItems runs its query.
        packageManager = getContext().getPackageManager();
        ListView listView = retView.findViewById(R.id.iris_apps_list);
        if (this.createHeaderView() != null){
            listView.addHeaderView(this.createHeaderView());
        }
        listView.setEnabled(true);
        // Rebuilt on every call, so the apps and their checked states are read again from the
        // package manager and isSelected each time the view is bound.
        this.adapter = new AppsAdapter(getContext(),this.buildItems(),this,this.isMultiSelect());
        listView.setAdapter(adapter);
        return retView;


    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        return super.onCreateView(parent);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Ignores changes not made by a user press, such as setChecked while AppsAdapter binds a
        // recycled row.
        if (!buttonView.isPressed()){
            return;
        }
        // The id is the row position that AppsAdapter stored on the check box.
        int id = buttonView.getId();
        App.ResolveEntry updateEntry = this.adapter.getItem(id);
        updateEntry.setFlag(isChecked);
        if (isChecked){
            this.onItemChecked(updateEntry);
        }else {
            this.onItemUnchecked(updateEntry);
        }
        // Writes the changed entry back at the same position and redraws the list.
        this.adapter.updateItem(updateEntry,id);
    }
}
