/*
 * Exercises the Api polling and upload paths against Backend and the local News, Country and Note
 * stores. Tests seed Preferences, trigger a request through Api or ProcessTimerReceiver, then
 * await the reply. Replies arrive from another thread and are applied only once the main looper
 * runs. Reply handling is also checked directly by reflecting into the nested PostRequestTask's
 * onPostExecute, so malformed and partial replies can be fed in without a round trip. The import
 * tests call saveJsonObject and importFromJSON directly to pin down how server ids and incomplete
 * entries are treated.
 */
package mdm.i42.de.notfallapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import backend.Backend;

import de.i42.mdm.notfallapp.core.util.Preferences;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.List;

import mdm.i42.de.notfallapp.model.Country;
import mdm.i42.de.notfallapp.model.News;
import mdm.i42.de.notfallapp.notes.model.Note;
import mdm.i42.de.notfallapp.notes.model.dao.NoteDao;
import mdm.i42.de.notfallapp.util.Api;
import mdm.i42.de.notfallapp.util.AppConfig;
import mdm.i42.de.notfallapp.util.ProcessTimerReceiver;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ApiTest extends AppTestBase {

    /**
     * The same application serves as context for Preferences, system services and requests, so
     * values set here are the ones Api reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Null means the key was never written; the tests use a null pref_api_timestamp to mean that
     * no reply has been handled yet.
     */
    private String pref(String key) {
        return Preferences.get(key, null, app);
    }

    /**
     * Parses the last body Backend recorded for the data endpoint and returns one field of its
     * data object as text, so coordinates compare as strings such as 48.5 or 0.
     */
    private String polled(String key) throws Exception {
        return new JSONObject(Backend.last("/api/data.json")).getJSONObject("data").get(key).toString();
    }

    @Test
    public void pollSendsFixAndStatesAndStoresReply() throws Exception {
        // Permission and a last known GPS fix are set before the poll, so the request carries
        // these coordinates rather than the zeros seen in the alarm test.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.5);
        fix.setLongitude(11.25);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Preferences.set("pref_customer_id", "1001", app);
        Preferences.set("pref_checkin_id", 1, app);
        Preferences.set("pref_emergency_id", 2, app);

        // The reply is handled asynchronously; a written pref_api_timestamp marks that it has been
        // stored.
        new Api().getDataJson(app);
        await(() -> pref("pref_api_timestamp") != null);
        String device = AppConfig.getInstance(app).getDeviceId();
        assertEquals("48.5", polled("latitude"));
        assertEquals("11.25", polled("longitude"));
        // The check-in and emergency ids stored above reach Backend as this device's user and
        // emergency states.
        assertEquals(Integer.valueOf(1), Backend.userState(device));
        assertEquals(Integer.valueOf(2), Backend.emergencyState(device));
        // The counts reflect the reply Backend serves: it is stored as local news and country
        // rows, and its config values are copied into preferences.
        assertEquals(4, News.getAll().size());
        assertEquals(3, new Country().getAll().size());
        assertEquals("+49 621 000000", pref("pref_config_phone"));
        assertEquals("", pref("pref_config_newsuri"));
    }

    @Test
    public void alarmPollsWithoutFixAndRepeatedAlarmIsReset() throws Exception {
        Preferences.set("pref_customer_id", "1001", app);
        Preferences.set("pref_emergency_id", 1, app);
        // Without location permission or a fix, the poll the receiver triggers sends zero
        // coordinates.
        new ProcessTimerReceiver().onReceive(app, new Intent());
        await(() -> pref("pref_api_timestamp") != null);
        assertEquals("0", polled("latitude"));
        assertEquals("0", polled("longitude"));
        // The first reply leaves the locally stored alarm id in place.
        assertEquals(1, Preferences.get("pref_emergency_id", -1, app));

        // the server has the alarm now: the next reply says reset
        new ProcessTimerReceiver().onReceive(app, new Intent());
        // Loops until the second reply has been handled and has cleared the id to 0.
        await(() -> Preferences.get("pref_emergency_id", -1, app) == 0);
    }

    @Test
    public void sendUserDataPostsProfile() throws Exception {
        Preferences.set("pref_customer_id", "1001", app);
        // The arguments map in order onto ekvnr, phone, prename, name, email and birthday, and the
        // birthday long is sent as a JSON number.
        new Api().sendUserData(app, "k", "p", "v", "n", "e", 86400L);
        String device = AppConfig.getInstance(app).getDeviceId();
        await(() -> Backend.user(device) != null);
        // The comparison is on the exact string, so the field order in the stored body is part of
        // what is checked.
        assertEquals("{\"phone\":\"p\",\"name\":\"n\",\"prename\":\"v\",\"email\":\"e\",\"birthday\":86400,\"ekvnr\":\"k\"}",
                Backend.user(device));
    }

    @Test
    public void replyNotJsonChangesNothingAndAbsentConfigKeysKeepPreferences() throws Exception {
        Preferences.set("pref_api_timestamp", "7", app);
        Preferences.set("pref_config_newsuri", "https://old", app);
        Preferences.set("pref_config_phone", "111", app);
        // Inner-class constructors take the outer Api as their first argument, followed here by a
        // context and an empty request body.
        Constructor<?> task = Class.forName(Api.class.getName() + "$PostRequestTask")
                .getDeclaredConstructor(Api.class, Context.class, JSONObject.class);
        task.setAccessible(true);
        Object t = task.newInstance(new Api(), app, new JSONObject());
        Method onPostExecute = task.getDeclaringClass().getDeclaredMethod("onPostExecute", String.class);
        onPostExecute.setAccessible(true);

        // A body that is not JSON must leave the timestamp and the config untouched.
        onPostExecute.invoke(t, "<html>busy</html>");
        assertEquals("7", pref("pref_api_timestamp"));
        assertEquals("https://old", pref("pref_config_newsuri"));

        // A config entry updates only the keys it carries: phone keeps 111, and with no timestamp
        // in this reply the stored 7 stays as well.
        onPostExecute.invoke(t, "{'config':[{'newsuri':'https://new'}]}");
        assertEquals("https://new", pref("pref_config_newsuri"));
        assertEquals("111", pref("pref_config_phone"));
        assertEquals("7", pref("pref_api_timestamp"));
    }

    @Test
    public void newsAndCountryImportReplacesByServerId() throws Exception {
        // org.json accepts single-quoted strings. Saving the same server id twice replaces the row
        // instead of adding one, so a single row with the second title remains.
        new News().saveJsonObject(new JSONObject("{'id':5,'title':'Old'}"));
        new News().saveJsonObject(new JSONObject("{'id':5,'title':'New'}"));
        new News().saveJsonObject(new JSONObject("{'id':5,'title':'Moved','latitude':null}")); // kept as it was
        // An id given as the string '5' and one given as the number 5 count as the same id, so the
        // second save replaces the first.
        new Country().saveJsonObject(new JSONObject("{'id':'5','name':'Old'}"));
        new Country().saveJsonObject(new JSONObject("{'id':5,'name':'New'}"));
        assertEquals(1, News.getAll().size());
        assertEquals("New", News.getAll().get(0).title);
        assertEquals(1, new Country().getAll().size());
        assertEquals("New", new Country().getAll().get(0).name);
    }

    @Test
    public void noteImportReplacesTableAndSkipsIncompleteEntries() throws Exception {
        // Template for a complete note, with both %d filling the id and the headline suffix. An
        // end of 2 comes back as 2000 ms below, so the times are read as seconds.
        String note = "{'id':%d,'categoryId':1,'typeId':1,'headline':'H%d','shortText':'s','text':'t',"
                + "'start':1,'end':2,'lat':1.5,'lng':2.5,'source':'','location':'l','radius':3}";
        NoteDao dao = new NoteDao();
        // Note 1 is gone after the second import, which replaces the whole table.
        dao.importFromJSON(new JSONArray("[" + String.format(note, 1, 1) + "]"));
        JSONObject incomplete = new JSONObject(String.format(note, 3, 3));
        // Note 3 lacks a headline and is skipped, so only note 2 remains.
        incomplete.remove("headline");
        dao.importFromJSON(new JSONArray("[" + String.format(note, 2, 2) + "]").put(incomplete));
        List<Note> notes = dao.findAll();
        assertEquals(1, notes.size());
        assertEquals("H2", notes.get(0).headline);
        assertEquals(2000L, notes.get(0).end.getTime());
    }
}
