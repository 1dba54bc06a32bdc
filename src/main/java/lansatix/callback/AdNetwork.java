/*
 * The two ad networks a load request can target.
 */
package lansatix.callback;

public enum AdNetwork {
    ADMOB,
    FACEBOOK,
}
