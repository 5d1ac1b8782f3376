package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for the Unity engine's player (the host program that loads this plug-in); it cannot be
 * had here. The game sets the activity it runs in, as Unity does.
 */
public class UnityPlayer {
    public static Activity currentActivity;
}
