/*
 * Pairs a map coordinate with a display name. Both are fixed at construction and are only read
 * back through the two getters.
 */
package model;

import com.google.android.gms.maps.model.LatLng;

/**
 * A named place from the server's location list.
 */
public class LocationItem {
    private final LatLng position;
    private final String name;

    public LocationItem(LatLng position, String name) {
        this.position = position;
        this.name = name;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getName() {
        return name;
    }
}
