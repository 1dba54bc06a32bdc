/*
 * A one-method callback interface; onCancel takes no arguments and returns nothing.
 */
package com.download;

public interface CancelListener {
    void onCancel();
}
