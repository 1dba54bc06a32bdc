/*
 * Single callback fired when something has been dismissed.
 */
package lansatix.callback;

public interface DismissListener {
    void onDismissed();
}
