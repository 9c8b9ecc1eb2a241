/*
 * Adds three fields to BaseCmdState for QdcmController's SDR-to-HDR handling: whether the
 * display-wide switch is on, the last activity class, and the layer currently enabled, which is
 * null when there is none.
 */
package com.ralsalia.iris.qdcm;

import com.ralsalia.iris.util.BaseCmdState;

class QdcmState extends BaseCmdState {
    private boolean sdrToHdrEnabled;
    private String activityClass;
    private String layerName;

    public void setActivityClass(String activityClass) {
        this.activityClass = activityClass;
    }

    public void setLayerName(String layerName) {
        this.layerName = layerName;
    }

    public void setSdrToHdrEnabled(boolean sdrToHdrEnabled) {
        this.sdrToHdrEnabled = sdrToHdrEnabled;
    }

    public String getActivityClass() {
        return activityClass;
    }

    public String getLayerName() {
        return layerName;
    }

    public boolean isSdrToHdrEnabled() {
        return sdrToHdrEnabled;
    }
}
