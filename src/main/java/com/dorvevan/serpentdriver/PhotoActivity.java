/*
 * Lets the user take a photo with the device camera, save it under a timestamped name in a public
 * DCIM subfolder, record its file name in the local photos table, and show the photos rows in a
 * grid. A button click runs openCamera, which builds the target file URI through
 * getOutputMediaFileUri and getOutputMediaFile and launches the capture intent. onActivityResult
 * then strips the file scheme from that same URI, inserts a row holding the bare file name and
 * refreshes the grid through showGallery. The target URI is carried across recreation by
 * onSaveInstanceState and restored in onCreate, and one writable database handle opened in
 * onCreate serves both the insert and the gallery queries.
 */
package com.dorvevan.serpentdriver;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.dorvevan.serpentdriver.adapter.AdapterPhoto;
import com.dorvevan.serpentdriver.database.DatabaseHelper;
import com.dorvevan.serpentdriver.main.Func;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PhotoActivity extends AppCompatActivity {

    private static final  String TAG = "PhotoActivity";

    //Camera
    static int TAKE_PHOTO_REQUEST_CODE = 1;
    /**
     * The only type getOutputMediaFile handles; for any other value it returns null.
     */
    static final int MEDIA_TYPE_IMAGE = 101;

    /**
     * Target of the current capture, written before the camera launches and read back in
     * onActivityResult, so it has to survive activity recreation through the saved state.
     */
    Uri outputFileUri;

    private SQLiteDatabase db;
    private AdapterPhoto adapterGallery;
    private Cursor cursor;
    private DatabaseHelper dbHelper;
    private Button takePhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);

        // Restores the capture target when the activity is recreated while the camera app runs, so
        // onActivityResult still knows where the photo went.
        if (savedInstanceState != null) {
            outputFileUri = savedInstanceState.getParcelable("outputFileUri");
        }

        dbHelper = new DatabaseHelper(this);
        // Opened once here and reused for the insert in onActivityResult and for the queries in
        // showGallery.
        db = dbHelper.getWritableDatabase();

        takePhoto = (Button) findViewById(R.id.btn_take_photo);
        takePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCamera();
            }
        });
    }

    /**
     * The target URI is kept in a field, and in the saved state, before launching, because
     * onActivityResult reads the saved path from outputFileUri rather than from the returned Intent.
     */
    private void openCamera() {

        //Define the file-name to save photo taken by Camera activity
        outputFileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
        //Create the capture image intent
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        //Put the output file name
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
        //Start the image capture intent to take photo
        startActivityForResult(cameraIntent, TAKE_PHOTO_REQUEST_CODE);

    }

    /**
     * Reads the drivers rows whose code is '1', then binds the grid to a cursor over the photos
     * rows, closing the cursors that were read before.
     */
    private void showGallery() {

        String sql = "SELECT * from drivers where code = '1';";

        Cursor cursor = db.rawQuery(sql,null);

        while(cursor.moveToNext()) {
            String user_pin = Func.getCursor(cursor, "pin");
            String user_code = Func.getCursor(cursor, "user_code");
            String user_name = Func.getCursor(cursor, "user_name");
        }
        cursor.close();
        // This cursor is not closed here; it is handed to the adapter below and closed only when a
        // later refresh replaces that adapter.
        cursor = db.rawQuery("SELECT * from photos;", null);

        GridView gView = (GridView) findViewById(R.id.grid_photo);
        // Closes the previous adapter's cursor before replacing it, so each refresh leaves just
        // one photos cursor open.
        if (adapterGallery != null) {
            adapterGallery.getCursor().close();
        }
        adapterGallery = new AdapterPhoto(this, cursor, 0);
        gView.setAdapter(adapterGallery);

        gView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, final long id)
            {


            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key that onCreate reads back.
        outState.putParcelable("outputFileUri", outputFileUri);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        String fileName = outputFileUri.toString();
        if (fileName != null && fileName.contains("file")) {
            fileName = fileName.replace("file://", "");
        }

        //If Photo was taken successfully
        if (requestCode == TAKE_PHOTO_REQUEST_CODE && resultCode == RESULT_OK) {
            //Display message
            Toast.makeText(this, fileName, Toast.LENGTH_LONG).show();

            // Keeps only the text after the last slash, so the row stores a bare name such as
            // IMG_x.jpg rather than the full path.
            String imgPath = fileName.substring(fileName.lastIndexOf("/")+1);

            Log.i(TAG, imgPath);

            String nullColumnHack = null;
            String table = "photos";
            ContentValues values = new ContentValues();
            values.put("id_code", "0");
            values.put("name", imgPath);
            values.put("pic_mode", "A");
            values.put("quiz_code", "0");
            values.put("status_upload", "N");

            // insert returns the new row id, or -1 on failure; a failure is only logged and the
            // gallery still refreshes.
            long _id  = db.insert(table, nullColumnHack, values);

            if(_id == -1){
                Log.e(TAG,"Error inserting data into database");
            } else {
                Log.i(TAG, "------ insert complete ------- table : " + table + " _id : " + _id);

            }

            // Re-queries the photos table so the newly inserted row appears in the grid.
            showGallery();

        }
        else if (resultCode == RESULT_CANCELED) {    // User cancelled the image capture
            // Results that are neither an OK reply to the capture request nor a cancellation are
            // ignored.
            Toast.makeText(this, "User Cancelled ยกเลิก", Toast.LENGTH_LONG).show();
        }

    }


    //Create a file uri to save image
    private Uri getOutputMediaFileUri(int type){
        // Only wraps the target file as a file-scheme URI; the image file itself is written by the
        // camera app.
        return Uri.fromFile(getOutputMediaFile(type));
    }

    private File getOutputMediaFile(int type) {

        File mediaFile = null;
        // The folder sits under the shared public DCIM directory, not in app-private storage.
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM), "Vitamins");

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()){
            // mkdirs runs only when the folder is missing; if it fails, mediaFile stays null and
            // null is returned.
            Log.i("vitamins", "failed to create directory");
        } else {
            // Second-resolution stamp in yyyyMMdd_HHmmss form, giving names like
            // IMG_<date>_<time>.jpg; two requests in the same second map to the same file name.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            if (type == MEDIA_TYPE_IMAGE){
                mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                        "IMG_"+ timeStamp + ".jpg");
            }
        }


        return mediaFile;
    }
    /**
     * Closes this screen; the public signature with a View parameter lets it serve as a click
     * handler.
     */
    public void goBackGallery(View view){
        finish();
    }
}
