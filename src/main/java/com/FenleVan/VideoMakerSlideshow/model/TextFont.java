package com.FenleVan.VideoMakerSlideshow.model;

/** A font choice: name, selected flag and path ("font/<file>" in assets, or an absolute file). */
public class TextFont
{
    private String name;
    private boolean selected;
    private String path;

    /**
     * Name and path are fixed once built; only selected changes.
     */
    public TextFont(String name, boolean selected, String path)
    {
        this.name = name;
        this.selected = selected;
        this.path = path;
    }

    public String getName()
    {
        return name;
    }

    public String getPath()
    {
        return path;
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
