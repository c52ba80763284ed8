/*
 * Keeps an activity's requested orientation in step with device rotation and with fullscreen
 * toggles, and sets the player's fullscreen button icon to match. The constructor starts a sensor
 * listener whose callback maps angles to portrait, landscape or reverse landscape.
 * toggleFullscreen and exitFullscreen force an orientation and set pendingToggle, which makes the
 * callback hold that state until the device is turned to match it. screenState, pendingToggle and
 * the two lock flags are shared between the callback and these methods.
 */
package com.dortevel.pianku.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.provider.Settings;
import android.view.OrientationEventListener;

import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

/**
 * 全屏方向管理工具类
 * <p>
 * Drives activity orientation from the sensor and from manual fullscreen toggles, keeping the
 * fullscreen button icon in step.
 */
public class FullscreenOrientationHelper {
    private Activity activity;
    private GSYBaseVideoPlayer player;
    private OrientationEventListener orientationListener;

    private int screenState; // 0: portrait, 1: landscape, 2: landscape-reverse
    private int requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    /**
     * Set by a manual toggle or exit. While it is true, the sensor callback changes no orientation
     * and only clears the flag once a reading agrees with screenState or a lock flag allows it.
     */
    private boolean pendingToggle = false;
    /**
     * Set when a pending toggle settles in a landscape band; a later portrait reading may then
     * settle a pending toggle even while screenState is landscape.
     */
    private boolean manualLock = false;
    /**
     * Set when a pending toggle settles in portrait; a later landscape reading may then settle a
     * pending toggle whatever screenState is.
     */
    private boolean autoSensorLock;
    private boolean autoRotateEnabled = true;
    /**
     * When true, sensor readings are ignored while the system auto-rotate setting is off.
     */
    private boolean rotateWithSystem = true;

    public FullscreenOrientationHelper(Activity activity, GSYBaseVideoPlayer player) {
        this.activity = activity;
        this.player = player;
        initListener();
    }

    private void initListener() {
        orientationListener = new OrientationEventListener(activity.getApplicationContext()) {
            @Override
            public void onOrientationChanged(int rotation) {
                boolean autoRotate = Settings.System.getInt(activity.getContentResolver(),
                        Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
                // Sensor changes are ignored when system auto-rotate is off, unless rotateWithSystem
                // is false.
                if (!autoRotate && rotateWithSystem) return;

                // When player.isVerticalFullByVideoSize() is true, all sensor input is ignored.
                if (player != null && player.isVerticalFullByVideoSize()) return;

                // Angle bands: 0–30 or 340 and up is portrait, 230–300 is landscape, and 71–94 is
                // reverse landscape. Any other angle, including the -1 reported when the device
                // lies flat, leaves the state as is.
                if ((rotation >= 0 && rotation <= 30) || rotation >= 340) {
                    if (pendingToggle) {
                        if ((screenState <= 0 || manualLock)) {
                            autoSensorLock = true;
                            pendingToggle = false;
                            screenState = 0;
                        }
                    } else if (autoRotate) {
                        // Returning to portrait needs system auto-rotate on even when
                        // rotateWithSystem is false, and the landscape branches have no such
                        // check. The icon follows the player's fullscreen flag.
                        if (screenState > 0) {
                            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                            if (player.getFullscreenButton() != null) {
                                if (player.isIfCurrentIsFullscreen()) {
                                    player.getFullscreenButton().setImageResource(player.getShrinkImageRes());
                                } else {
                                    player.getFullscreenButton().setImageResource(player.getEnlargeImageRes());
                                }
                            }

                            screenState = 0;
                            pendingToggle = false;
                        }
                    }
                } else if (rotation >= 230 && rotation <= 300) {
                    // Example: after toggleFullscreen from portrait, screenState is 1 and
                    // pendingToggle is true. Readings near 10 degrees change nothing. The first
                    // reading near 270 sets manualLock and clears pendingToggle, after which a
                    // reading near 10 with auto-rotate on returns to portrait.
                    if (pendingToggle) {
                        if ((screenState == 1 || autoSensorLock)) {
                            manualLock = true;
                            pendingToggle = false;
                            screenState = 1;
                        }
                    } else if (screenState != 1) {
                        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                        if (player.getFullscreenButton() != null) {
                            player.getFullscreenButton().setImageResource(player.getShrinkImageRes());
                        }

                        screenState = 1;
                        pendingToggle = false;
                    }
                } else if (rotation > 70 && rotation < 95) {
                    if (pendingToggle) {
                        if (screenState == 2 || autoSensorLock) {
                            manualLock = true;
                            pendingToggle = false;
                            screenState = 2;
                        }
                    } else if (screenState != 2) {
                        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);

                        if (player.getFullscreenButton() != null) {
                            player.getFullscreenButton().setImageResource(player.getShrinkImageRes());
                        }

                        screenState = 2;
                        pendingToggle = false;
                    }
                }
            }
        };
        orientationListener.enable();
    }

    /**
     * 切换全屏状态
     */
    public void toggleFullscreen() {
        // In portrait with a vertical-fullscreen video the toggle does nothing. Otherwise portrait
        // goes to landscape, and either landscape state goes back to portrait.
        if (screenState == 0 && player != null && player.isVerticalFullByVideoSize()) {
            return;
        }

        pendingToggle = true;

        if (screenState == 0) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            if (player.getFullscreenButton() != null) {
                player.getFullscreenButton().setImageResource(player.getShrinkImageRes());
            }
            screenState = 1;
            // With manualLock cleared, only a reading in the 230–300 band settles this toggle, or
            // one in the reverse band if autoSensorLock is already set.
            manualLock = false;
        } else {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            if (player.getFullscreenButton() != null) {
                if (player.isIfCurrentIsFullscreen()) {
                    player.getFullscreenButton().setImageResource(player.getShrinkImageRes());
                } else {
                    player.getFullscreenButton().setImageResource(player.getEnlargeImageRes());
                }
            }
            screenState = 0;
            autoSensorLock = false;
        }
    }

    /**
     * 退出全屏状态
     */
    public int exitFullscreen() {
        // Returns 500 after leaving a landscape state and 0 when already in portrait, where
        // nothing changes. The enlarge icon is set without checking the player's fullscreen flag.
        if (screenState > 0) {
            pendingToggle = true;
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            if (player != null && player.getFullscreenButton() != null) {
                player.getFullscreenButton().setImageResource(player.getEnlargeImageRes());
            }
            screenState = 0;
            autoSensorLock = false;
            return 500;
        }
        return 0;
    }

    public void setAutoRotateEnabled(boolean enabled) {
        autoRotateEnabled = enabled;
        if (autoRotateEnabled) {
            orientationListener.enable();
        } else {
            orientationListener.disable();
        }
    }

    /**
     * Stops sensor callbacks and leaves autoRotateEnabled unchanged.
     */
    public void disableListener() {
        if (orientationListener != null) {
            orientationListener.disable();
        }
    }

    public void setRotateWithSystem(boolean rotateWithSystem) {
        this.rotateWithSystem = rotateWithSystem;
    }
}
