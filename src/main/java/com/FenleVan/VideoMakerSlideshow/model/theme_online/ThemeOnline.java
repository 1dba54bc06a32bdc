/*
 * Models one online theme as a Realm object keyed by id. It combines download and thumbnail URLs,
 * an image duration, a volume, a transition and an offline marker with lists of gifs, stickers,
 * filters and subtitles and an optional music track. Gson fills it from JSON through the
 * SerializedName keys, and updateTheme refreshes an existing record from a newer copy.
 * writeToParcel and the Parcel constructor carry the whole graph, nested Parcelables included,
 * through a Parcel. Every getter and setter goes through the realmGet$/realmSet$ methods, which
 * use the raw RealmList type for the lists.
 */
package com.FenleVan.VideoMakerSlideshow.model.theme_online;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class ThemeOnline extends RealmObject implements Parcelable
{
    /**
     * The JSON key theme_name fills name. url, thumb, totalFiles and durationImage below are
     * filled the same way from theme_download_url, thumb_url, total_files and duration_image.
     */
    @SerializedName("theme_name")
    private String name;
    @SerializedName("theme_download_url")
    private String url;
    @SerializedName("thumb_url")
    private String thumb;
    @SerializedName("total_files")
    private int totalFiles;
    /**
     * This field and the other fields without SerializedName, including id and the four lists, are
     * matched by Gson under their own field names.
     */
    private boolean downloaded;
    /**
     * Realm uses id as the primary key, so two themes with the same id map to one stored record.
     */
    @PrimaryKey
    private int id;
    @SerializedName("duration_image")
    private int durationImage;
    private int offline;
    private RealmList<Gif> gifs;
    private RealmList<ThemeSticker> stickers;
    private RealmList<ThemeFilters> filters;
    private RealmList<ThemeSub> subtitles;
    private ThemeMusic music;
    private int transition;
    private int volume;

    /**
     * Realm needs this no-argument constructor. The list fields stay null here, unlike after
     * unparceling.
     */
    public ThemeOnline() {}

    public int getTotalFiles()
    {
        return realmGet$totalFiles();
    }

    public void setTotalFiles(int totalFiles)
    {
        realmSet$totalFiles(totalFiles);
    }

    public boolean isDownloaded()
    {
        return realmGet$downloaded();
    }

    public void setDownloaded(boolean downloaded)
    {
        realmSet$downloaded(downloaded);
    }

    public String getThumb()
    {
        return realmGet$thumb();
    }

    public void setThumb(String thumb)
    {
        realmSet$thumb(thumb);
    }

    public String getName()
    {
        return realmGet$name();
    }

    public void setName(String name)
    {
        realmSet$name(name);
    }

    public String getUrl()
    {
        return realmGet$url();
    }

    public void setUrl(String url)
    {
        realmSet$url(url);
    }

    public int getOffline()
    {
        return realmGet$offline();
    }

    public void setOffline(int offline)
    {
        realmSet$offline(offline);
    }

    public int getId()
    {
        return realmGet$id();
    }

    public void setId(int id)
    {
        realmSet$id(id);
    }

    public int getDurationImage()
    {
        return realmGet$durationImage();
    }

    public void setDurationImage(int durationImage)
    {
        realmSet$durationImage(durationImage);
    }

    public RealmList<Gif> getGifs()
    {
        return realmGet$gifs();
    }

    public void setGifs(RealmList<Gif> gifs)
    {
        realmSet$gifs(gifs);
    }

    public void setStickers(RealmList<ThemeSticker> stickers)
    {
        realmSet$stickers(stickers);
    }

    public RealmList<ThemeFilters> getFilters()
    {
        return realmGet$filters();
    }

    public void setFilters(RealmList<ThemeFilters> filters)
    {
        realmSet$filters(filters);
    }

    public RealmList<ThemeSub> getSubtitles()
    {
        return realmGet$subtitles();
    }

    public void setSubtitles(RealmList<ThemeSub> subtitles)
    {
        realmSet$subtitles(subtitles);
    }

    public ThemeMusic getMusic()
    {
        return realmGet$music();
    }

    public void setMusic(ThemeMusic music)
    {
        realmSet$music(music);
    }

    public RealmList<ThemeSticker> getStickers()
    {
        return realmGet$stickers();
    }

    public int getVolume()
    {
        return realmGet$volume();
    }

    public void setVolume(int volume)
    {
        realmSet$volume(volume);
    }

    public int getTransition()
    {
        return realmGet$transition();
    }

    public void setTransition(int transition)
    {
        realmSet$transition(transition);
    }

    /**
     * Copies durationImage, url, filters, gifs, stickers, transition, volume, subtitles, offline,
     * music and downloaded from the given theme. name, thumb, totalFiles and id keep their current
     * values. The list and music objects are passed to the setters as they are, not rebuilt. A
     * null argument throws NullPointerException at the first getter call.
     */
    public void updateTheme(ThemeOnline themeOnline)
    {
        setDurationImage(themeOnline.getDurationImage());
        setUrl(themeOnline.getUrl());
        setFilters(themeOnline.getFilters());
        setGifs(themeOnline.getGifs());
        setStickers(themeOnline.getStickers());
        setTransition(themeOnline.getTransition());
        setVolume(themeOnline.getVolume());
        setSubtitles(themeOnline.getSubtitles());
        setOffline(themeOnline.getOffline());
        setMusic(themeOnline.getMusic());
        setDownloaded(themeOnline.isDownloaded());
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The wire order is four ints, the gifs list, music, the sticker, filter and subtitle
        // lists, two ints, three strings and a byte. The Parcel constructor must read in exactly
        // this sequence.
        dest.writeInt(this.realmGet$offline());
        dest.writeInt(this.realmGet$id());
        dest.writeInt(this.realmGet$durationImage());
        dest.writeInt(this.realmGet$totalFiles());
        // writeTypedList writes each Gif through its own writeToParcel and marks a null list, so
        // the reader gets null back for it.
        dest.writeTypedList(this.realmGet$gifs());
        // music may be null; writeParcelable records that case, and readParcelable then returns
        // null.
        dest.writeParcelable(this.realmGet$music(), flags);
        dest.writeTypedList(this.realmGet$stickers());
        dest.writeTypedList(this.realmGet$filters());
        dest.writeTypedList(this.realmGet$subtitles());
        dest.writeInt(this.realmGet$volume());
        dest.writeInt(this.realmGet$transition());
        dest.writeString(this.realmGet$name());
        dest.writeString(this.realmGet$url());
        dest.writeString(this.realmGet$thumb());
        // downloaded is written as a byte, 1 for true and 0 for false, and the reader treats any
        // nonzero byte as true.
        dest.writeByte(this.realmGet$downloaded() ? (byte) 1 : (byte) 0);
    }

    /**
     * Rebuilds a theme written by writeToParcel, reading each value in the same order.
     */
    protected ThemeOnline(Parcel in)
    {
        this.realmSet$offline(in.readInt());
        this.realmSet$id(in.readInt());
        this.realmSet$durationImage(in.readInt());
        this.realmSet$totalFiles(in.readInt());
        // A fresh empty RealmList is set before each list is read, so all four list fields are
        // non-null after unparceling, whatever the writer held.
        this.realmSet$gifs(new RealmList<Gif>());
        // If the list was written as null, createTypedArrayList returns null, and the list is
        // left empty.
        addAllIfPresent(this.realmGet$gifs(), in.createTypedArrayList(Gif.CREATOR));
        // The ThemeMusic class loader is passed so that readParcelable can resolve the class
        // recorded in the Parcel.
        this.realmSet$music(in.readParcelable(ThemeMusic.class.getClassLoader()));
        this.realmSet$stickers(new RealmList<ThemeSticker>());
        addAllIfPresent(this.realmGet$stickers(), in.createTypedArrayList(ThemeSticker.CREATOR));
        this.realmSet$filters(new RealmList<ThemeFilters>());
        addAllIfPresent(this.realmGet$filters(), in.createTypedArrayList(ThemeFilters.CREATOR));
        this.realmSet$subtitles(new RealmList<ThemeSub>());
        addAllIfPresent(this.realmGet$subtitles(), in.createTypedArrayList(ThemeSub.CREATOR));
        this.realmSet$volume(in.readInt());
        this.realmSet$transition(in.readInt());
        this.realmSet$name(in.readString());
        this.realmSet$url(in.readString());
        this.realmSet$thumb(in.readString());
        // This is the last value read and matches the final writeByte in writeToParcel.
        this.realmSet$downloaded(in.readByte() != 0);
    }

    /**
     * Adds every element of items to list, or does nothing when items is null. The raw RealmList
     * type lets one helper serve all four element types.
     */
    private static void addAllIfPresent(RealmList list, List<?> items)
    {
        if (items != null)
        {
            list.addAll(items);
        }
    }

    /**
     * Parcel.readParcelable and createTypedArrayList call this Parcelable.Creator to rebuild
     * instances, and newArray supplies typed arrays.
     */
    public static final Parcelable.Creator<ThemeOnline> CREATOR = new Parcelable.Creator<ThemeOnline>()
    {
        @Override
        public ThemeOnline createFromParcel(Parcel source)
        {
            return new ThemeOnline(source);
        }

        @Override
        public ThemeOnline[] newArray(int size)
        {
            return new ThemeOnline[size];
        }
    };

    public boolean realmGet$downloaded()
    {
        return downloaded;
    }

    public int realmGet$durationImage()
    {
        return durationImage;
    }

    public RealmList realmGet$filters()
    {
        return filters;
    }

    public RealmList realmGet$gifs()
    {
        return gifs;
    }

    public int realmGet$id()
    {
        return id;
    }

    public ThemeMusic realmGet$music()
    {
        return music;
    }

    public String realmGet$name()
    {
        return name;
    }

    public int realmGet$offline()
    {
        return offline;
    }

    public RealmList realmGet$stickers()
    {
        return stickers;
    }

    public RealmList realmGet$subtitles()
    {
        return subtitles;
    }

    public String realmGet$thumb()
    {
        return thumb;
    }

    public int realmGet$totalFiles()
    {
        return totalFiles;
    }

    public int realmGet$transition()
    {
        return transition;
    }

    public String realmGet$url()
    {
        return url;
    }

    public int realmGet$volume()
    {
        return volume;
    }

    public void realmSet$downloaded(boolean value)
    {
        this.downloaded = value;
    }

    public void realmSet$durationImage(int value)
    {
        this.durationImage = value;
    }

    public void realmSet$filters(RealmList value)
    {
        this.filters = value;
    }

    public void realmSet$gifs(RealmList value)
    {
        this.gifs = value;
    }

    public void realmSet$id(int value)
    {
        this.id = value;
    }

    public void realmSet$music(ThemeMusic value)
    {
        this.music = value;
    }

    public void realmSet$name(String value)
    {
        this.name = value;
    }

    public void realmSet$offline(int value)
    {
        this.offline = value;
    }

    public void realmSet$stickers(RealmList value)
    {
        this.stickers = value;
    }

    public void realmSet$subtitles(RealmList value)
    {
        this.subtitles = value;
    }

    public void realmSet$thumb(String value)
    {
        this.thumb = value;
    }

    public void realmSet$totalFiles(int value)
    {
        this.totalFiles = value;
    }

    public void realmSet$transition(int value)
    {
        this.transition = value;
    }

    public void realmSet$url(String value)
    {
        this.url = value;
    }

    public void realmSet$volume(int value)
    {
        this.volume = value;
    }

}
