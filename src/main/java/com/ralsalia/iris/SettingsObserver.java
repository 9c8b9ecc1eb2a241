/*
 * Handles content changes for a set of settings keys on behalf of BaseService, dispatching on the
 * URI's last path segment. Each branch either mirrors a system or secure value into the service's
 * preferences, or drives the service's feature controller from it. Several branches read fields of
 * the service directly, including prefs, screenMonitor, helper, featureController and
 * sceneDispatcher. The observer keeps one piece of state of its own, which is whether multimedia
 * enhancement was on when a gesture exit began.
 */
package com.ralsalia.iris;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import com.ralsalia.iris.readingmode.ReadingmodeActivity;

class SettingsObserver extends ContentObserver {
    /**
     * Remembers whether multimedia enhancement was on when a gesture exit began, so a later 0
     * value can restore it.
     */
    private boolean wasGestureExited;
    final BaseService service;

    SettingsObserver(BaseService service, Handler handler) {
        super(handler);
        this.service = service;
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange, uri);
        // A null URI yields a null tag, which matches no key and falls through to the final plain
        // return.
        String tag = uri == null ? null : uri.getLastPathSegment();
        if (Settings.Secure.NIGHT_DISPLAY_ACTIVATED.equals(tag)) {
            try {
                boolean activated =  Settings.Secure.getIntForUser(service.getContentResolver(),
                        Settings.Secure.NIGHT_DISPLAY_ACTIVATED, -2) == 1;
                // A missing setting only logs. The controller work below still runs, using the
                // service's own night display check.
                service.prefs.edit().putBoolean("night_display", activated).apply();
            } catch (Settings.SettingNotFoundException e) {
                Log.d("nxt@BaseService", "onChange: " + e.getMessage());
            }

            if (service.featureController != null) {
                boolean enabled = service.isNightDisplayActivated();
                if (enabled) {
                    // Turning night display on also clears the always-on reading mode preference.
                    if (IrisEnhanceActivity.isReadingModeAlwaysEnable(service.prefs))
                        IrisEnhanceActivity.setReadingModeAlwaysEnable(service.prefs, false);
                } else {

                    if (IrisEnhanceActivity.isMultimediaEnhancement(service.prefs)) {
                        String pkg = service.screenMonitor.getCurrentPackage();
                        boolean blocked = service.helper.isInSmartKeyBlacklist(pkg);
                        if (!blocked && service.helper.isAppInList(pkg, "image/*")) {
                            service.applyImageEnhancement();
                        }
                    }
                }
                service.setFeatureEnabled(enabled);
            }

        } else if ("iris_video_sdr2hdr".equals(tag)) {
            String newSetting = Settings.Secure.getString(service.getContentResolver(), "iris_video_sdr2hdr");
            // Only two-character values are passed on, such as the "00" written at boot. An absent
            // setting is ignored.
            if (newSetting == null || newSetting.length() != 2) return;
            service.applySdrToHdrValue(newSetting);
        } else if ("iris_report_wallpaper_visibility".equals(tag)) {
            int result = Settings.Secure.getInt(service.getContentResolver(),
                    "iris_report_wallpaper_visibility", 1);
            // An absent key defaults to 1, meaning the wallpaper counts as visible.
            service.wallpaperVisible =  result == 1;
            String pkg = service.screenMonitor.getCurrentPackage();
            if (service.sceneDispatcher != null) {
                service.sceneDispatcher.setEnabled(service.wallpaperVisible);
            }
            if (App.debugEnabled)
                Log.d("nxt@BaseService", "onReceive() called with: visable = " + service.wallpaperVisible + " & hasPowerOffScreenEventProduce = " + service.powerOffScreen);
            // A visible wallpaper opens video enhancement and stops here, so none of the
            // SDR-to-HDR or image steps below run.
            if (service.wallpaperVisible) {
                service.featureController.openVideoEnhance();
                if (App.debugEnabled) Log.d("nxt@BaseService", "CLOSE auto sdrtohdr by wallpaper visable");
                return;
            }

            // isIgnoredPackage can open reading mode itself, and a true result ends handling.
            if (service.isIgnoredPackage(pkg))
                return;

            if (service.isSdrToHdrEnabled() &&
                    !service.powerOffScreen) {
                service.featureController.openAutoSdrToHdr();
            }

            if (App.isSpecialModel && service.isMultimediaEnhancementEnabled()) {
                if (service.helper.isAppInList(pkg, "image/*")) {
                    service.featureController.openMultimediaEnhancement();
                }
            }

            service.updateWallpaperVisibility(pkg);
        } else if ("iris_screen_off_by_psensor".equals(tag)) {
            int result = Settings.Secure.getInt(service.getContentResolver(),
                    "iris_screen_off_by_psensor", 0);
            // A value of 1 takes the screen-off style path and returns. Any other value, including
            // the absent default of 0, runs the unlock path.
            boolean screenOff = result == 1;

            if (screenOff) {
                service.onScreenOn();
                return;
            }
            service.onScreenUnlocked();
        } else if ("iris_notify_ScreenOff_By_KeyPower".equals(tag)) {
            if (App.debugEnabled) Log.d("nxt@BaseService", "mScreenOffByPowerObserver onChange() called");
            service.onScreenOff();
        } else if ("iris_system_gesture_exit_app".equals(tag)) {
            // Handle gesture exit based on setting
            int setting = Settings.Secure.getInt(service.getContentResolver(), "iris_system_gesture_exit_app", 0);
            // Value 0 restores multimedia enhancement if it was on before the gesture exit. Value
            // -1 only clears the flag. Any other value records the current state and switches to
            // visual enhance. For example, 1 while enhanced sets the flag to true, and a later 0
            // reopens multimedia enhancement and clears it.
            boolean enabledEnhance = setting != 0;
            if (!enabledEnhance) {
                if (wasGestureExited) {
                    service.featureController.openMultimediaEnhancement();
                }
            } else if (setting != -1) {
                wasGestureExited = service.featureController.isMultimediaEnhanced();
                service.featureController.openVisualEnhance();
                return;
            }

            wasGestureExited = false;
        } else if ("sunshine_enable_setting".equals(tag)) {
            int enabled = Settings.System.getInt(service.getContentResolver(), "sunshine_enable_setting", 0);
            boolean storedSunlight = IrisEnhanceActivity.isSunlightDisplay(service.prefs);
            // The preference is written only when it differs from the system value, which avoids
            // redundant preference change events.
            if (enabled == 1) {
                if (!storedSunlight) {
                    IrisEnhanceActivity.setSunlightDisplay(service.prefs, true);
                }
            } else {
                if (storedSunlight) {
                    IrisEnhanceActivity.setSunlightDisplay(service.prefs, false);
                }
            }
        } else if ("TCL_LESS_DIDTUTBING_MODE".equals(tag)) {
            // An absent key reads as 1, so it is treated as enabled.
            int zenMode = Settings.System.getInt(service.getContentResolver(), "TCL_LESS_DIDTUTBING_MODE", 1);
            boolean currentEnable=zenMode==1;
            boolean stored=ReadingmodeActivity.isLessDisturbEnabled(service.prefs);
            Log.d("nxt@BaseService","observer mZenMode="+currentEnable+stored);
            if(currentEnable!=stored)
                ReadingmodeActivity.setLessDisturbEnabled(service.prefs,currentEnable);
        } else {
            boolean currentEnable;
            // Both reading-mode keys are compared against the same always-enable preference, and
            // it is written only when the value differs.
            if ("reading_mode_always_enable".equals(tag)) {
                currentEnable = 1 == Settings.System.getInt(service.getContentResolver(), "reading_mode_always_enable", 0);
                boolean storedEnable = IrisEnhanceActivity.isReadingModeAlwaysEnable(service.prefs);
                if (currentEnable == storedEnable) {
                    return;

                }
            } else if ("iris_report_grayscale_status".equals(tag)) {
                int grayscale = Settings.Secure.getInt(service.getContentResolver(), "iris_report_grayscale_status", 0);
                if (grayscale == 1) {
                    // The grayscale status directly switches ultra dimming and writes no
                    // preference.
                    service.featureController.setUltraDimming(true);
                } else {
                    service.featureController.setUltraDimming(false);
                }
                return;
            } else if ("iris_readingmode".equals(tag)) {
                currentEnable = 1 == Settings.System.getInt(service.getContentResolver(), "iris_readingmode", 0);
                boolean storedEnable = IrisEnhanceActivity.isReadingModeAlwaysEnable(service.prefs);
                if (currentEnable == storedEnable) {
                    return;

                }

            } else {
                // Tags not listed here are ignored.
                return;
            }

            IrisEnhanceActivity.setReadingModeAlwaysEnable(service.prefs, currentEnable);
        }

    }

    }
