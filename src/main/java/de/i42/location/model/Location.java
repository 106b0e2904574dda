/*
 * ActiveAndroid table model for location fixes. Rows are saved through the inherited Model methods
 * and pruned by deleteAllButLast, which finds the newest row by the Id column.
 */
package de.i42.location.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

/**
 * A stored location fix. The timestamp is the fix time as the provider gives it.
 */
@Table(name = "Location")
public class Location extends Model {

    @Column(name = "latitude")
    public double latitude;
    @Column(name = "longitude")
    public double longitude;
    @Column(name = "timestamp")
    public long timestamp;

    /**
     * ActiveAndroid needs the no-argument constructor to build objects from rows it loads.
     */
    public Location() {
        super();
    }

    public Location(double latitude, double longitude, long timestamp) {
        super();
        this.latitude = latitude;
        this.longitude = longitude;
        this.timestamp = timestamp;
    }

    /**
     * Deletes every stored fix except the newest saved one.
     */
    public static void deleteAllButLast() {
        // "Newest" means the highest Id, the last inserted row, not the largest timestamp. On an
        // empty table nothing is deleted.
        Location newest = new Select().from(Location.class).orderBy("Id DESC").executeSingle();
        if (newest != null) {
            new Delete().from(Location.class).where("Id != ?", newest.getId()).execute();
        }
    }
}
