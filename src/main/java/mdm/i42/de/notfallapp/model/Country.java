package mdm.i42.de.notfallapp.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ActiveAndroid table of countries. Each row also gets a local id from Model; server_id is the key
 * used to find a country again after the next import.
 */
@Table(name = "Country")
public class Country extends Model {

    // constants for column names in database
    // this names are needed, if column names in database are not the
    // same as the attributes of this class
    // we need this to get corresponding values out of the database via selectStatements
    public static final String COL_NAME_DATASET_DELETED = 		"dataset_deleted";
    /**
     * Used as raw SQL text in the where clauses below, so it must stay equal to the column name in
     * the annotation.
     */
    public static final String COL_NAME_SERVER_ID = 			"server_id";
    public static final String COL_NAME_CLIMATE = 				"climate";
    public static final String COL_NAME_CONTACT = 				"contact";
    public static final String COL_NAME_CURRENCY = 				"currency";
    public static final String COL_NAME_FLIGHT_TIME = 			"flight_time";
    public static final String COL_NAME_GENERAL = 				"general";
    public static final String COL_NAME_HYGIENE = 				"hygiene";
    public static final String COL_NAME_IMAGES = 				"images";
    public static final String COL_NAME_LANGUAGE = 				"language";
    public static final String COL_NAME_LINKS = 				"links";
    public static final String COL_NAME_NAME = 					"name";
    public static final String COL_NAME_PHONE_PREFIX = 			"phone_prefix";
    public static final String COL_NAME_REGION = 				"region";
    public static final String COL_NAME_REPORT = 				"report";
    public static final String COL_NAME_SECURITY = 				"security";
    public static final String COL_NAME_TIME_ZONE = 			"time_zone";

    // members of the country
    @Column(name = COL_NAME_DATASET_DELETED)
    public Integer dataset_deleted;
    /**
     * Only one row per server_id is meant to exist, because saveJsonObject deletes the old row
     * before it saves a new one.
     */
    @Column(name = COL_NAME_SERVER_ID)
    public Integer server_id;
    @Column(name = COL_NAME_CLIMATE)
    public String climate;
    @Column(name = COL_NAME_CONTACT)
    public String contact;
    @Column(name = COL_NAME_CURRENCY)
    public String currency;
    @Column(name = COL_NAME_FLIGHT_TIME)
    public String flight_time;
    @Column(name = COL_NAME_GENERAL)
    public String general;
    @Column(name = COL_NAME_HYGIENE)
    public String hygiene;
    @Column(name = COL_NAME_IMAGES)
    public String images;
    @Column(name = COL_NAME_LANGUAGE)
    public String language;
    @Column(name = COL_NAME_LINKS)
    public String links;
    @Column(name = COL_NAME_NAME)
    public String name;
    @Column(name = COL_NAME_PHONE_PREFIX)
    public String phone_prefix;
    @Column(name = COL_NAME_REGION)
    public String region;
    @Column(name = COL_NAME_REPORT)
    public String report;
    @Column(name = COL_NAME_SECURITY)
    public String security;
    @Column(name = COL_NAME_TIME_ZONE)
    public String time_zone;

    /**
     * Gets all country objects form database
     *
     * @return countryList  (List of country)
     */
    public List<Country> getAll() {
        // Ignores this instance and applies no filter, so rows are returned whatever their
        // dataset_deleted value is.
        return new Select().from(Country.class).execute();
    }


