/*
 * Static helpers used across the app: private archive folders, a connectivity check, zipping and
 * recursive deletion of files, tab bar backgrounds, raw resource text and HTTP POST requests. The
 * methods keep no state and don't call each other. getArchivFolder yields the root that
 * getArchivSubfolder expects. Failures are mostly swallowed: zipping only prints the stack trace,
 * while the raw resource reader and the POST helper return a fallback string instead of throwing.
 */
package mdm.i42.de.notfallapp.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Button;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import mdm.i42.de.notfallapp.R;

public class Helper {

    /**
     * Takes the folder name from a string resource and asks the context for a private app
     * directory of that name, creating it when absent, so repeated calls return the same
     * directory.
     */
    public static File getArchivFolder(Context context) {
        ContextWrapper cw = new ContextWrapper(context);
        File directory = cw.getDir(context.getResources().getString(R.string.archiv_folder), Context.MODE_PRIVATE);
        if (!directory.exists())
            directory.mkdirs();
        return directory;
    }

    /**
     * Creates the named child of root on first use; later calls with the same name return the
     * existing folder.
     */
    public static File getArchivSubfolder(File root, String name) {
        File subfolder = new File(root, name);
        if(!subfolder.exists())
            subfolder.mkdirs();
        return subfolder;
    }

    /**
     * Returns false when there is no active network (getActiveNetworkInfo yields null), and true
     * while that network is connected or still connecting.
     */
    public static boolean isOnline(Context c) {
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * Writes every file into one archive at zipName, copying each through a 1024-byte buffer.
     * Exceptions are only printed, so the caller gets no signal that the archive is missing or
     * incomplete.
     */
    public static void zipFiles(File[] files, String zipName) {
        try {
            BufferedInputStream origin = null;
            FileOutputStream dest = new FileOutputStream(zipName);
            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
                    dest));
            byte data[] = new byte[1024];

            for (int i = 0; i < files.length; i++) {
                FileInputStream fi = new FileInputStream(files[i].getPath());
                origin = new BufferedInputStream(fi, 1024);

                // The entry name keeps only the part after the last slash, so /a/b/report.txt is
                // stored as report.txt; two inputs with the same file name make putNextEntry
                // throw, which ends the loop in the catch.
                ZipEntry entry = new ZipEntry(files[i].getPath().substring((files[i].getPath().lastIndexOf("/")+1)));
                out.putNextEntry(entry);
                int count;

                while ((count = origin.read(data, 0, 1024)) != -1) {
                    out.write(data, 0, count);
                }
                origin.close();
            }

            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes depth-first, removing children before their parent, because File.delete does not
     * remove a non-empty directory.
     */
    public static void deleteRecursiveFile(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursiveFile(child);

        fileOrDirectory.delete();
    }


    /**
     * Resets all five tabs to their plain backgrounds, then puts selectedImage on the matching
     * tab. Only the archive, check-in, news and call selected drawables are matched, so any other
     * id leaves every tab plain.
     */
    public static void changeTabbar(Activity activity, int selectedImage) {
        Button archiv = activity.findViewById(R.id.tabbar_archiv);
        Button e_learning = activity.findViewById(R.id.tabbar_elearning);
        Button news = activity.findViewById(R.id.tabbar_news);
        Button call = activity.findViewById(R.id.tabbar_call);
        Button checkin = activity.findViewById(R.id.tabbar_checkin);
        Drawable archivImg = activity.getResources().getDrawable(R.drawable.tabbar_archiv);
        Drawable checkinImg = activity.getResources().getDrawable(R.drawable.tabbar_checkin);
        Drawable elearningImg = activity.getResources().getDrawable(R.drawable.tabbar_elearning);
        Drawable newsImg = activity.getResources().getDrawable(R.drawable.tabbar_news);
        Drawable callImg = activity.getResources().getDrawable(R.drawable.tabbar_call);
        archiv.setBackground(archivImg);
        checkin.setBackground(checkinImg);
        e_learning.setBackground(elearningImg);
        news.setBackground(newsImg);
        call.setBackground(callImg);
        switch(selectedImage) {
            case R.drawable.tabbar_archiv_selected:
                archiv.setBackground(activity.getResources().getDrawable(selectedImage));
                break;
            case R.drawable.tabbar_checkin_selected:
                checkin.setBackground(activity.getResources().getDrawable(selectedImage));
                break;
            case R.drawable.tabbar_news_selected:
                news.setBackground(activity.getResources().getDrawable(selectedImage));
                break;
            case R.drawable.tabbar_call_selected:
                call.setBackground(activity.getResources().getDrawable(selectedImage));
                break;
        }
    }



    /*
        Get string from a raw resource
     */
    public static String getStringFromRawRes(int id, Context applicationContext) {
        // Reads as many bytes as available() reports in a single read and decodes them with the
        // platform charset; any exception returns the terms_of_use_error_header text instead.
        try {
            InputStream raw = applicationContext.getResources().openRawResource(id);
            byte[] bytes = new byte[raw.available()];
            raw.read(bytes);

            return new String(bytes);
        }catch(Exception e) {
            return String.valueOf(applicationContext.getText(R.string.terms_of_use_error_header));
        }

    }

    /**
     * Sends stringParameters unchanged as the POST body, with each map entry added as a request
     * header, and returns the response with a newline after every line, the last included.
     */
    public static String postStringFromURL(String urlString, String stringParameters, Map<String, String>  headerParameters) throws UnsupportedEncodingException {
        BufferedReader in = null;
        try {
            URL url = new URL(urlString);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            urlConnection.setUseCaches(false);
            urlConnection.setRequestMethod("POST");

            for (Map.Entry<String, String> entry : headerParameters.entrySet())
                urlConnection.addRequestProperty(entry.getKey(), entry.getValue());

            OutputStream wr = urlConnection.getOutputStream();
            OutputStreamWriter ow = new OutputStreamWriter(wr);
            ow.write(stringParameters);
            ow.flush();

            in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null)
                sb.append(line + "\n");

            return sb.toString();
        } catch (Exception e) {
            Log.e("MDM", "postStringFromURL Exception: " + e);
            return "";
        } finally {
            try {
                in.close();
            } catch (Exception e) {
                Log.e("MDM", "postStringFromURL finally Exception: " + e);
            }
        }
    }
}
