package com.bridania.master.radio;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One playlist entry of the Spotify or SoundCloud player. It travels to AudioPlayerService in intent extras.
 */
public class Track implements Parcelable {
    public String id;
    public String title;
    public String artistName;
    public String albumName;
    public String albumArtUrl;
    public String imageUrl;
    public String previewUrl;
    public String premiumUri;
    public String streamUrl;
    public long duration;

    public Track() {
    }

    protected Track(Parcel in) {
        id = in.readString();
        title = in.readString();
        artistName = in.readString();
        albumName = in.readString();
        albumArtUrl = in.readString();
        imageUrl = in.readString();
        previewUrl = in.readString();
        premiumUri = in.readString();
        streamUrl = in.readString();
        duration = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(title);
        out.writeString(artistName);
        out.writeString(albumName);
        out.writeString(albumArtUrl);
        out.writeString(imageUrl);
        out.writeString(previewUrl);
        out.writeString(premiumUri);
        out.writeString(streamUrl);
        out.writeLong(duration);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Track> CREATOR = new Creator<Track>() {
        @Override
        public Track createFromParcel(Parcel in) {
            return new Track(in);
        }

        @Override
        public Track[] newArray(int size) {
            return new Track[size];
        }
    };
}
