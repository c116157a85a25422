/*
 * Holds the CREATE TABLE statements for four tweet tables in one public constant array. The
 * private constructor keeps the class from being instantiated elsewhere, so it only groups this
 * constant.
 */
package com.bridania.master.model;

public class TweetTables {

    @SuppressWarnings("unused")
    private static final String TAG = TweetTables.class.getSimpleName();


    /**
     * The first three statements share the same seven columns. The fourth, TwitterFriends, drops
     * UserId and adds Friends, Followers and Url. IF NOT EXISTS lets each statement run again on
     * an existing database without error.
     */
    public static final String[] TWEET_TABLE_SQL = {
            "CREATE TABLE IF NOT EXISTS FestivalTweets(_id INTEGER PRIMARY KEY," +
            "Name TEXT," +
            "Handle TEXT," +
            "ImageUrl TEXT," +
            "Timestamp INTEGER," +
            "Status TEXT," +
            "UserId INTEGER" +
            ")",



            "CREATE TABLE IF NOT EXISTS AtFestivalTweets(_id INTEGER PRIMARY KEY," +
            "Name TEXT," +
            "Handle TEXT," +
            "ImageUrl TEXT," +
            "Timestamp INTEGER," +
            "Status TEXT," +
            "UserId INTEGER" +
            ")",

            "CREATE TABLE IF NOT EXISTS PersonalTweets(_id INTEGER PRIMARY KEY," +
            "Name TEXT," +
            "Handle TEXT," +
            "ImageUrl TEXT," +
            "Timestamp INTEGER," +
            "Status TEXT," +
            "UserId INTEGER" +
            ")",

            "CREATE TABLE IF NOT EXISTS TwitterFriends(_id INTEGER PRIMARY KEY," +
            "Name TEXT," +
            "Handle TEXT," +
            "ImageUrl TEXT," +
            "Timestamp INTEGER," +
            "Status TEXT," +
            "Friends INTEGER," +
            "Followers INTEGER," +
            "Url TEXT" +
            ")"
    };

    private TweetTables() {}

}
