package com.FenleVan.VideoMakerSlideshow.model;

import java.util.List;

/** A folder of images; the list is the caller's and stays mutable. */
public class ImageFolder
{
    private String name;
    /**
     * Not set by the constructor; null until setPath.
     */
    private String path;
    private List<LocalImage> images;

    /**
     * Takes the list first, then the name; VideoFolder takes them the other way round.
     */
    public ImageFolder(List<LocalImage> images, String name)
    {
        this.images = images;
        this.name = name;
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

    public List<LocalImage> getImages()
    {
        return images;
    }

    /** The first image's path, or null for an empty folder. */
    public String getThumbnailPath()
    {
        return images == null || images.isEmpty() ? null : images.get(0).getPath();
    }
}
