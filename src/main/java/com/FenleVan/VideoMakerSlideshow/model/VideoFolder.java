package com.FenleVan.VideoMakerSlideshow.model;

import java.util.List;

/** A folder of videos; the list is the caller's and stays mutable. */
public class VideoFolder
{
    private String name;
    /**
     * Not set by the constructor; null until setPath.
     */
    private String path;
    private List<Video> videos;

    /**
     * Takes the name first, then the list; ImageFolder takes them the other way round.
     */
    public VideoFolder(String name, List<Video> videos)
    {
        this.name = name;
        this.videos = videos;
    }

    public String getName()
    {
        return name;
    }

    public String getPath()
    {
        return path;
    }

    public void setPath(String path)
    {
        this.path = path;
    }

    public List<Video> getVideos()
    {
        return videos;
    }
}
