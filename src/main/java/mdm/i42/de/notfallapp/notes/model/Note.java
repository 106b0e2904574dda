/*
 * Stores one note locally through ActiveAndroid: each annotated public field maps to one column of
 * the Note table.
 */
package mdm.i42.de.notfallapp.notes.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.Date;

@Table(name = "Note")
public class Note extends Model {

    /**
     * Holds the server's id in the server_id column, which is kept apart from the local row key
     * that Model manages; the DAO's findById filters on this column.
     */
    @Column(name = "server_id")
    public int id;

    @Column(name = "categoryId")
    public int categoryId;

    @Column(name = "typeId")
    public int typeId;

    @Column(name = "headline")
    public String headline;

    @Column(name = "shortText")
    public String shortText;

    @Column(name = "text")
    public String text;

    @Column(name = "start")
    public Date start;

    @Column(name = "end")
    public Date end;

    @Column(name = "latitude")
    public double latitude;

    @Column(name = "longitude")
    public double longitude;

    @Column(name = "source")
    public String source;

    @Column(name = "location")
    public String location;

    @Column(name = "radius")
    public int radius;

}
