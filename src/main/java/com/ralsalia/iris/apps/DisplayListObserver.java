/*
 * Keeps a white list and a black list of package names as comma-separated strings in secure
 * settings, under the given key and that key with "_black" appended. allow and block add a package
 * to one list and remove it from the other, writing straight to settings. isWhiteListed and
 * isBlackListed read in-memory arrays that only reloadLists refreshes, which register() calls once
 * and onChange calls when the observed key changes. Only the white-list key is registered, so a
 * black-list write reaches memory at the next reload.
 */
package com.ralsalia.iris.apps;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.ralsalia.iris.App;

import java.util.ArrayList;
import java.util.List;

/**Observes the white and black package lists stored in secure settings.*/
public final class DisplayListObserver extends ContentObserver {
    /**
     * Guards the arrays and settings reads; readSetting takes it again inside reloadLocked, which
     * Java allows because monitors are reentrant.
     */
    private final Object lock = new Object();
    private final String settingsKey;
    private final String blackListKey;
    private final Context context;
    /**
     * Replaced whole on reload and never edited in place; empty until register() runs.
     */
    private String[] whiteList = new String[]{};
    private String[] blackList = new String[]{};
    /**Creates a content observer.
     *
     * @param context the context, must non-null.
     * @param handler The handler to run {@link #onChange} on, or null if none.
     * @param settingsKey The key words for register
     */
    public DisplayListObserver(Context context, Handler handler,String settingsKey) {
        super(handler);
        this.context = context;
        this.settingsKey = settingsKey;
        this.blackListKey = settingsKey+"_black";
    }
    /**
     * Appends the entry unless it is already present. Example: stored "a,b" plus "c" writes
     * "a,b,c", while plus "b" writes nothing.
     */
    private void addEntry(String entry, boolean white){
        if (TextUtils.isEmpty(entry)){
            return ;
        }
        String key;
        if (white){
            key = settingsKey;
        }else {
            key = blackListKey;
        }
        String value = this.readSetting(key);
        if (!TextUtils.isEmpty(value)){
            for(String real:value.split(",")){
                if (real.isEmpty()){
                    continue;
                }
                if (entry.equals(real)){
                    return;
                }
            }
            value+=","+entry;
        }else {
            value = entry;
        }
        Settings.Secure.putString(this.context.getContentResolver(),key,value);
    }
    /**
     * Rewrites the list without the entry and without blanks, trimming the rest. Example: " a, ,b"
     * minus "b" becomes "a"; a missing setting reads as empty and is written back empty.
     */
    private void removeEntry(String entry, boolean white){
        if (TextUtils.isEmpty(entry)){
            return ;
        }
        String key;
        if (white){
            key = this.settingsKey;
        }else {
            key = this.blackListKey;
        }
        String value = this.readSetting(key);
        String[] originalEntries = value.split(",");
        List<String> newEntries = new ArrayList<>();
        for (String oldEntry: originalEntries) {
            oldEntry = oldEntry.trim();
            if (oldEntry.isEmpty() || entry.equals(oldEntry)){
                continue;
            }
            newEntries.add(oldEntry);
        }
        StringBuilder newValue = new StringBuilder();
        // Joins with commas and no trailing separator, so an emptied list is stored as an empty
        // string.
        for (int i=0;i < newEntries.size();++i) {
            if (i == 0){
                newValue.append(newEntries.get(0));
            }else {
                newValue.append(",").append(newEntries.get(i));
            }
        }
        Settings.Secure.putString(this.context.getContentResolver(),key,newValue.toString());
    }
    private void reloadLists(){
        synchronized (this.lock){
            reloadLocked();
        }
    }
    private void reloadLocked(){
        // Replaces both arrays while holding lock.
        this.whiteList = this.parseList(settingsKey);
        this.blackList = this.parseList(blackListKey);
        if (App.debugEnabled){
            Log.d("IrisDisplayList","reloadlistLocked() called \n" +
                    "key = "+settingsKey+" \n" +
                    "white =" + this.readSetting(settingsKey)+"\n" +
                    "black = "+this.readSetting(blackListKey));
        }
    }
    private String[] parseList(String key){
        // Example: "a, b,,c" gives the array a, b, c.
        String entries[] = this.readSetting(key).split(",");
        List<String> entriesList =  new ArrayList<>();
        for (String entry:entries) {
            entry = entry.trim();
            if (entry.isEmpty()){
                continue;
            }
            entriesList.add(entry);
        }
        String[] ret = new String[entriesList.size()];
        entriesList.toArray(ret);
        return ret;

    }
    /**
     * Does not return null; a missing key reads as an empty string.
     */
    private String readSetting(String key){
        synchronized (lock){
            String value = Settings.Secure.getString(context.getContentResolver(),key);
            if (value == null){
                return "";
            }
            return value;
        }
    }
    private boolean isBlackListed(String pkg){
        if (this.blackList == null || this.blackList.length == 0 ||
                TextUtils.isEmpty(pkg)){
            return false;
        }
        synchronized (lock){
            for ( String packageName : this.blackList) {
                if (packageName.equals(pkg)){
                    return true;
                }
            }
        }
        return false;

    }
    /**
     * Observes only the white-list key, without descendants, then loads both lists once so lookups
     * work before any change arrives.
     */
    public void register(){
        this.context.
                getContentResolver().
                registerContentObserver(
                        Settings.Secure.getUriFor(
                                this.settingsKey), false, this);
        this.reloadLists();
        return ;
    }
    /**
     * A package already on the black list stays off the white list; otherwise allow adds it and
     * removes it from the black list.
     */
    public void allowIfNotBlacklisted(String packageName){
        if (!this.isBlackListed(packageName)){
            this.allow(packageName);
        }
    }
    public void unregister(){
        this.context.getContentResolver().unregisterContentObserver(this);
    }
    /**
     * Two separate settings writes, add first and remove second; between them the package can sit
     * on both lists.
     */
    public void allow(String packageName){
        this.addEntry(packageName,true);
        this.removeEntry(packageName,false);
    }

    /**Tell whether the packageName in whitelist or not.
     *
     * @return true if the packageName is in whitelist, false otherwise
     */
    public boolean isWhiteListed(String packageName){
        // Returns false for an empty name, and before register() has loaded any list.
        if (this.whiteList == null || this.whiteList.length == 0 || TextUtils.isEmpty(packageName)){
            return false;
        }
        synchronized (this.lock){
            for ( String pkg: this.whiteList) {
                if (pkg.equals(packageName)){
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Mirrors allow: two writes, so the package can briefly sit on both lists.
     */
    public void block(String packageName){
        this.addEntry(packageName,false);
        this.removeEntry(packageName,true);
    }
    @Override
    public void onChange(boolean selfChange) {
        // Reloads both lists whatever changed, and ignores selfChange.
        this.reloadLists();
    }
}
