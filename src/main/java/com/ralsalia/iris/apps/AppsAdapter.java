/*
 * Backs a list of launcher entries; each row shows an icon, a label and an optional check box
 * bound to the entry's flag. The constructor filters out the contacts-transfer package and keeps
 * its label, which getView appends to the dialer row's label. Check box changes go to the supplied
 * listener, which finds the entry by the check box id set to the row position; updateItem and
 * setItems then refresh the list.
 */
package com.ralsalia.iris.apps;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsalia.iris.App;
import com.ralsalia.iris.R;

import java.util.ArrayList;
import java.util.List;

public class AppsAdapter extends BaseAdapter {
    private final LayoutInflater inflater;

    /**
     * Replaced by setItems and edited in place by updateItem; only the constructor filters, so
     * later lists are shown as given.
     */
    private List<App.ResolveEntry> items;
    private boolean hideCheckBox;
    private String contactsTransferPackage;
    private String dialerPackage;
    /**
     * Label of the contacts-transfer app, taken from its list entry or else from its installed
     * package; it stays null if neither exists.
     */
    private CharSequence contactsLabel;
    private final Context context;
    private final PackageManager packageManager;
    public CompoundButton.OnCheckedChangeListener checkedListener;
    public AppsAdapter(Context context,List<App.ResolveEntry> source, CompoundButton.OnCheckedChangeListener listener, boolean hideCheckBox){
        this.context =context;
        this.packageManager = context.getPackageManager();
        this.inflater =LayoutInflater.from(this.context);
        contactsTransferPackage = "com.ralsalia.contacts.transfer";
        dialerPackage = "com.ralsalia.dialer";
        this.items = this.filterItems(source);
        this.hideCheckBox = hideCheckBox;
        this.checkedListener = listener;
    }
    private List<App.ResolveEntry> filterItems(List<App.ResolveEntry> source){
        List<App.ResolveEntry> ret = new ArrayList<>();
        for (App.ResolveEntry item : source ) {
            // The contacts-transfer entry gets no row of its own; its label is kept for the dialer
            // row instead.
            if (this.contactsTransferPackage.equals(item.getResolveInfo().getComponentInfo().packageName)){
                this.contactsLabel = item.getResolveInfo().activityInfo.loadLabel(
                        this.packageManager);
            }else {
                ret.add(item);
            }
        }
        try{
            // Falls back to the installed package's application label when no list entry carried
            // it.
            if (this.contactsLabel == null){
                this.contactsLabel=this.packageManager.getPackageInfo(
                        this.contactsTransferPackage,0).applicationInfo.loadLabel(
                        this.packageManager);
            }
        }catch (Exception e){
            // the label stays unset when the package is not installed
        }
        return ret;
    }
    public void updateItem(App.ResolveEntry item,int where){
        // where must be a valid index of the current list, or List.set throws
        // IndexOutOfBoundsException.
        this.items.set(where,item);
        this.notifyDataSetChanged();
    }
    public void setItems(List<App.ResolveEntry> items){
        this.items = items;
        this.notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public App.ResolveEntry getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        AppViewHolder viewholer;
        // A recycled view brings its holder in the tag, so every field of the row is reset below,
        // including the icon's color filter.
        if (convertView == null){
            viewholer = new AppViewHolder();
            view = inflater.inflate(R.layout.iris_apps_item,parent,false);
            viewholer.icon = view.findViewById(R.id.icon);
            viewholer.label = view.findViewById(R.id.lable);
            viewholer.checkBox = view.findViewById(R.id.clone);
            view.setTag(viewholer);
        }else {
            viewholer = (AppViewHolder)convertView.getTag();
            view = convertView;
        }
        App.ResolveEntry item = this.items.get(position);
        boolean  isDialer = this.dialerPackage.equals(item.getResolveInfo().getComponentInfo().packageName);
        Drawable drawable ;
        viewholer.icon.clearColorFilter();
        drawable =item.getResolveInfo().activityInfo.loadIcon(packageManager);
        viewholer.icon.setImageDrawable(drawable);
        viewholer.icon.setVisibility(View.VISIBLE);

        // Example: a dialer labelled Phone with a contacts label of Contacts shows as
        // Phone/Contacts.
        viewholer.label.setText( (isDialer && this.contactsLabel != null)?
                item.getResolveInfo().activityInfo.loadLabel(packageManager)+"/"+
                        this.contactsLabel
                :item.getResolveInfo().activityInfo.loadLabel(packageManager));
        viewholer.label.setVisibility(View.VISIBLE);
        viewholer.checkBox.setVisibility(this.hideCheckBox?View.GONE:View.VISIBLE);
        if (!this.hideCheckBox) {
            // Keeps the check box from taking focus away from the list row.
            viewholer.checkBox.setFocusable(false);
            // This runs before the listener is set again, so a recycled box's listener sees the
            // change; IrisAppsPreference ignores changes that were not pressed.
            viewholer.checkBox.setChecked(item.isFlag());
            // The id carries the row position, which onCheckedChanged uses to find the entry.
            viewholer.checkBox.setId(position);
            viewholer.checkBox.setOnCheckedChangeListener(checkedListener);
        }
        return view;
    }

    private final class AppViewHolder {
        ImageView icon;
        TextView label;
        CheckBox checkBox;
    }
}
