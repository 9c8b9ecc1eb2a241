/*
 * Runnable that the activity posts to its list view; for an advanced-mode snapshot it selects the
 * last row of the list.
 */
package com.ralsalia.iris.screencolor;

class ScrollToBottomTask implements Runnable {
    final ScreenColorActivity activity;

    final ColorModeInfo info;

    ScrollToBottomTask(ScreenColorActivity activity, ColorModeInfo info) {
        this.activity = activity;
        this.info = info;
    }

    @Override
    public void run() {
        // Reads the snapshot captured when the task was posted, not the activity's current one.
        if(info.onAdvMode) {
            activity.getListView().setSelection(activity.getListView().getCount() - 1);
        }
    }
}
