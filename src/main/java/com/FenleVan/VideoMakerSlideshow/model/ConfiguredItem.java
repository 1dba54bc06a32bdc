/*
 * Pairs a name and a TransitionStyle, both fixed at construction, with an enabled flag, which is
 * the only field a setter can change.
 */
package com.FenleVan.VideoMakerSlideshow.model;

import com.FenleVan.VideoMakerSlideshow.util.IconResolver.TransitionStyle;

public class ConfiguredItem
{
    private String name;
    private boolean enabled;
    private TransitionStyle config;

    public ConfiguredItem(String name, boolean enabled, TransitionStyle config)
    {
        // Nothing is checked, so a null name or config is stored and later returned as is.
        this.name = name;
        this.enabled = enabled;
        this.config = config;
    }

    public String getName()
    {
        return name;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public TransitionStyle getConfig()
    {
        return config;
    }
}
