// Stand-in for GSYVideoPlayer's PlayerFactory: the player manager class the players open URLs with.
// The stand-in has only the exo module's manager; with none set every play fails.
package com.shuyu.gsyvideoplayer.player;

import tv.danmaku.ijk.media.exo2.Exo2PlayerManager;

public class PlayerFactory {

    private static Class<? extends Exo2PlayerManager> playManager;

    public static void setPlayManager(Class<? extends Exo2PlayerManager> manager) {
        playManager = manager;
    }

    public static Exo2PlayerManager getPlayManager() throws ReflectiveOperationException {
        // With no manager set this stub throws, unlike GSYVideoPlayer, which falls back to its ijk
        // player manager.
        if (playManager == null) throw new IllegalStateException("no play manager set");
        return playManager.getDeclaredConstructor().newInstance();
    }
}
