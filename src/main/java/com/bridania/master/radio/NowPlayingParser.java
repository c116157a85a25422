package com.bridania.master.radio;

import java.io.InputStream;

/**
 * Turns a now-playing document into the song shown by the radio player.
 */
public interface NowPlayingParser {

    /**
     * Parses the now-playing XML read from the given InputStream.
     *
     * @param nowPlayingIn The InputStream of the XML document.
     */
    RadioStreamPlayer.SongInfo parse(InputStream nowPlayingIn) throws Exception;
}
