package model;

/**
 * An event type a check can be sent for: the server's type id and the location name.
 */
public class LocationType {
    private final int id;
    private final String name;

    public LocationType(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
