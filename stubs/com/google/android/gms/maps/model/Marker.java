/*
 * Stand-in for Google Maps' Marker (play-services-maps before 17, not served): a marker the map keeps, with its
 * position, texts, icon, visibility and info-window state. Short names are those the app's code calls.
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public class Marker {

    private final GoogleMap map;
    private final String id;
    private LatLng position;
    private String title;
    private String snippet;
    private BitmapDescriptor icon;
    private boolean visible;
    private boolean infoWindowShown;

    protected Marker(GoogleMap map, String id, MarkerOptions options) {
        this.map = map;
        this.id = id;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        this.icon = options.getIcon();
        this.visible = options.isVisible();
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void setZIndex(float zIndex) {
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (!visible) {
            infoWindowShown = false;
        }
    }

    public void remove() {
        map.removeObject(this);
    }

    public String getId() {
        return id;
    }

    public void showInfoWindow() {
        infoWindowShown = visible;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    /** remove */
    public void a() {
        remove();
    }

    /** setVisible */
    public void a(boolean visible) {
        setVisible(visible);
    }

    /** setSnippet */
    public void a(String snippet) {
        setSnippet(snippet);
    }

    /** getId */
    public String c() {
        return getId();
    }

    /** showInfoWindow */
    public void e() {
        showInfoWindow();
    }

    /** hideInfoWindow */
    public void f() {
        hideInfoWindow();
    }

    /** isVisible */
    public boolean g() {
        return isVisible();
    }
}
