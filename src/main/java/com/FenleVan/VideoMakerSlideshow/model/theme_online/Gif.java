/*
 * Describes one animated clip of an online theme as a Realm object that can also be written to and
 * read from a Parcel. The type, size, urls and duration getters and setters go through the
 * realmGet$/realmSet$ accessors, while startAt, endAt and fps are read and written directly.
 * getPaths turns the comma-joined urls string into a list. writeToParcel and the Parcel
 * constructor must handle the seven values in the same order.
 */
package com.FenleVan.VideoMakerSlideshow.model.theme_online;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import io.realm.RealmObject;

import java.util.Arrays;
import java.util.List;

public class Gif extends RealmObject implements Parcelable
{
    private int type;
    private int size;
    private String urls;
    private int duration;
    public static final int TYPE_START = 0;
    public static final int TYPE_MIDDLE = 1;
    public static final int TYPE_END = 2;
    /**
     * Starts at 0; endAt and fps have no initializer, so they also start at 0 until they are set.
     */
    private float startAt = 0;
    private float endAt;
    private int fps;

    public Gif() {}

    public float getStartAt()
    {
        return startAt;
    }

    public void setStartAt(float startAt)
    {
        this.startAt = startAt;
    }

    public float getEndAt()
    {
        return endAt;
    }

    public void setEndAt(float endAt)
    {
        this.endAt = endAt;
    }

    public int getFps()
    {
        return fps;
    }

    public void setFps(int fps)
    {
        this.fps = fps;
    }

    public int getType()
    {
        return realmGet$type();
    }

    public void setType(int type)
    {
        realmSet$type(type);
    }

    public int getSize()
    {
        return realmGet$size();
    }

    public void setSize(int size)
    {
        realmSet$size(size);
    }

    public String getUrls()
    {
        return realmGet$urls();
    }

    public void setUrls(String urls)
    {
        realmSet$urls(urls);
    }

    public int getDuration()
    {
        return realmGet$duration();
    }

    public void setDuration(int duration)
    {
        realmSet$duration(duration);
    }

    /**
     * Splits urls on commas, so "a,b" gives ["a", "b"]. Returns null when urls is null or empty,
     * so callers must check the result. The list comes from Arrays.asList and has a fixed size, so
     * add and remove throw.
     */
    public List<String> getPaths()
    {
        if(!TextUtils.isEmpty(realmGet$urls()))
        {
            Log.i("TAGG", realmGet$urls());
            return Arrays.asList(realmGet$urls().split(","));
        }return null;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The order here is the wire format: the Parcel constructor reads the same seven values in
        // the same order and with the same types.
        dest.writeInt(this.realmGet$type());
        dest.writeInt(this.realmGet$size());
        dest.writeString(this.realmGet$urls());
        dest.writeInt(this.realmGet$duration());
        dest.writeFloat(startAt);
        dest.writeFloat(endAt);
        dest.writeInt(fps);
    }

    /**
     * Rebuilds a Gif from a Parcel filled by writeToParcel. Reading the values in any other order
     * would assign, say, the size value to type.
     */
    protected Gif(Parcel in)
    {
        this.realmSet$type(in.readInt());
        this.realmSet$size(in.readInt());
        this.realmSet$urls(in.readString());
        this.realmSet$duration(in.readInt());
        startAt = in.readFloat();
        endAt = in.readFloat();
        fps = in.readInt();
    }

    public static final Parcelable.Creator<Gif> CREATOR = new Parcelable.Creator<Gif>()
    {
        @Override
        public Gif createFromParcel(Parcel source)
        {
            return new Gif(source);
        }

        @Override
        public Gif[] newArray(int size)
        {
            return new Gif[size];
        }
    };

    public int realmGet$type()
    {
        return type;
    }

    public int realmGet$size()
    {
        return size;
    }

    public String realmGet$urls()
    {
        return urls;
    }

    public int realmGet$duration()
    {
        return duration;
    }

    public void realmSet$type(int value)
    {
        this.type = value;
    }

    public void realmSet$size(int value)
    {
        this.size = value;
    }

    public void realmSet$urls(String value)
    {
        this.urls = value;
    }

    public void realmSet$duration(int value)
    {
        this.duration = value;
    }

}
