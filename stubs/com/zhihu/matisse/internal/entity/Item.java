/*
 * Stand-in for Matisse's com.zhihu.matisse.internal.entity.Item (Matisse is not served): one
 * picture or video of the device's media store, as the picker returns it in
 * "extra_result_selection_item".
 */
package com.zhihu.matisse.internal.entity;

import android.content.ContentUris;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

public class Item implements Parcelable {
    public static final Creator<Item> CREATOR = new Creator<Item>() {
        @Override
        public Item createFromParcel(Parcel source) {
            return new Item(source);
        }

        @Override
        public Item[] newArray(int size) {
            return new Item[size];
        }
    };

    public final long id;
    public final String mimeType;
    public final Uri uri;
    public final long size;
    // Milliseconds; 0 for pictures.
    public final long duration;

    /**
     * A media store row: the content URI is built from its id and kind.
     */
    public Item(long id, String mimeType, long size, long duration) {
        this.id = id;
        this.mimeType = mimeType;
        Uri contentUri;
        if (mimeType != null && mimeType.startsWith("video")) {
            contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        } else {
            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }
        this.uri = ContentUris.withAppendedId(contentUri, id);
        this.size = size;
        this.duration = duration;
    }

    /**
     * A file that is not in the media store, such as a photo just taken.
     */
    public Item(Uri uri, String mimeType, long size) {
        this.id = -1;
        this.mimeType = mimeType;
        this.uri = uri;
        this.size = size;
        this.duration = 0;
    }

    private Item(Parcel source) {
        id = source.readLong();
        mimeType = source.readString();
        uri = source.readParcelable(Uri.class.getClassLoader());
        size = source.readLong();
        duration = source.readLong();
    }

    public Uri getContentUri() {
        return uri;
    }

    public boolean isVideo() {
        return mimeType != null && mimeType.startsWith("video");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(mimeType);
        dest.writeParcelable(uri, 0);
        dest.writeLong(size);
        dest.writeLong(duration);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Item && ((Item) o).uri.equals(uri);
    }

    @Override
    public int hashCode() {
        return uri.hashCode();
    }
}
