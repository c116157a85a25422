/*
 * Holds a parsed content listing and turns it into the SDK's public content objects. The nested
 * classes keep lowercase names that match the reply's field names, and getContent walks
 * data.contents to build the result.
 */
package com.garmevel.sdk.internal.models;

import com.garmevel.sdk.GarmevelContent;
import com.garmevel.sdk.GarmevelImageContent;
import com.garmevel.sdk.GarmevelNotificationContent;
import com.garmevel.sdk.GarmevelVideoContent;
import com.garmevel.sdk.GarmevelWebContent;

import java.util.ArrayList;

public class ContentResponse {

    /**
     * Must be set before getContent is called, since the loop reads data.contents directly.
     */
    public data data;
    public meta meta;

    public static class account{
        public String id;
        public String object;
    }

    public static class audioTag{
        public account account;
        public String object;
        public String displayName;
        public int id;
        public files[] files;
    }

    /**
     * Not every field is used for every type: only photo reads thumbnailUrl, and notification uses
     * neither URL.
     */
    public static class contents{
        public String id;
        public String type;
        public String status;
        public String createdDate;
        public String title;
        /**
         * Each entry carries its own audioTag and account, which getContent does not read.
         */
        public audioTag audioTag;
        public account account;
        public String notificationText;
        public String object;
        public String thumbnailUrl;
        public String resourceUrl;
    }

    public static class data{
        public contents[] contents;
    }

    public static class files{
        String url;
        String status;
        String object;
        String id;
    }

    public static class meta{
        public int statusCode;
        public int total;
        public String next;
        public String previous;
    }

    /**
     * Maps each content entry to the matching GarmevelContent subtype by its type string, keeping the
     * server order.
     */
    public ArrayList<GarmevelContent> getContent() {


        ArrayList<GarmevelContent> garmevelContents = new ArrayList<>();

        for (contents content: data.contents) {

            GarmevelContent item = null;
            String id = content.id;
            String notificationText = content.notificationText;
            String title = content.title;

            // The type is compared with an exact, case-sensitive match, so "Video" falls through
            // and is skipped.
            if (content.type.equals("video")) {
                item = new GarmevelVideoContent(id, notificationText, title, content.resourceUrl);
            } else if (content.type.equals("web")) {
                item = new GarmevelWebContent(id, notificationText, title, content.resourceUrl);
            } else if (content.type.equals("photo")) {
                // Photo is the only branch that passes a thumbnail in addition to the resource
                // URL.
                item = new GarmevelImageContent(id, notificationText, title, content.resourceUrl,content.thumbnailUrl);
            } else if (content.type.equals("notification")) {
                // Notification content is built from id, text and title only.
                item = new GarmevelNotificationContent(id, notificationText, title);
            }

            // Entries of an unrecognised type are skipped, so the list holds only mapped content.
            if (item != null) {
                garmevelContents.add(item);
            }
        }

        return garmevelContents;

    }

}
