/*
 * Holds a label, an enabled flag and an optional TextTool listener; the flag and the listener can
 * be set after construction.
 */
package com.FenleVan.VideoMakerSlideshow.model;

import com.FenleVan.VideoMakerSlideshow.util.IconResolver.TextTool;

public class SelectionItem
{
    private String label;
    private boolean enabled;
    private TextTool listener;

    /**
     * Only the label is set here, so enabled starts false and listener starts null until their
     * setters run.
     */
    public SelectionItem(String label)
    {
        this.label = label;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public TextTool getListener()
    {
        return listener;
    }

    public void setListener(TextTool listener)
    {
        this.listener = listener;
    }
}
