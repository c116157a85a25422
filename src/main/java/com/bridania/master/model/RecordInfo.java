/*
 * Contract exposing a record's id, timestamp, sort order, title and subtitle.
 */
package com.bridania.master.model;

public interface RecordInfo {

    public long getItemId();
    public long getTimestamp();
    public int getSortOrder();
    public String getTitle();
    public String getSubtitle();
}
