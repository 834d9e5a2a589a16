/*
 * Calls a method on a named Unity game object, does nothing when no Unity activity is current, and
 * ignores exceptions from the send.
 */
package com.cydetix;

import com.unity3d.player.UnityPlayer;

public class UnityUtil {
    public static void SendUnityMessage(String gameObject, String methodName, String message) {
        try {
            if (UnityPlayer.currentActivity != null) {
                UnityPlayer.UnitySendMessage(gameObject, methodName, message);
            }
        } catch (Exception e) {
        }
    }
}
