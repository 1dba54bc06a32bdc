package com.FenleVan.VideoMakerSlideshow.model;

/** A filter list entry: its name and whether it is the chosen one. */
public class FilterItem
{
    private String name;
    /**
     * Only a flag; clearing the earlier choice is up to whoever holds the list.
     */
    private boolean selected;

    public FilterItem(String name, boolean selected)
    {
        this.name = name;
        this.selected = selected;
    }

    public String getName()
    {
        return name;
    }

    public boolean isSelected()
    {
        return selected;
    }

    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }
}
