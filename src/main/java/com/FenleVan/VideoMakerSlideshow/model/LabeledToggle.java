/*
 * Holds a name fixed at construction and an enabled flag, which setEnabled can change afterwards.
 */
package com.FenleVan.VideoMakerSlideshow.model;

public class LabeledToggle
{
    private String name;
    private boolean enabled;

    public LabeledToggle(String name, boolean enabled)
    {
        this.name = name;
        this.enabled = enabled;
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
}
