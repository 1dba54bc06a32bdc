/*
 * Mutable logging switch, on by default; abstract, so instances come from anonymous subclasses.
 */
package com.FenleVan.VideoMakerSlideshow.util;

public abstract class LogSettings {
    private boolean enabled = true;

    public void setEnabled(boolean value) {
        this.enabled = value;
    }

    public boolean getEnabled() {
        return this.enabled;
    }
}
