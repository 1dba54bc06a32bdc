/*
 * Stores one filter entry of an online theme, a string type and an int id, as a Realm object that
 * also implements Parcelable. Its accessors go through realmGet$/realmSet$, and the Parcel
 * constructor reads back exactly what writeToParcel wrote.
 */
package com.FenleVan.VideoMakerSlideshow.model.theme_online;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.RealmObject;

public class ThemeFilters extends RealmObject implements Parcelable
{

    private String type;

    private int id;

    /**
     * Realm needs this no-argument constructor to create instances; type starts null and id starts
     * 0.
     */
    public ThemeFilters() {}

    public String getType()
    {
        return realmGet$type();
    }

    public void setType(String type)
    {
        realmSet$type(type);
    }

    public int getId()
    {
        return realmGet$id();
    }

    public void setId(int id)
    {
        realmSet$id(id);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The string goes first and then the int, and the Parcel constructor depends on this
        // order.
        dest.writeString(this.realmGet$type());
        dest.writeInt(this.realmGet$id());
    }

    /**
     * CREATOR.createFromParcel calls this to rebuild an instance from data written by
     * writeToParcel.
     */
    protected ThemeFilters(Parcel in)
    {
        this.realmSet$type(in.readString());
        this.realmSet$id(in.readInt());
    }

    public static final Parcelable.Creator<ThemeFilters> CREATOR = new Parcelable.Creator<ThemeFilters>()
    {
        @Override
        public ThemeFilters createFromParcel(Parcel source)
        {
            return new ThemeFilters(source);
        }

        @Override
        public ThemeFilters[] newArray(int size)
        {
            return new ThemeFilters[size];
        }
    };

    public int realmGet$id()
    {
        return id;
    }

    public String realmGet$type()
    {
        return type;
    }

    public void realmSet$id(int value)
    {
        this.id = value;
    }

    public void realmSet$type(String value)
    {
        this.type = value;
    }

}
