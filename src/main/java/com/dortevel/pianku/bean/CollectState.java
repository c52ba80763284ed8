/*
 * Holds one flag, read by getCollect, which stays false until filled.
 */
package com.dortevel.pianku.bean;

/**
 * Whether the movie is in the user's collection.
 */
public class CollectState {
    private boolean collect;

    public boolean getCollect() {
        return collect;
    }
}
