/*
 * A device photo that can cross an Intent or Bundle as a Parcelable: id, path, content Uri and a
 * selection flag, all settable after the no-argument constructor.
 */
package com.FenleVan.VideoMakerSlideshow.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/** A photo chosen from the device; travels as ArrayList under BUNDLE_LIST_CHOSEN_PHOTO. */
public class LocalImage implements Parcelable
{
    private String id;
    private String path;
    private Uri uri;
    private boolean selected;

    public LocalImage()
    {
    }

    /**
     * Reads fields in the exact order writeToParcel writes them; reordering either side shifts
     * every later field.
     */
    protected LocalImage(Parcel in)
    {
        id = in.readString();
        path = in.readString();
        // A null Uri written by writeParcelable comes back as null.
        uri = in.readParcelable(Uri.class.getClassLoader());
        // The flag travels as one byte, 1 for true and 0 for false.
        selected = in.readByte() != 0;
    }

    public static final Creator<LocalImage> CREATOR = new Creator<LocalImage>()
    {
        @Override
        public LocalImage createFromParcel(Parcel in)
        {
            return new LocalImage(in);
        }

        @Override
        public LocalImage[] newArray(int size)
        {
            return new LocalImage[size];
        }
    };

    public void setId(String id)
    {
        this.id = id;
    }

    public String getPath()
    {
        return path;
    }

    public void setPath(String path)
    {
        this.path = path;
    }

    public void setUri(Uri uri)
    {
        this.uri = uri;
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
        dest.writeString(id);
        dest.writeString(path);
        // The flags are passed on to the Uri's own writer.
        dest.writeParcelable(uri, flags);
        dest.writeByte((byte) (selected ? 1 : 0));
    }
}
