/*
 * Drives ArchivActivity and ArchivGalleryActivity through their buttons. A camera result saves a
 * JPEG into a new archive subfolder, the send button uploads a folder to Backend, and the gallery
 * pages through a folder's photos and deletes them after confirmation. Photos are written straight
 * into the folders Helper returns, so the tests check the file system, the visible counters and
 * Backend's recorded upload size together. A successful send finishes the activity and starts
 * ArchivActivity again, which the tests observe through nextStarted.
 */
package mdm.i42.de.notfallapp;

import static mdm.i42.de.notfallapp.TestViews.dialogText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import backend.Backend;

import de.i42.mdm.notfallapp.core.util.Preferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import mdm.i42.de.notfallapp.util.AppConfig;
import mdm.i42.de.notfallapp.util.Helper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;

/** Archive and archive gallery. */
public class ArchivTest extends AppTestBase {

    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * A blank 8 by 8 bitmap is enough for the app to compress and store.
     */
    private static Bitmap photo() {
        return Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void photoIsSavedCountedAndFolderUploaded() {
        // Storage permission is granted up front so that the camera result can be written into the
        // archive folder.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ctx.getString(R.string.manifest_permission_external_storage));
        String device = AppConfig.getInstance(ctx).getDeviceId();
        Preferences.set("pref_customer_id", "1001", ctx);
        Activity activity = Robolectric.buildActivity(ArchivActivity.class).setup().get();
        View button = activity.findViewById(R.id.archiv_button);
        assertFalse(button.isClickable()); // no archive yet: nothing to list

        // Tapping the image starts the capture intent; its result is fed back with the bitmap
        // under the data extra, the way the capture action returns a thumbnail.
        activity.findViewById(R.id.archiv_image).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo()));

        // One capture creates one subfolder holding one non-empty .jpg file, and the counter shows
        // 1.
        File[] folders = Helper.getArchivFolder(ctx).listFiles();
        assertEquals(1, folders.length);
        File[] photos = folders[0].listFiles();
        assertEquals(1, photos.length);
        assertTrue(photos[0].getName().endsWith(".jpg") && photos[0].length() > 0);
        assertEquals("1", ((TextView) activity.findViewById(R.id.archiv_photo_number)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.archiv_photo).getVisibility());

        activity.findViewById(R.id.info_button).performClick();
        assertEquals(ctx.getString(R.string.archive_info_message), dialogText(false));

        // Both the upload and the finish happen after the reply arrives, so the test awaits both
        // of them.
        button.performClick();
        await(() -> Backend.uploadSize(device) != null && activity.isFinishing());
        assertTrue(Backend.uploadSize(device) > 0);
        assertEquals(ArchivActivity.class.getName(), nextStarted());
    }

    /**
     * Writes a real JPEG file for each name, so the activities find files that decode like camera
     * photos.
     */
    private static void savePhotos(File folder, String... names) throws IOException {
        for (String name : names) {
            try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
                photo().compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
    }

    /**
     * Opens the archive on an existing subfolder by name, the way the archive list does.
     */
    private static Activity openFolder(String name) {
        Intent intent = new Intent().putExtra("extra_archiv_folder", name);
        return Robolectric.buildActivity(ArchivActivity.class, intent).setup().get();
    }

    @Test
    public void refusedSendIsReportedAndSentFolderSendsOnlyItsPhotos() throws IOException {
        String device = AppConfig.getInstance(ctx).getDeviceId();
        savePhotos(Helper.getArchivSubfolder(Helper.getArchivFolder(ctx), "100"), "1.jpg");
        Activity activity = openFolder("100");
        View button = activity.findViewById(R.id.archiv_button);
        button.performClick(); // no customer id yet: the server refuses
        // On refusal an error dialog appears, while the button stays visible and the activity
        // stays open, so the user can retry.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(ctx.getString(R.string.archiv_send_error), dialogText(false));
        assertEquals(View.VISIBLE, button.getVisibility());
        assertFalse(activity.isFinishing());

        Preferences.set("pref_customer_id", "1001", ctx);
        button.performClick();
        await(activity::isFinishing);
        // Upload size of the first successful send, compared below with the size of the resend.
        long size = Backend.uploadSize(device);

        Activity again = openFolder("100"); // from the archive list, after the first send
        assertEquals("1", ((TextView) again.findViewById(R.id.archiv_photo_number)).getText().toString());
        again.findViewById(R.id.archiv_button).performClick();
        await(again::isFinishing);
        // An equal upload size shows that the resend carried the folder's single photo and nothing
        // more.
        assertEquals(size, (long) Backend.uploadSize(device));
    }

    /** The delete button on the page the pager lays out in view, the one a user can tap. */
    private static View shownDeleteButton(Activity activity) {
        // Idling for 100 ms lets the pager finish its layout and scrolling, so page positions are
        // final.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ViewPager pager = activity.findViewById(R.id.archivGalleryPager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // The shown page is the laid-out page whose left edge matches the pager's scroll
            // offset; other pages the pager keeps are skipped.
            if (page.getWidth() > 0 && page.getLeft() == pager.getScrollX()) {
                return page.findViewById(R.id.item_archiv_gallery_button);
            }
        }
        throw new AssertionError("no page in view");
    }

    /** Circles the page indicator draws: one per page. */
    private static int circles(View indicator) {
        // Drawing onto a plain Canvas lets the legacy canvas shadow count each circle paint.
        Canvas canvas = new Canvas();
        indicator.draw(canvas);
        return ((ShadowLegacyCanvas) Shadow.extract(canvas)).getCirclePaintHistoryCount();
    }

    @Test
    public void galleryPagesPhotosAndDeletesAfterConfirmation() throws IOException {
        File folder = Helper.getArchivSubfolder(Helper.getArchivFolder(ctx), "100");
        savePhotos(folder, "1.jpg", "2.jpg");
        Intent intent = new Intent(ctx, ArchivGalleryActivity.class).putExtra("extra_archiv_folder", "100");
        Activity activity = Robolectric.buildActivity(ArchivGalleryActivity.class, intent).setup().get();
        View indicator = activity.findViewById(R.id.archivGalleryIndicator);
        // Two photos give two indicator circles.
        assertEquals(2, circles(indicator));

        // Each round deletes the shown photo; left is the number of photos remaining after that
        // deletion, going from 1 down to 0.
        for (int left = 1; left >= 0; left--) {
            shownDeleteButton(activity).performClick();
            assertEquals(ctx.getString(R.string.archiv_file_delete_msg), dialogText(false));
            assertEquals(left + 1, folder.listFiles().length); // nothing deleted before confirming
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Idling lets the deletion and the indicator update posted to the main looper run
            // before the checks.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(left, folder.listFiles().length);
            assertEquals(left, circles(indicator));
        }
        // Deleting the last photo leaves the gallery and starts ArchivActivity.
        assertEquals(ArchivActivity.class.getName(), nextStarted());
    }
}
