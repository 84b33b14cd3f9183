/*
 * Names the Unity-specific bridge type, adding no members to GameBridge.
 */
package app.unity.bridge

interface UnityGameBridge : GameBridge
