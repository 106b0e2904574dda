/*
 * Fetches notes for one country and language from the notes URL in Config and stores them locally.
 * loadNotes pairs a NoteRequest with a NoteResponse and hands both to Api. When the call finishes,
 * the parsed array goes through NoteDao and the stored notes reach the listener, while a failure
 * reaches onLoadFail unchanged.
 */
package mdm.i42.de.notfallapp.notes;

import de.i42.libapi.Api;
import de.i42.libapi.ApiResponse;
import de.i42.libapi.ApiResponseListener;
import de.i42.mdm.notfallapp.core.util.Config;

import java.util.List;

import mdm.i42.de.notfallapp.notes.api.NoteRequest;
import mdm.i42.de.notfallapp.notes.api.NoteResponse;
import mdm.i42.de.notfallapp.notes.model.Note;
import mdm.i42.de.notfallapp.notes.model.dao.NoteDao;

import org.json.JSONArray;

public class NoteRepository {

    public interface NoteRepositoryLoadListener {
        void onLoadSuccess(List<Note> notes);
        void onLoadFail(Exception error);
    }

    public void loadNotes(Config config, String countryID, String languageCode, final NoteRepositoryLoadListener listener) {
        String noteUrl = config.getNotesUrl();

        NoteRequest noteRequest = new NoteRequest(noteUrl, countryID, languageCode);
        NoteResponse noteResponse = new NoteResponse(new ApiResponseListener() {
            @Override
            public void onFinish(ApiResponse response) {
                NoteResponse noteResponse = (NoteResponse) response;
                JSONArray notes = noteResponse.getNotes();

                // The import runs inside the finish callback, so the listener only sees notes
                // after they are in the database.
                List<Note> notesList = saveNotes(notes);

                listener.onLoadSuccess(notesList);
            }

            @Override
            public void onFail(Exception e) {
                listener.onLoadFail(e);
            }
        });
        new Api().execute(noteRequest, noteResponse);
    }

    private List<Note> saveNotes(JSONArray notes) {
        NoteDao dao = new NoteDao();
        dao.importFromJSON(notes);

        // Returns every stored note read back through findAll, not a list built from the array
        // just imported.
        return dao.findAll();
    }
}
