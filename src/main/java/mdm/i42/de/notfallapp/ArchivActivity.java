/*
 * Lets the user photograph documents with the camera into one subfolder of the archive folder,
 * shows the photo count and latest photo, and uploads that subfolder as a zip. onCreate wires the
 * click handlers and either takes the subfolder name from the intent or makes a new one from the
 * current time. A camera result saves the picture and switches the main button to send mode
 * through showLeftSide. onResume reloads the latest photo and sets archivSubFiles, which
 * sendButtonClick needs. sendFile posts the zip with customer and device headers read from shared
 * preferences, and on success reopens this screen.
 */
package mdm.i42.de.notfallapp;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;
import com.koushikdutta.ion.Response;

import de.i42.mdm.notfallapp.core.util.DialogHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import mdm.i42.de.notfallapp.util.Helper;

public class ArchivActivity extends Activity {

    /**
     * Request code passed with the camera intent; onActivityResult treats only results carrying
     * this code as captured photos.
     */
    private int REQUEST_CAMERA = 0;

    private ImageView archivPhoto;
    private TextView archivPhotoNumber;
    private Button headerBack, archivButton, infoButton;
    /**
     * Empty means a new session. onCreate replaces an empty value with the current time in
     * milliseconds, so after onCreate it is never empty.
     */
    private String archivSubfolder = "";
    /**
     * archivSubFiles is set only in onResume, from archivFolder and the subfolder name.
     * sendButtonClick reads it.
     */
    private File archivFolder = null, archivSubFiles = null;
    private ProgressBar progressBar;
    private Context mContext;
    private String permissionExternalStorage = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_archiv);

        mContext = this;
        // The storage permission name is read from a string resource and is used both for the
        // check and for the request.
        permissionExternalStorage = getResources().getString(R.string.manifest_permission_external_storage);
        infoButton = findViewById(R.id.info_button);
        archivPhoto = findViewById(R.id.archiv_photo);
        archivPhotoNumber = findViewById(R.id.archiv_photo_number);
        headerBack = findViewById(R.id.header_back);
        progressBar = findViewById(R.id.archiv_progressbar);
        archivFolder = Helper.getArchivFolder(this);

        Bundle b = getIntent().getExtras();
        if (b != null) {
            if (b.containsKey("extra_archiv_folder")) {
                archivSubfolder = b.getString("extra_archiv_folder", "");
            }
        }

        ImageView archivPhotoButton = findViewById(R.id.archiv_image);
        archivPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without the permission, it is requested with code 10 and the tap ends. This
                // class has no permission-result handler, so the camera opens only on a later tap.
                if (ActivityCompat.checkSelfPermission(ArchivActivity.this, permissionExternalStorage) != PackageManager.PERMISSION_GRANTED) {

                    ActivityCompat.requestPermissions(ArchivActivity.this, new String[]{permissionExternalStorage}, 10);

                    return;
                }

                try {

                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // No output file is passed, so the result carries only a small bitmap in the
                    // "data" extra, which onCaptureImageResult reads.
                    startActivityForResult(takePictureIntent, REQUEST_CAMERA);

                } catch (ActivityNotFoundException anfe) {
                    Toast toast = Toast
                            .makeText(ArchivActivity.this.getApplicationContext(), "yourActivity is not founded", Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        });

        archivButton = findViewById(R.id.archiv_button);
        archivButton.setVisibility(View.VISIBLE);

        /* Layout */
        archivButtonLayout(true);

        // The listener is attached only when the archive folder has at least one entry; otherwise
        // the button is greyed and gets no listener here. A tap opens the archive list while the
        // label is the archive text, and uploads once showLeftSide has changed the label to the
        // send text.
        if (archivFolder.listFiles().length > 0) {
            archivButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (archivButton.getText().equals(getResources().getString(R.string.archiv))) {
                        Intent i = new Intent(ArchivActivity.this, ListActivity.class);
                        i.putExtra("extra_list_class", getResources().getString(R.string.archiv));
                        startActivity(i);

                    } else {
                        sendButtonClick();
                    }
                }
            });
        } else {
            archivButtonLayout(false);
        }

        archivPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gallery gets the subfolder name that is current at click time, which
                // includes a name generated further down.
                Intent i = new Intent(ArchivActivity.this, ArchivGalleryActivity.class);
                i.putExtra("extra_archiv_folder", archivSubfolder);
                startActivity(i);
            }
        });

        // This runs after the listeners are created; they read the field when clicked, so they see
        // the generated name. A folder passed in from outside instead marks the back button with
        // tag 1, as ArchivGalleryActivity does.
        if (archivSubfolder.equals("")) {
            archivSubfolder = String.valueOf(System.currentTimeMillis());

        } else {
            headerBack.setTag(1);
        }

    } // onCreate()

    @Override
    protected void onResume() {
        super.onResume();

        Helper.changeTabbar(this, R.drawable.tabbar_archiv_selected);

        // The cleanup runs only when the archive holds exactly one entry: if that entry is an
        // empty folder, it is deleted. The count is then read again below, so the button greys out
        // when nothing is left.
        if(archivFolder.listFiles().length == 1){
            for (final File fileEntry : archivFolder.listFiles()) {

                if(fileEntry.listFiles().length == 0){
                    fileEntry.delete();
                }
            }
        }

        if (archivFolder.listFiles().length > 0) {
            archivButtonLayout(true);

        } else {
            archivButtonLayout(false);
        }


        // onCreate has already filled the name, so this branch runs on every resume and sets
        // archivSubFiles.
        if (!archivSubfolder.equals("")) {
            archivSubFiles = Helper.getArchivSubfolder(archivFolder, archivSubfolder);

            File[] files = archivSubFiles.listFiles();
            if (files.length > 0) {

                FileInputStream fis = null;
                try {
                    // The last entry returned by listFiles is the one decoded for the preview. A
                    // failed open only prints the error and leaves fis null.
                    fis = new FileInputStream(files[files.length - 1]);

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                Bitmap bm = BitmapFactory.decodeStream(fis);
                try {
                    if (fis != null) fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // The count shown is the number of entries in the subfolder, e.g. 3 saved photos
                // show "3".
                showLeftSide(String.valueOf(archivSubFiles.listFiles().length), bm);
            }
        }

    } // onResume()


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled camera returns a result other than RESULT_OK, so nothing is saved.
        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == REQUEST_CAMERA) {

                onCaptureImageResult(data);
            }
        }

    } // onActivityResult()


    private void onCaptureImageResult(Intent data) {

        // The thumbnail bitmap from the extra is compressed to JPEG at quality 100 in memory
        // before anything is written.
        Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

        File file = Helper.getArchivSubfolder(archivFolder, archivSubfolder);

        // Files are named by the current time in milliseconds, e.g. 1234.jpg. Two saves in the
        // same millisecond would use the same name.
        File destination = new File(file, System.currentTimeMillis() + ".jpg");

        FileOutputStream fo;
        try {
            // Write errors are only printed. The preview still shows the thumbnail, but the count
            // comes from listing the folder, so it reflects what is on disk.
            destination.createNewFile();
            fo = new FileOutputStream(destination);
            fo.write(bytes.toByteArray());
            fo.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        showLeftSide(String.valueOf(file.listFiles().length), thumbnail);
    }


    /**
     * Besides showing the count and photo, this sets the send label and replaces any earlier
     * listener. From then on a tap always uploads, and the label test in onCreate's listener no
     * longer matches the archive text.
     */
    private void showLeftSide(String number, Bitmap photo) {

        /* Images */
        archivPhotoNumber.setVisibility(View.VISIBLE);
        archivPhotoNumber.setText(number);
        archivPhoto.setVisibility(View.VISIBLE);
        archivPhoto.setImageBitmap(photo);

        /* Button */
        archivButton.setText(getResources().getString(R.string.archiv_send));
        archivButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendButtonClick();
            }
        });

    } // showLeftSide()


    private void sendButtonClick() {

        // Both buttons stay hidden while the upload runs; only the failure branch in sendFile
        // shows them again.
        archivButton.setVisibility(View.GONE);
        infoButton.setVisibility(View.GONE);

        // Relies on archivSubFiles having been set in onResume. The zip is written to the cache
        // folder, outside the folder it packs, and is named after it, e.g. folder 1234 gives
        // 1234.zip, so a folder sent again holds only its photos.
        File file = new File(getCacheDir(), archivSubFiles.getName() + ".zip");
        Helper.zipFiles(archivSubFiles.listFiles(), file.getAbsolutePath());

        sendFile(file);

    } // sendButtonClick()

    private void sendFile(File file) {
        progressBar.setVisibility(View.VISIBLE);

        // Ids come from the "MDM" preferences. A missing id becomes an empty string, and the
        // header is still sent.
        SharedPreferences pref = mContext.getSharedPreferences("MDM", Context.MODE_PRIVATE);

        final String header_customer = mContext.getResources().getString(R.string.request_header_customer);
        final String header_device = mContext.getResources().getString(R.string.request_header_device);

        String customer_id = pref.getString("pref_customer_id", "");
        String device_id = pref.getString("pref_device_id", "");

        // The zip goes out as a multipart POST under the field "archive". withResponse gives
        // access to the HTTP status, which the callback compares with 200.
        Ion.with(mContext)
                .load("POST", "https://webapp.example:3000/api/upload")
                .setHeader(header_customer, customer_id)
                .setHeader(header_device, device_id)
                .uploadProgressBar(progressBar)
                .progressHandler(new ProgressCallback() {
                    @Override
                    public void onProgress(long downloaded, long total) {

                        // Each progress report resets the bar's maximum and position from the byte
                        // counts, cast to int.
                        progressBar.setMax((int) total);
                        progressBar.setProgress((int) downloaded);
                    }
                })
                .setMultipartFile("archive", "application/zip", file)
                .asString()
                .withResponse()
                .setCallback(new FutureCallback<Response<String>>() {
                    @Override
                    public void onCompleted(Exception e, Response<String> result) {

                        // A failed or refused upload is reported and the buttons come back, so the
                        // folder can be sent again.
                        if (e != null || result.getHeaders().code() != 200) {
                            progressBar.setVisibility(View.GONE);
                            archivButton.setVisibility(View.VISIBLE);
                            infoButton.setVisibility(View.VISIBLE);
                            DialogHelper.showAlertWithTitleAndMessage(getString(R.string.error_header), getString(R.string.archiv_send_error), ArchivActivity.this);
                            return;
                        }
                        // Restarting without extras gives the new screen a fresh timestamp
                        // subfolder.
                        finish();
                        Intent i = new Intent(mContext, ArchivActivity.class);
                        startActivity(i);
                    }
                });
    }


    /**
     * Only the look and clickability change: true gives full opacity and normal text, false gives
     * half alpha and grey text. The click listener is left as it is.
     */
    private void archivButtonLayout(boolean status) {

        if (status) {

            archivButton.setClickable(true);
            archivButton.setTextColor(getResources().getColor(R.color.colorButtonText));
            archivButton.setAlpha(1f);
            archivButton.setBackground(getResources().getDrawable(R.drawable.button_corner));

        } else {
            archivButton.setClickable(false);
            archivButton.setTextColor(getResources().getColor(R.color.colorGray));
            archivButton.setAlpha(0.5f);
            archivButton.setBackground(getResources().getDrawable(R.drawable.button_corner_white));
        }
    }

    /**
     * Shows the archive info text in an alert without a title.
     */
    public void onPersonalSafeInfoButtonClick(View view) {
        DialogHelper.showAlertWithTitleAndMessage("", getString(R.string.archive_info_message), this);
    }

} // class ArchivActivity
