/*
 * Callback pair for play requests; PlayResult holds no fields, so which method runs carries the
 * outcome.
 */
package com.dortevel.pianku.util.androidupnp.control.callback;

import com.dortevel.pianku.util.androidupnp.entity.PlayResult;

/**
 * Called on the thread that sent the actions, not on the main thread.
 */
public interface PlayCallback {
    void onSuccess(PlayResult playResult);

    void onFailure(PlayResult playResult);
}
