/*
 * Shows one artist's biography in a WebView. The artist id comes from the launching intent, the
 * Artist is loaded through ModelCore, and its bio is wrapped in a small styled HTML page with the
 * artist's label as heading and image beside the text. The activity closes itself if the id extra
 * is missing or the lookup throws. The WebView is released in onDestroy.
 */
package com.bridania.master.lineup.artist;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.bridania.master.AnalyticActivity;
import com.bridania.master.R;
import com.bridania.master.model.Artist;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;

public class ArtistBioActivity extends AnalyticActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.artist_bio_activity);
        Intent intent = getIntent();
        // -1 means the extra was not supplied; finish() alone does not stop onCreate, so the
        // return is what keeps the lookup below from running.
        long artistId = intent.getLongExtra("OPEN_ARTIST_BY_ID", -1);
        if (artistId == -1) {
            finish();
            return;
        }

        Artist artist;
        try {
            // Any failure to load the model also ends the screen rather than showing an empty
            // page.
            artist = (Artist) ModelCore.getInstance().getModel(Model.ModelType.ARTIST, artistId, true);
        } catch (Exception e1) {
            e1.printStackTrace();
            finish();
            return;
        }
        webView = (WebView) findViewById(R.id.artist_bio_webview);

        // handle bio format
        String bio = artist.artistBio;
        // Inline white font tags in the bio become black, so that text matches the #000 colour
        // .bio_content gives the rest of the bio.
        bio = bio.replace("<font color=\"white\">", "<font color=\"black\">");

        // The three CSS classes are used by the two divs at the end: the label as an underlined
        // heading, then the image floated left inside the bio block.
        String html = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
                + "<style>\n"
                + ".artist_name {\n"
                + "\tcolor: #36a5d0;\n"
                + "\tfont-family: Sensibility, arial, helvetica;\n"
                + "\tfont-weight: bold;\n"
                + "\tfont-size:1.5em;\n"
                + "\tpadding:.3em 0 .2em 0;\n"
                + "\tborder-bottom: #eee solid .1em;\n"
                + "\tmargin:0 .25em .4em .25em;\n"
                + "}\n"
                + "\n"
                + ".bio_content {\n"
                + "\n"
                + "\tcolor: #000;\n"
                + "\tfont-family: arial, helvetica, sans-serif;\n"
                + "\tfont-size:1.0em;\n"
                + "\tline-height:1.4em;\n"
                + "\tmargin:0 .4em 0 .4em;\n"
                + "}\n"
                + "\n"
                + ".artistimage {\n"
                + "\tpadding:0 .5em 0em 0;\n"
                + "\twidth:9em;\n"
                + "}\n"
                + "</style>\n"
                + "\n"
                + "<div class='artist_name'>" + artist.getLabel() + "</div>\n"
                + "\n"
                + "<div class='bio_content'><img src='"+artist.masterImage+"' align='left' class='artistimage'>" + bio + "</div>";

        // With a null base URL, the image src only loads if masterImage is an absolute URL.
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

    @Override
    protected void onDestroy() {
        // webView is assigned only after both early exits, so it is still null when onCreate
        // returned early.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }


}
