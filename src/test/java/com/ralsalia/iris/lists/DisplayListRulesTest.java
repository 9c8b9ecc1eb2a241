/*
 * Exercises DisplayListObserver's list rules directly against Robolectric secure settings. The
 * registered helper builds an observer over the key iris_test_apps, whose black list is stored
 * under the same key with _black appended, and registers it so it loads what is already stored.
 * Each test either writes settings before registering or acts and then reads the stored
 * comma-joined strings back. Together they check order, duplicates, moves between the two lists,
 * trimming and whole-name matching.
 */
package com.ralsalia.iris.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import com.ralsalia.iris.apps.DisplayListObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The white and black app lists DisplayListObserver keeps in secure settings, as the choosers
 * write them and the services read them.
 */
@RunWith(RobolectricTestRunner.class)
public class DisplayListRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();

    private DisplayListObserver registered() {
        // The second constructor argument is passed as null here.
        DisplayListObserver lists = new DisplayListObserver(context, null, "iris_test_apps");
        lists.register();
        return lists;
    }

    private String stored(String key) {
        return Settings.Secure.getString(resolver, key);
    }

    @Test
    public void allowAndBlockMoveAPackageBetweenTheLists() {
        DisplayListObserver lists = registered();
        lists.allow("com.a");
        lists.allow("com.b");
        // Allowing com.a a second time leaves the list unchanged, so no duplicates are stored.
        lists.allow("com.a");
        assertEquals("com.a,com.b", stored("iris_test_apps"));
        // Blocking removes the package from the white list and adds it to the black list in one
        // call.
        lists.block("com.a");
        assertEquals("com.b", stored("iris_test_apps"));
        assertEquals("com.a", stored("iris_test_apps_black"));
        assertFalse(lists.isWhiteListed("com.a"));
        lists.allow("com.a");
        // Allowing again appends the package at the end, after com.b, and the black list is then
        // stored as an empty string rather than removed.
        assertEquals("com.b,com.a", stored("iris_test_apps"));
        assertEquals("", stored("iris_test_apps_black"));
        assertTrue(lists.isWhiteListed("com.a"));
    }

    @Test
    public void storedStringIsTrimmedAndBlankItemsSkipped() {
        // Leading and trailing spaces and an empty item between commas; the list written back
        // after block is compact, with no spaces.
        Settings.Secure.putString(resolver, "iris_test_apps", " com.a, ,com.b ,com.c");
        DisplayListObserver lists = registered();
        assertTrue(lists.isWhiteListed("com.a"));
        assertTrue(lists.isWhiteListed("com.b"));
        assertFalse(lists.isWhiteListed("com.d"));
        lists.block("com.b");
        assertEquals("com.a,com.c", stored("iris_test_apps"));
    }

    @Test
    public void blockedPackageIsNotAllowedAgainByDefault() {
        registered().block("com.a");
        // A fresh observer reads the stored black list, so allowIfNotBlacklisted skips com.a and
        // adds only com.b.
        DisplayListObserver atNextStart = registered();
        atNextStart.allowIfNotBlacklisted("com.a");
        atNextStart.allowIfNotBlacklisted("com.b");
        assertEquals("com.b", stored("iris_test_apps"));
    }

    @Test
    public void onlyTheWholePackageNameMatches() {
        Settings.Secure.putString(resolver, "iris_test_apps", "com.a.b");
        Settings.Secure.putString(resolver, "iris_test_apps_black", "com.c.d");
        DisplayListObserver lists = registered();
        assertFalse(lists.isWhiteListed("com.a"));
        // com.c is not blocked by com.c.d and is appended after the stored com.a.b, because only
        // whole names match.
        lists.allowIfNotBlacklisted("com.c");
        assertEquals("com.a.b,com.c", stored("iris_test_apps"));
    }
}
