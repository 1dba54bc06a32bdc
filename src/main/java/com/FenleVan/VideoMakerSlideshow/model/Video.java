/*
 * A device video that crosses intents as a Parcelable: MediaStore id, path, name, duration in ms,
 * modification time and a selection flag. Both constructors fill the first four fields; the time
 * and the flag are set afterwards.
 */
package com.FenleVan.VideoMakerSlideshow.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A video file on the device: MediaStore id (0 when not known), path, name and duration in ms;
 * travels in intents under "video" / "videos".
 */
public class Video implements Parcelable
{
    private int id;
    private String path;
    private String name;
    /**
     * An int of milliseconds reaches at most 2,147,483,647 ms, about 596 hours.
     */
    private int duration;
    /**
     * Set from outside and carried in the parcel; no getter reads it here.
     */
    private long dateModified;
    private boolean selected;

    public Video(int id, String path, String name, int duration)
    {
        this.id = id;
        this.path = path;
        this.name = name;
        this.duration = duration;
    }

    /**
     * For callers without a MediaStore id.
     */
    public Video(String path, String name, int duration)
    {
        this(0, path, name, duration);
    }

    /**
     * Reads in the same order writeToParcel writes: int, two strings, int, long, byte. A mismatch
     * misreads every later field.
     */
    protected Video(Parcel in)
    {
        id = in.readInt();
        path = in.readString();
        name = in.readString();
        duration = in.readInt();
        dateModified = in.readLong();
        selected = in.readByte() != 0;
    }

    public static final Creator<Video> CREATOR = new Creator<Video>()
    {
        @Override
        public Video createFromParcel(Parcel in)
        {
            return new Video(in);
        }

        @Override
        public Video[] newArray(int size)
        {
            return new Video[size];
        }
    };

    public int getId()
    {
        return id;
    }

    public String getPath()
    {
        return path;
    }

    public String getName()
    {
        return name;
    }

    public int getDuration()
    {
        return duration;
    }

    public void setDateModified(long dateModified)
    {
        this.dateModified = dateModified;
    }

    public boolean isSelected()
    {
        return selected;
    }

    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(id);
        dest.writeString(path);
        dest.writeString(name);
        dest.writeInt(duration);
        dest.writeLong(dateModified);
        // Selection travels as one byte, 1 for true.
        dest.writeByte((byte) (selected ? 1 : 0));
    }
}
