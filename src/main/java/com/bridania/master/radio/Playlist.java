package com.bridania.master.radio;

import java.util.ArrayList;

/**
 * A Spotify playlist or an artist's top tracks, as loaded by SpotifyApiHelper.
 */
public class Playlist {
    public String id;
    public String name;
    public String description;
    public String imageUrl;
    public ArrayList<Track> tracks = new ArrayList<>();
}
