/*
 * Reads a now-playing XML document with a pull parser and returns the artist and song title of the
 * first nowplaying-info entry. It returns null when the root holds no such entry. The root must be
 * nowplaying-info-list, or require throws. The stream is closed whether parsing returns or throws.
 */
package com.bridania.master.radio;

import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlNowPlayingParser implements NowPlayingParser {

    private static final String TAG = XmlNowPlayingParser.class.getSimpleName();

    public XmlNowPlayingParser() {}

    @Override
    public final RadioStreamPlayer.SongInfo parse(InputStream nowPlayingIn) throws XmlPullParserException, IOException {
        InputStream in = nowPlayingIn;
        RadioStreamPlayer.SongInfo songInfo = null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            parser.nextTag();
            parser.require(XmlPullParser.START_TAG, null, "nowplaying-info-list");
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                if (parser.getName().equals("nowplaying-info")) {
                    parser.next();
                    String artist = null;
                    // Expects the track_artist_name property as the first event after the entry's
                    // start tag; if it is not there, artist stays null.
                    if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("property")
                            && parser.getAttributeValue(null, "name").equalsIgnoreCase("track_artist_name")) {
                        parser.next();
                        artist = parser.getText();
                        parser.nextTag();
                    }
                    // Moves to the next property, expected to be cue_title, whose text becomes the
                    // song title.
                    parser.next();
                    parser.getEventType();
                    String song = null;
                    if (parser.getName().equalsIgnoreCase("property")
                            && parser.getAttributeValue(null, "name").equalsIgnoreCase("cue_title")) {
                        parser.next();
                        song = parser.getText();
                        parser.nextTag();
                    }
                    // Only the first entry of the list is used
                    return new RadioStreamPlayer.SongInfo(song, artist, null);
                } else {
                    Log.e(TAG, "No available xml");
                    continue;
                }
            }
        } finally {
            if (in != null) {
                in.close();
            }
        }
        // Reached only when the loop ends without finding an entry, so null is returned.
        return songInfo;
    }
}
