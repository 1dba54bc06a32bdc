package com.privoza.networklibs.core.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A sticker category: name, folder on the server and on disk, tab icon, thumb, image count, type
 * ("ARTWORK" or another) and the name of its zip on the server. assetFile marks the built-in
 * categories read from assets.
 */
public class ListSticker implements Parcelable {
    private String name;
    private String folder;
    private String icon;
    private String thumbBack;
    private int totalImage;
    private String typeSticker;
    private String zipName;
    private boolean assetFile;
    private boolean unlock;

    public ListSticker(String name, String folder, String icon, int totalImage, String typeSticker) {
        this.name = name;
        this.folder = folder;
        this.icon = icon;
        this.totalImage = totalImage;
        this.typeSticker = typeSticker;
    }

    protected ListSticker(Parcel in) {
        name = in.readString();
        folder = in.readString();
        icon = in.readString();
        thumbBack = in.readString();
        totalImage = in.readInt();
        typeSticker = in.readString();
        zipName = in.readString();
        assetFile = in.readByte() != 0;
        unlock = in.readByte() != 0;
    }

    public static final Creator<ListSticker> CREATOR = new Creator<ListSticker>() {
        @Override
        public ListSticker createFromParcel(Parcel in) {
            return new ListSticker(in);
        }

        @Override
        public ListSticker[] newArray(int size) {
            return new ListSticker[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(folder);
        dest.writeString(icon);
        dest.writeString(thumbBack);
        dest.writeInt(totalImage);
        dest.writeString(typeSticker);
        dest.writeString(zipName);
        dest.writeByte((byte) (assetFile ? 1 : 0));
        dest.writeByte((byte) (unlock ? 1 : 0));
    }

    public String getName() {
        return name;
    }

    public String getFolder() {
        return folder;
    }

    public String getIcon() {
        return icon;
    }

    public String getThumbBack() {
        return thumbBack;
    }

    public void setThumbBack(String thumbBack) {
        this.thumbBack = thumbBack;
    }

    public int getTotalImage() {
        return totalImage;
    }

    public String getTypeSticker() {
        return typeSticker;
    }

    public String getZipName() {
        return zipName;
    }

    public boolean isAssetFile() {
        return assetFile;
    }

    public void setAssetFile(boolean assetFile) {
        this.assetFile = assetFile;
    }

    public boolean isUnlock() {
        return unlock;
    }

    public void setUnlock(boolean unlock) {
        this.unlock = unlock;
    }
}
