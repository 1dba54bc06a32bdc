/*
 * Describes the background track of an online theme: a name, a source URL and a duration. Gson
 * fills the fields from JSON, mapping audio_name and audio_url onto the camel-case fields. Realm
 * stores the object, and it can also be written to and read from a Parcel. Its accessors go
 * through realmGet$/realmSet$, and the Parcel constructor mirrors writeToParcel.
 */
package com.FenleVan.VideoMakerSlideshow.model.theme_online;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

public class ThemeMusic extends RealmObject implements Parcelable
{
    @SerializedName("audio_name")
    private String audioName;
    @SerializedName("audio_url")
    private String audioUrl;
    /**
     * This field has no SerializedName, so Gson matches the JSON key duration by the field name.
     */
    private int duration;

    /**
     * Empty constructor for Realm and Gson; the strings start null and duration starts 0.
     */
    public ThemeMusic() {}

    public String getAudioName()
    {
        return realmGet$audioName();
    }

    public void setAudioName(String audioName)
    {
        realmSet$audioName(audioName);
    }

    public String getAudioUrl()
    {
        return realmGet$audioUrl();
    }

    public void setAudioUrl(String audioUrl)
    {
        realmSet$audioUrl(audioUrl);
    }

    public int getDuration()
    {
        return realmGet$duration();
    }

    public void setDuration(int duration)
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
        // Writes two strings and then an int, and the Parcel constructor reads them back in this
        // order. Adding a field means changing both methods at the same position.
        dest.writeString(this.realmGet$audioName());
        dest.writeString(this.realmGet$audioUrl());
        dest.writeInt(this.realmGet$duration());
    }

    protected ThemeMusic(Parcel in)
    {
        this.realmSet$audioName(in.readString());
        this.realmSet$audioUrl(in.readString());
        this.realmSet$duration(in.readInt());
    }

    public static final Parcelable.Creator<ThemeMusic> CREATOR = new Parcelable.Creator<ThemeMusic>()
    {
        @Override
        public ThemeMusic createFromParcel(Parcel source)
        {
            return new ThemeMusic(source);
        }

        @Override
        public ThemeMusic[] newArray(int size)
        {
            return new ThemeMusic[size];
        }
    };

    public String realmGet$audioName()
    {
        return audioName;
    }

    public String realmGet$audioUrl()
    {
        return audioUrl;
    }

    public int realmGet$duration()
    {
        return duration;
    }

    public void realmSet$audioName(String value)
    {
        this.audioName = value;
    }

    public void realmSet$audioUrl(String value)
    {
        this.audioUrl = value;
    }

    public void realmSet$duration(int value)
    {
        this.duration = value;
    }

}
