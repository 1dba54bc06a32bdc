/*
 * Describes one sticker placed on an online theme: an image URL, a position given by x and y, a
 * rotation, a size and a timing window made of a start time and a duration. Gson fills it from
 * JSON, mapping start_time onto startTime and matching the other fields by name. Realm stores it,
 * and writeToParcel and the Parcel constructor move it through a Parcel. Every getter and setter
 * goes through the realmGet$/realmSet$ accessors, which read and write the plain fields.
 */
package com.FenleVan.VideoMakerSlideshow.model.theme_online;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

public class ThemeSticker extends RealmObject implements Parcelable
{
    private String url;
    private float x;
    private float y;
    /**
     * rotation and startTime are ints, while x, y, size and duration are floats, so the Parcel
     * code must call readInt and readFloat at the matching positions.
     */
    private int rotation;
    private float size;
    @SerializedName("start_time")
    private int startTime;
    private float duration;

    /**
     * Realm needs this no-argument constructor; all the numbers start at 0 and url starts null.
     */
    public ThemeSticker() {}

    public String getUrl()
    {
        return realmGet$url();
    }

    public void setUrl(String url)
    {
        realmSet$url(url);
    }

    public float getX()
    {
        return realmGet$x();
    }

    public void setX(float x)
    {
        realmSet$x(x);
    }

    public float getY()
    {
        return realmGet$y();
    }

    public void setY(float y)
    {
        realmSet$y(y);
    }

    public int getRotation()
    {
        return realmGet$rotation();
    }

    public void setRotation(int rotation)
    {
        realmSet$rotation(rotation);
    }

    public float getSize()
    {
        return realmGet$size();
    }

    public void setSize(float size)
    {
        realmSet$size(size);
    }

    public int getStartTime()
    {
        return realmGet$startTime();
    }

    public void setStartTime(int startTime)
    {
        realmSet$startTime(startTime);
    }

    public float getDuration()
    {
        return realmGet$duration();
    }

    public void setDuration(float duration)
    {
        realmSet$duration(duration);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The order is url, x, y, rotation, size, startTime, duration. Swapping two entries, say x
        // and rotation, would make the reader take a float's bits as an int.
        dest.writeString(this.realmGet$url());
        dest.writeFloat(this.realmGet$x());
        dest.writeFloat(this.realmGet$y());
        dest.writeInt(this.realmGet$rotation());
        dest.writeFloat(this.realmGet$size());
        dest.writeInt(this.realmGet$startTime());
        dest.writeFloat(this.realmGet$duration());
    }

    /**
     * Reads the seven values in the order writeToParcel wrote them. A Parcel laid out differently
     * would fill each later field wrongly.
     */
    protected ThemeSticker(Parcel in)
    {
        this.realmSet$url(in.readString());
        this.realmSet$x(in.readFloat());
        this.realmSet$y(in.readFloat());
        this.realmSet$rotation(in.readInt());
        this.realmSet$size(in.readFloat());
        this.realmSet$startTime(in.readInt());
        this.realmSet$duration(in.readFloat());
    }

    /**
     * ThemeOnline passes this Creator to createTypedArrayList, which uses it to rebuild each
     * sticker in the stickers list.
     */
    public static final Parcelable.Creator<ThemeSticker> CREATOR = new Parcelable.Creator<ThemeSticker>()
    {
        @Override
        public ThemeSticker createFromParcel(Parcel source)
        {
            return new ThemeSticker(source);
        }

        @Override
        public ThemeSticker[] newArray(int size)
        {
            return new ThemeSticker[size];
        }
    };

    public float realmGet$duration()
    {
        return duration;
    }

    public int realmGet$rotation()
    {
        return rotation;
    }

    public float realmGet$size()
    {
        return size;
    }

    public int realmGet$startTime()
    {
        return startTime;
    }

    public String realmGet$url()
    {
        return url;
    }

    public float realmGet$x()
    {
        return x;
    }

    public float realmGet$y()
    {
        return y;
    }

    public void realmSet$duration(float value)
    {
        this.duration = value;
    }

    public void realmSet$rotation(int value)
    {
        this.rotation = value;
    }

    public void realmSet$size(float value)
    {
        this.size = value;
    }

    public void realmSet$startTime(int value)
    {
        this.startTime = value;
    }

    public void realmSet$url(String value)
    {
        this.url = value;
    }

    public void realmSet$x(float value)
    {
        this.x = value;
    }

    public void realmSet$y(float value)
    {
        this.y = value;
    }

}
