/*
 * Replaces the stored notes with the notes from a server JSON array. importFromJSON parses each
 * element into a Note, then clears the table and saves the parsed notes in one transaction through
 * the inherited deleteAll and insert.
 */
package mdm.i42.de.notfallapp.notes.model.dao;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import mdm.i42.de.notfallapp.notes.model.Note;
import mdm.i42.de.notfallapp.notes.model.dao.base.ActiveRecordDaoImpl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoteDao extends ActiveRecordDaoImpl<Note> {

    public NoteDao() {
        super(Note.class);
    }

    public void importFromJSON(JSONArray array) {
        List<Note> notes = new ArrayList<Note>();

        int length = array.length();
        for (int i = 0; i < length; i++) {
            try {
                // An element that lacks a required key or holds a value of the wrong type throws
                // JSONException and is skipped, while the rest of the array still imports.
                JSONObject o = (JSONObject) array.get(i);

                Note note = new Note();
                note.id = o.getInt("id");
                note.categoryId = o.getInt("categoryId");
                note.typeId = o.getInt("typeId");
                note.headline = o.getString("headline");
                note.shortText = o.getString("shortText");
                note.text = o.getString("text");

                // The server sends seconds and Date expects milliseconds, so 1700000000 becomes
                // 1700000000000.
                note.start = new Date(o.getLong("start") * 1000);
                note.end = new Date(o.getLong("end") * 1000);

                note.latitude = o.getDouble("lat");
                note.longitude = o.getDouble("lng");

                note.source = o.getString("source");
                note.location = o.getString("location");
                note.radius = o.getInt("radius");

                notes.add(note);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Note[] noteArray = notes.toArray(new Note[notes.size()]);

        // The delete runs outside insert's transaction, so if no element parses the table ends up
        // empty.
        deleteAll();
        insert(noteArray);
    }
}
