/*
 * Drives the photo screen through a camera round trip with no camera. The test takes the capture
 * intent the screen starts, hands back a result itself, then reads the photos table directly. A
 * stub media provider is registered first so results can be delivered. One test covers two photos,
 * the second answered after recreation; the other covers a cancelled capture.
 */
package com.dorvevan.serpentdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.GridView;

import com.dorvevan.serpentdriver.database.DatabaseHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class PhotoActivityTest extends ApiTest {

    /**
     * The device's media provider, which Android asks to scan the camera's output file when the
     * app targets an SDK under 30: it hands back the file's own Uri, so the intent keeps it.
     */
    public static class MediaProvider extends ContentProvider {
        /**
         * Answers with the file Uri of the path it is given, so the output Uri comes back
         * unchanged.
         */
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
        @Override public boolean onCreate() { return true; }
        /**
         * The other provider methods go unused here and return empty values.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private ActivityController<PhotoActivity> openFromLauncher() {
        // Registered before the screen starts, so it is in place when a result comes back.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        // The screen opens with exactly the intent that the launcher's photo button starts.
        Intent intent = fromLauncher(R.id.btn_photo, "", false);
        return Robolectric.buildActivity(PhotoActivity.class, intent).setup();
    }

    /** Presses the take-photo button and gives back the camera intent that it started. */
    private Intent takePhoto(PhotoActivity photo) {
        photo.findViewById(R.id.btn_take_photo).performClick();
        // The screen starts the camera for a result; the returned intent is later handed back as
        // the camera's answer.
        return shadowOf(photo).getNextStartedActivityForResult().intent;
    }

    private Cursor photos(PhotoActivity photo) {
        // A separate helper on the same database file sees the rows the screen wrote.
        return new DatabaseHelper(photo).getReadableDatabase()
                .rawQuery("SELECT name, status_upload, pic_mode FROM photos ORDER BY _id", null);
    }

    @Test
    public void eachPhotoTakenAddsARowToTheGalleryEvenIfTheScreenIsRecreatedMeanwhile() {
        ActivityController<PhotoActivity> screen = openFromLauncher();
        PhotoActivity photo = screen.get();
        Intent camera = takePhoto(photo);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        String path = ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
        // The output file goes under DCIM/Vitamins, named IMG_ plus eight digits, an underscore
        // and six digits.
        assertTrue(path, path.matches(".*/DCIM/Vitamins/IMG_\\d{8}_\\d{6}\\.jpg"));

        shadowOf(photo).receiveResult(camera, Activity.RESULT_OK, null);
        // On success, the screen toasts the saved file's full path.
        assertEquals(path, ShadowToast.getTextOfLatestToast());
        camera = takePhoto(photo);
        // The second capture is answered on the recreated instance, which must still know the
        // pending output file; the gallery then counts both photos.
        photo = screen.recreate().get();
        shadowOf(photo).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(2, ((GridView) photo.findViewById(R.id.grid_photo)).getCount());

        Cursor rows = photos(photo);
        assertEquals(2, rows.getCount());
        rows.moveToFirst();
        // The row stores only the file name, with status_upload N and pic_mode A.
        assertEquals(path.substring(path.lastIndexOf('/') + 1), rows.getString(0));
        assertEquals("N", rows.getString(1));
        assertEquals("A", rows.getString(2));

        photo.findViewById(R.id.btn_back_gallery).performClick();
        assertTrue(photo.isFinishing());
    }

    @Test
    public void aCancelledCaptureAddsNoRow() {
        PhotoActivity photo = openFromLauncher().get();
        // A cancelled result shows the cancel toast and writes no row.
        shadowOf(photo).receiveResult(takePhoto(photo), Activity.RESULT_CANCELED, null);
        assertEquals("User Cancelled ยกเลิก", ShadowToast.getTextOfLatestToast());
        assertEquals(0, photos(photo).getCount());
    }
}
