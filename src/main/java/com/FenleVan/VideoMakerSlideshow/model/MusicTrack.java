package com.FenleVan.VideoMakerSlideshow.model;

import com.FenleVan.VideoMakerSlideshow.util.TimeFormatter;

/** A music file on the device (MediaStore); the duration is kept as the store's string of ms. */
public class MusicTrack
{
    private String name;
    private String artist;
    private String path;
    /**
     * The MediaStore value in ms, kept as a string and parsed on every read.
     */
    private String duration;
    private boolean selected;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setArtist(String artist)
    {
        this.artist = artist;
    }

    public String getPath()
    {
        return path;
    }

    public void setPath(String path)
    {
        this.path = path;
    }

    public void setDuration(String duration)
    {
        this.duration = duration;
    }

    /** The duration in seconds; 0 when the stored string is not a number. */
    public int getDuration()
    {
        try
        {
            // For example, "215000" gives 215. Remainders under a second are dropped, so "999"
            // gives 0. Null also gives 0, since parseLong throws NumberFormatException for it.
            return (int) (Long.parseLong(duration) / 1000);
        }
        catch (NumberFormatException e)
        {
            return 0;
        }
    }

    public String getDurationText()
    {
        return TimeFormatter.formatMinutesSeconds(getDuration());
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
