/*
 * Names the push service a token belongs to; its name is sent as channel by PushTokenManager.
 */
package velverix.util.config.types;

public enum PushChannel {
    FCM
}
