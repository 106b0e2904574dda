package mdm.i42.de.notfallapp.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ActiveAndroid table of news items, matched to server data by server_id in the same way as
 * Country.
 */
@Table(name = "News")
public class News extends Model {

    // constants for column names in database
    // this names are needed, if column names in database are not the
    // same as the attributes of this class
    // we need this to get corresponding values out of the database via selectStatements
    public static final String COL_NAME_DATASET_DELETED = "dataset_deleted";
    public static final String COL_NAME_SERVER_ID = "server_id";
    public static final String COL_NAME_COLOR = "color";
    public static final String COL_NAME_INFO = "info";
    public static final String COL_NAME_LATITUDE = "latitude";
    public static final String COL_NAME_LONGITUDE = "longitude";
    public static final String COL_NAME_RADIUS = "radius";
    public static final String COL_NAME_IMAGE = "image";
    public static final String COL_NAME_TEXT = "text";
    public static final String COL_NAME_TITLE = "title";

    // all local attributes of the news
    @Column(name = COL_NAME_DATASET_DELETED)
    public Integer dataset_deleted;
    @Column(name = COL_NAME_SERVER_ID)
    public Integer server_id;
    @Column(name = COL_NAME_COLOR)
    public String color;
    @Column(name = COL_NAME_INFO)
    public String info;
    /**
     * Null latitude or longitude means the item has no position; getNewsWithLatLon relies on this.
     */
    @Column(name = COL_NAME_LATITUDE)
    public Float latitude;
    @Column(name = COL_NAME_LONGITUDE)
    public Float longitude;
    /**
     * Stored as a whole number. A value with a fractional part fails to parse in saveJsonObject,
     * which then keeps the older row.
     */
    @Column(name = COL_NAME_RADIUS)
    public Integer radius;
    @Column(name = COL_NAME_IMAGE)
    public String image;
    @Column(name = COL_NAME_TEXT)
    public String text;
    @Column(name = COL_NAME_TITLE)
    public String title;

    /**
     * Gets all news objects from database
     *
     * @return newsList  (List of news)
     */
    public static List<News> getAll() {
        List<News> newsList = new Select().from(News.class).execute();

        return newsList;
    }


    /**
     * Saves the json object from api request in database
     */
    public void saveJsonObject(JSONObject jsonObject) {

        // this object is needed to save the data in database in later steps
        News serverNews;

        // get server_id out of json
        Integer serverId = null;
        try {
            // A missing "id" leaves serverId null. A non-numeric id throws a NumberFormatException
            // that this catch does not handle.
            serverId = Integer.parseInt(jsonObject.get("id").toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // get the News, which has just fetched from the server out of the database
        // to prove, if this News already exists
        News oldNews = this.getNewsByServerID(serverId);

        // create a new dataset in database with the new data
        serverNews = new News();

        // set the id of the server to the Local id to be able to search for it later
        serverNews.server_id = serverId;

        // for each attribute, check the api response has this attribute. If true, save the attribute
        // in the dataset
        if (jsonObject.has("info")) {
            // Fields absent from the response stay null, because a fresh News replaces the deleted
            // row.
            try {
                serverNews.info = this.escapeString(jsonObject.get("info").toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (jsonObject.has("text")) {
            try {
                serverNews.text = this.escapeString(jsonObject.get("text").toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (jsonObject.has("image")) {
            try {
                serverNews.image = this.escapeString(jsonObject.get("image").toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (jsonObject.has("title")) {
            try {
                serverNews.title = this.escapeString(jsonObject.get("title").toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (jsonObject.has("color")) {
            try {
                serverNews.color = this.escapeString(jsonObject.get("color").toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (jsonObject.has("latitude")) {
            try {
                // "48.1372" parses to 48.1372f. A non-numeric value, including a JSON null read as
                // "null", ends the import of this entry, so an older row stays as it was.
                serverNews.latitude = Float.parseFloat(this.escapeString(jsonObject.get("latitude").toString()));
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
                return;
            }
        }
        if (jsonObject.has("longitude")) {
            try {
                serverNews.longitude = Float.parseFloat(this.escapeString(jsonObject.get("longitude").toString()));
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
                return;
            }
        }
        if (jsonObject.has("radius")) {
            try {
                // "500" gives 500, but "500.5" throws a NumberFormatException, which ends the
                // import of this entry before save.
                serverNews.radius = Integer.parseInt(this.escapeString(jsonObject.get("radius").toString()));
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
                return;
            }
        }

        // if this dataset exists already in database, it must had be deleted, only once the new
        // one is complete
        if (oldNews != null) {
            // delete old dataset
            this.deleteNews(oldNews);
        }

        // commit this new dataset
        serverNews.save();
    }


    /**
     * Gets the news, which correspond to given server ID out of the database
     *
     * @param server_id
     * @return the news, which correspond to given server ID
     */
    public static News getNewsByServerID(Integer server_id) {

        // The value is bound to "?". executeSingle yields a single matching row, or null.
        return new Select()
                .from(News.class)
                .where(COL_NAME_SERVER_ID + " = ?", server_id)
                .executeSingle();
    }


    /**
     * Deletes given news in database
     *
     * @param news  (the news, which shall be deleted)
     */
    public void deleteNews(News news) {
        news.delete();
    }

    /**
     * Deletes one news in database, which correspond to given server ID
     *
     * @param server_id
     */
    public void deleteNewsByServerID(Integer server_id) {
        // Uses the same bound server_id condition as getNewsByServerID.
        new Delete().from(News.class).where(News.COL_NAME_SERVER_ID + " = ?", server_id).executeSingle();
    }



    /**
     * Gets the amount of news
     *
     * newsType = 0 : all News will be counted
     * newsType = 1 : only News will be counted, which have valid Latitude and Longitude
     *
     * @return int  (count of news)
     */
    public int countNews(int newsType) {
        // Every branch below overwrites this value, so -1 is never returned.
        int count = -1;

        List<News> allNews = null;

        // Any type other than 0 or 1 is counted the same way as 0.
        switch(newsType) {
            case 0: // all News
                allNews = getAll();

                // set count variable to amount of all news
                count = allNews.size();
                break;
            // Counts only rows whose latitude and longitude are both non-null.
            case 1: // News with GPS coordinates
                // get all News from local db with longitude and latitude from local db
                allNews = getNewsWithLatLon();

                // set count variable to amount of all news with lat and lon
                count = allNews.size();
                break;
            default: // all News
                allNews = getAll();

                // set count variable to amount of all news
                count = allNews.size();
                break;
        }

        return count;
    }

    /**
     * Gets all News, which have longitude and latitude
     *
     * @return allNewsWithLatLang
     */
    public List<News> getNewsWithLatLon() {
        // get db query

        List<News> allNewsWithLonLat = new Select()
                .from(News.class)
                .where(COL_NAME_LATITUDE + " IS NOT NULL")
                .and(COL_NAME_LONGITUDE + " IS NOT NULL")
                .execute();

        // Only NULL is excluded, so an item stored at 0.0 and 0.0 still counts as having a
        // position.
        return allNewsWithLonLat;
    }


    /*
    * This method should be used for all database strings, to remove double quotes
    */
    private String escapeString(String input) {
        // Strips every double quote in the string; nothing else is changed.
        input = input.replace("\"", "");
        return input;
    }
}
