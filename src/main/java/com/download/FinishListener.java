/*
 * A one-method callback interface; onFinish takes no arguments and returns nothing.
 */
package com.download;

public interface FinishListener {
    void onFinish();
}