    /**
     * Saves the json object from api request in database
     */
    public void saveJsonObject(JSONObject jsonObject) {

        // this object is needed to save the data in database in later steps
        Country serverCountry;

        // get server_id out of json
        Integer serverId = null;
        // The id is read first because it is needed to find and delete the old row before the new
        // one is built. If "id" is missing, the JSONException is caught and serverId stays null.
        try {
            // toString accepts the id as a JSON number or as a string. "12" gives 12, but "12.0"
            // or "abc" throws a NumberFormatException that is not caught here.
            serverId = Integer.parseInt(jsonObject.get("id").toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // get country, which has just fetched from the server out of the database
        // to prove, if this country already exists
        serverCountry = this.getCountryByServerID(serverId);

        // if this dataset exists already in database, it must had be deleted
        if (serverCountry != null) {
            // delete old dataset
            this.deleteCountry(serverCountry);
        }

        // create a new dataset in database with the new data
        serverCountry = new Country();

        // set the id of the server to the Local id to be able to search for it later
        serverCountry.server_id = serverId;

        // for each attribute, check the api response has this attribute. If true, save the attribute
        // in the dataset
        if (jsonObject.has("climate")) {
            // Each key is copied only when present. The old row is already gone, so a key missing
            // from the response leaves that field null; no earlier value is kept.
            try {
                // A JSON null passes has() and arrives as the text "null". A nested object or
                // array arrives as its JSON text, with its quotes then stripped.
                serverCountry.climate = this.escapeString(jsonObject.get("climate").toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (jsonObject.has("contact")) {
            try {
                serverCountry.contact = this.escapeString(jsonObject.get("contact").toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        if (jsonObject.has("currency")) {
            try {
                serverCountry.currency = this.escapeString(jsonObject.get("currency").toString());
            } catch (JSONException e) {
                e.printStackTrace();

            }
        }
        if (jsonObject.has("flight_time")) {
            try {
                serverCountry.flight_time = this.escapeString(jsonObject.get("flight_time").toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (jsonObject.has("language")) {
            try {
                serverCountry.language = this.escapeString(jsonObject.get("language").toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (jsonObject.has("hygiene")) {
            try {
                serverCountry.hygiene = this.escapeString(jsonObject.get("hygiene").toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (jsonObject.has("images")) {
            try {
                // An array such as ["a.jpg","b.jpg"] is stored as [a.jpg,b.jpg] after the quotes
                // are removed.
                serverCountry.images = this.escapeString(jsonObject.get("images").toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (jsonObject.has("links")) {
            try {
                serverCountry.links = this.escapeString(jsonObject.get("links").toString());
            } catch (JSONException e) {
                e.printStackTrace();

            }
        }
        if (jsonObject.has("name")) {
            try {
                serverCountry.name = this.escapeString(jsonObject.get("name").toString());
            } catch (JSONException e) {
                e.printStackTrace();

            }
        }
        if (jsonObject.has("phone_prefix")) {
            try {
                serverCountry.phone_prefix = this.escapeString(jsonObject.get("phone_prefix").toString());
            } catch (JSONException e) {
                e.printStackTrace();

            }
        }
        if (jsonObject.has("region")) {
            try {
                serverCountry.region = this.escapeString(jsonObject.get("region").toString());
            } catch (JSONException e) {
                e.printStackTrace();

            }
        }
        if (jsonObject.has("report")) {
            try {
                serverCountry.report = this.escapeString(jsonObject.get("report").toString());
            } catch (JSONException e) {
                e.printStackTrace();

            }
        }
        if (jsonObject.has("security")) {
            try {
                serverCountry.security = this.escapeString(jsonObject.get("security").toString());
            } catch (JSONException e) {
                e.printStackTrace();

            }
        }
        if (jsonObject.has("time_zone")) {
            try {
                serverCountry.time_zone = this.escapeString(jsonObject.get("time_zone").toString());
            } catch (JSONException e) {
                e.printStackTrace();

            }
        }

        // commit this new dataset
        serverCountry.save();
    }


    /**
     * Gets the country, which correspond to given server ID out of the database
     *
     * @param server_id
     * @return the country, which correspond to given server ID
     */
    public static Country getCountryByServerID(Integer server_id) {

        // The value is bound to "?" rather than joined into the SQL. executeSingle yields a single
        // row, or null when nothing matches.
        return new Select()
                .from(Country.class)
                .where(COL_NAME_SERVER_ID + " = ?", server_id)
                .executeSingle();
    }


    /**
     * Deletes given country in database
     *
     * @param country  (the country, which shall be deleted)
     */
    public void deleteCountry(Country country) {
        // Model.delete removes the row by its local id, not by server_id.
        country.delete();
    }

    /**
     * Deletes one country in database, which correspond to given server ID
     *
     * @param server_id
     */
    public void deleteCountryByServerID(Integer server_id) {
        // Uses the same bound server_id condition as getCountryByServerID.
        new Delete().from(Country.class).where(Country.COL_NAME_SERVER_ID + " = ?", server_id).executeSingle();
    }

    /*
    * This method should be used for all database strings, to remove double quotes
    */
    private String escapeString(String input) {
        // Removes every double quote, not only the outer pair: Say "hi" becomes Say hi. Single
        // quotes and other characters are kept.
        input = input.replace("\"", "");
        return input;
    }
}
