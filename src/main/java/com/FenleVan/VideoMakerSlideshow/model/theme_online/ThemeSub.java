/*
 * Stores the settings of one theme text entry as a record that Realm can store, Gson can read from
 * JSON and Android can pass in a Parcel. Every public getter and setter goes through a matching
 * realmGet$ or realmSet$ accessor, which here just reads or writes the field. A RealmObjectProxy
 * subclass can therefore override each field in one place. writeToParcel and the Parcel
 * constructor copy the same thirteen values in the same order, so the two must change together.
 */
package com.FenleVan.VideoMakerSlideshow.model.theme_online;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

/**
 * Extending RealmObject lets instances be kept in a Realm, and Parcelable lets them travel inside
 * Intents and Bundles.
 */
public class ThemeSub extends RealmObject implements Parcelable {
    private String text;
    private int align;
    private float size;
    private float x;
    private float y;
    private int style;
    private int font;
    private int rotation;
    /**
     * Gson fills startTime from the JSON key start_time; every other field is matched by its own
     * name.
     */
    @SerializedName("start_time")
    private int startTime;
    private float duration;
    private int shadow;
    private String color;
    private String animation;

    /**
     * Public no-argument constructor for Realm and Gson; when the instance is a RealmObjectProxy,
     * it injects the object context before any accessor is used.
     */
    public ThemeSub() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Reads through realmGet$text instead of the field, so an overriding proxy can supply the
     * stored value; every getter and setter below follows the same pattern.
     */
    public String getText() {
        return realmGet$text();
    }

    public void setText(String text) {
        realmSet$text(text);
    }

    public int getAlign() {
        return realmGet$align();
    }

    public void setAlign(int align) {
        realmSet$align(align);
    }

    public float getSize() {
        return realmGet$size();
    }

    public void setSize(float size) {
        realmSet$size(size);
    }

    public float getX() {
        return realmGet$x();
    }

    public void setX(float x) {
        realmSet$x(x);
    }

    public float getY() {
        return realmGet$y();
    }

    public void setY(float y) {
        realmSet$y(y);
    }

    public int getStyle() {
        return realmGet$style();
    }

    public void setStyle(int style) {
        realmSet$style(style);
    }

    public int getFont() {
        return realmGet$font();
    }

    public void setFont(int font) {
        realmSet$font(font);
    }

    public int getRotation() {
        return realmGet$rotation();
    }

    public void setRotation(int rotation) {
        realmSet$rotation(rotation);
    }

    public int getStartTime() {
        return realmGet$startTime();
    }

    public void setStartTime(int startTime) {
        realmSet$startTime(startTime);
    }

    public float getDuration() {
        return realmGet$duration();
    }

    public void setDuration(float duration) {
        realmSet$duration(duration);
    }

    public int getShadow() {
        return realmGet$shadow();
    }

    public void setShadow(int shadow) {
        realmSet$shadow(shadow);
    }

    public String getColor() {
        return realmGet$color();
    }

    public void setColor(String color) {
        realmSet$color(color);
    }

    public String getAnimation() {
        return realmGet$animation();
    }

    public void setAnimation(String animation) {
        realmSet$animation(animation);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format: the Parcel constructor reads the same thirteen values in
        // exactly this order. Adding, removing or reordering a field in only one place shifts
        // every later value into the wrong field. writeString accepts null and readString gives it
        // back as null, so unset strings survive the round trip.
        dest.writeString(this.realmGet$text());
        dest.writeInt(this.realmGet$align());
        dest.writeFloat(this.realmGet$size());
        dest.writeFloat(this.realmGet$x());
        dest.writeFloat(this.realmGet$y());
        dest.writeInt(this.realmGet$style());
        dest.writeInt(this.realmGet$font());
        dest.writeInt(this.realmGet$rotation());
        dest.writeInt(this.realmGet$startTime());
        dest.writeFloat(this.realmGet$duration());
        dest.writeInt(this.realmGet$shadow());
        dest.writeString(this.realmGet$color());
        dest.writeString(this.realmGet$animation());
    }

    /**
     * Rebuilds an instance from a Parcel written by writeToParcel and is protected, so other code
     * creates instances through CREATOR. As in the no-argument constructor, the proxy check runs
     * before any setter.
     */
    protected ThemeSub(Parcel in) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        this.realmSet$text(in.readString());
        this.realmSet$align(in.readInt());
        this.realmSet$size(in.readFloat());
        this.realmSet$x(in.readFloat());
        this.realmSet$y(in.readFloat());
        this.realmSet$style(in.readInt());
        this.realmSet$font(in.readInt());
        this.realmSet$rotation(in.readInt());
        this.realmSet$startTime(in.readInt());
        this.realmSet$duration(in.readFloat());
        this.realmSet$shadow(in.readInt());
        this.realmSet$color(in.readString());
        this.realmSet$animation(in.readString());
    }

    /**
     * Android finds this field by the exact name CREATOR when it reads ThemeSub objects back,
     * including inside lists and arrays.
     */
    public static final Parcelable.Creator<ThemeSub> CREATOR = new Parcelable.Creator<ThemeSub>() {
        @Override
        public ThemeSub createFromParcel(Parcel source) {
            return new ThemeSub(source);
        }

        @Override
        public ThemeSub[] newArray(int size) {
            // newArray only allocates the array; its slots stay null until the Parcel reader fills
            // them.
            return new ThemeSub[size];
        }
    };

    /**
     * Plain field accessors: each realmGet$ returns its field and each realmSet$ assigns it, with
     * no validation or conversion.
     */
    public int realmGet$align() {
        return align;
    }

    public String realmGet$animation() {
        return animation;
    }

    public String realmGet$color() {
        return color;
    }

    public float realmGet$duration() {
        return duration;
    }

    public int realmGet$font() {
        return font;
    }

    public int realmGet$rotation() {
        return rotation;
    }

    public int realmGet$shadow() {
        return shadow;
    }

    public float realmGet$size() {
        return size;
    }

    public int realmGet$startTime() {
        return startTime;
    }

    public int realmGet$style() {
        return style;
    }

    public String realmGet$text() {
        return text;
    }

    public float realmGet$x() {
        return x;
    }

    public float realmGet$y() {
        return y;
    }

    public void realmSet$align(int align) {
        this.align = align;
    }

    public void realmSet$animation(String animation) {
        this.animation = animation;
    }

    public void realmSet$color(String color) {
        this.color = color;
    }

    public void realmSet$duration(float duration) {
        this.duration = duration;
    }

    public void realmSet$font(int font) {
        this.font = font;
    }

    public void realmSet$rotation(int rotation) {
        this.rotation = rotation;
    }

    public void realmSet$shadow(int shadow) {
        this.shadow = shadow;
    }

    public void realmSet$size(float size) {
        this.size = size;
    }

    public void realmSet$startTime(int startTime) {
        this.startTime = startTime;
    }

    public void realmSet$style(int style) {
        this.style = style;
    }

    public void realmSet$text(String text) {
        this.text = text;
    }

    public void realmSet$x(float x) {
        this.x = x;
    }

    public void realmSet$y(float y) {
        this.y = y;
    }
}
