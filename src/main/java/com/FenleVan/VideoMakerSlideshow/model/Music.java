package com.FenleVan.VideoMakerSlideshow.model;

import com.FenleVan.VideoMakerSlideshow.util.TimeFormatter;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * An online (or bundled) music track: name, url (server path relative to App/VideoEditor/, or an
 * absolute local path for bundled tracks) and duration in seconds; kept in Realm with its flags.
 */
public class Music extends RealmObject
{
    private String name;
    /**
     * The url is the primary key, so two tracks with the same url are one Realm row.
     */
    @PrimaryKey
    private String url;
    private int duration;
    /**
     * Realm stores these flags with the track, so select and loading persist too.
     */
    private boolean download;
    private boolean select;
    private boolean loading;
    private boolean assetAudioFile;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    /** The file name part of the url. */
    public String getAudioFileName()
    {
        // For example, "a/b/song.mp3" gives "song.mp3". A url without '/' comes back whole, since
        // lastIndexOf gives -1.
        return url == null ? null : url.substring(url.lastIndexOf('/') + 1);
    }

    public int getDuration()
    {
        return duration;
    }

    public void setDuration(int duration)
    {
        this.duration = duration;
    }

    public String getDurationText()
    {
        // duration is already in seconds here.
        return TimeFormatter.formatMinutesSeconds(duration);
    }

    public boolean isDownload()
    {
        return download;
    }

    public void setDownload(boolean download)
    {
        this.download = download;
    }

    public boolean isSelect()
    {
        return select;
    }

    public void setSelect(boolean select)
    {
        this.select = select;
    }

    public boolean isLoading()
    {
        return loading;
    }

    public void setLoading(boolean loading)
    {
        this.loading = loading;
    }

    public void setAssetAudioFile(boolean assetAudioFile)
    {
        this.assetAudioFile = assetAudioFile;
    }
}
