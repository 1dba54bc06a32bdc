/*
 * A one-method callback interface; onStart takes no arguments and returns nothing.
 */
package com.download;

public interface StartListener {
    void onStart();
}
