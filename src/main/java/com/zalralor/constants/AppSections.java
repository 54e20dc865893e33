/*
 * Names the feed types that travel with each request to its listener. DataAccess builds a
 * MusicModel for MUSIC, a NewsModel for NEWS and a plain row model for every other name, so
 * renaming either of those two changes which model a feed gets.
 */
package com.zalralor.constants;

/**
 * Feed types: DataAccess builds each feed's model by these names.
 */
public final class AppSections {

    /**
     * Callers may also pass names not listed here, such as the comments feed, and those get the
     * plain row model.
     */
    public static final String CATEGORIES = "Categories";
    public static final String ATTENDEES = "Attendees";
    public static final String NEWS = "News";
    public static final String NEWS_DETAIL = "NewsDetail";
    public static final String PHOTOS = "Photos";
    public static final String FEATURES = "Features";
    public static final String LOCATIONS = "Locations";
    public static final String LOCATIONS_DETAIL = "LocationsDetail";
    public static final String FAVORITES = "Favorites";
    public static final String TOUR = "Tour";
    public static final String TOUR_DETAIL = "TourDetail";
    public static final String ROSTER = "Roster";
    public static final String DISCOGRAPHY = "Discography";
    public static final String ITEMS_DETAIL = "ItemsDetail";
    public static final String MENUS = "Menus";
    public static final String MENUS_SECTION = "MenusSection";
    public static final String MENUS_ITEM_DETAIL = "MenusItemDetail";
    public static final String TOP_USERS = "TopUsers";
    public static final String MUSIC = "Music";
    public static final String MUSIC_DETAIL = "MusicDetail";

    private AppSections() {
    }
}
