// Stand-in for the Unity engine's UnityPlayer: only the static message hook the billing SDK calls.
package com.unity3d.player;

public class UnityPlayer {

	/**
	 * Empty body: unlike Unity, no message reaches any GameObject.
	 */
	public static void UnitySendMessage(String gameObject, String method, String message) {
	}
}
