/*
 * Notified when both a single native ad request and the stack stay unloaded past the timeout.
 */
package bazooka.ads;

public interface TimeoutListener {
    void onTimeout();
}
