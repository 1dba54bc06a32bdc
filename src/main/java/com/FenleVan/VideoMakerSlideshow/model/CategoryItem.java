package com.FenleVan.VideoMakerSlideshow.model;

import com.FenleVan.VideoMakerSlideshow.util.IconResolver.ToolTab;

/** An editor tool tab entry (also the adapters' ToolCategory): name, tab and selected flag. */
public class CategoryItem
{
    private String name;
    private ToolTab tab;
    /**
     * Starts false; the constructor never sets it.
     */
    private boolean selected;

    /**
     * Name and tab are fixed once built; only the selected flag changes.
     */
    public CategoryItem(String name, ToolTab tab)
    {
        this.name = name;
        this.tab = tab;
    }

    public String getName()
    {
        return name;
    }

    public ToolTab getTab()
    {
        return tab;
    }

    /** Same as getTab. */
    public ToolTab getType()
    {
        return tab;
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
