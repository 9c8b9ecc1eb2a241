/*
 * Orders ResolveInfo entries by their activity labels with a Collator for the default locale. Both
 * labels are loaded through the owning preference's packageManager on every comparison, so that
 * field must be set before sorting.
 */
package com.ralsalia.iris.apps;

import android.content.pm.ResolveInfo;

import java.text.Collator;
import java.util.Comparator;

/**A {@link Comparator} of {@link ResolveInfo} comparing the application's label.*/
class LabelComparator implements Comparator<ResolveInfo> {

    final IrisAppsPreference owner;
    private final Collator collator;

    LabelComparator(IrisAppsPreference owner) {
        this.owner = owner;
        this.collator = Collator.getInstance();
    }

    @Override
    public int compare(ResolveInfo object1, ResolveInfo object2) {
        String label1 = object1.activityInfo.loadLabel(owner.packageManager).toString();
        String label2 = object2.activityInfo.loadLabel(owner.packageManager).toString();
        return collator.compare(label1, label2);
    }

}
