/*
 * Shows the sender address of one shipment in nine editable fields and posts the edited values
 * back to the API. onCreate reads shipping_code from the launching Intent, binds the fields and
 * wires the buttons with save disabled, then starts loadShippingDetail. That request runs on an
 * OkHttp background thread and hands its reply to the UI thread, where setShippingInfo fills the
 * fields from the "data" object and enables save. Saving asks for confirmation, then saveShipping
 * posts every field's current text. A "COMPLETE" reply shows the server message and closes the
 * screen; any other outcome is only logged and the screen stays open.
 */
package com.dorvevan.serpentdriver;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dorvevan.serpentdriver.main.Func;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONObject;

public class EditSenderActivity extends AppCompatActivity {
    /**
     * EditStatusActivity logs under the same tag string, so messages from both screens share one
     * logcat tag.
     */
    private static final String TAG = "EditActivity";
    /**
     * Base address for both requests; each call appends its own endpoint path to it.
     */
    private static final String URL = Func.API_URL;

    /**
     * Each field pairs with the form key of the same suffix, such as send_member, in both the load
     * reply and the save request.
     */
    private EditText txt_send_member;
    private EditText txt_send_name;
    private EditText txt_send_surname;
    private EditText txt_send_no;
    private EditText txt_send_moo;
    private EditText txt_send_tambon;
    private EditText txt_send_amphur;
    private EditText txt_send_province;
    private EditText txt_send_zipcode;

    private String user_code = "";
    /**
     * Identifies the shipment in both requests; setVariable overwrites the "" default with the
     * Intent extra, which is null if the extra is absent.
     */
    private String shipping_code = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_sender);

        // setVariable must run first, because setButton and loadShippingDetail use the views and
        // shipping_code that it assigns.
        setVariable();
        setButton();

        loadShippingDetail();
    }

    private void setVariable() {
        Intent intent = getIntent();
        user_code = intent.getStringExtra("user_code");
        shipping_code = intent.getStringExtra("shipping_code");

        txt_send_member = (EditText) findViewById(R.id.txt_send_member);
        txt_send_name = (EditText) findViewById(R.id.txt_send_name);
        txt_send_surname = (EditText) findViewById(R.id.txt_send_surname);
        txt_send_no = (EditText) findViewById(R.id.txt_send_no);
        txt_send_moo = (EditText) findViewById(R.id.txt_send_moo);
        txt_send_tambon = (EditText) findViewById(R.id.txt_send_tambon);
        txt_send_amphur = (EditText) findViewById(R.id.txt_send_amphur);
        txt_send_province = (EditText) findViewById(R.id.txt_send_province);
        txt_send_zipcode = (EditText) findViewById(R.id.txt_send_zipcode);

        // Keeps the soft keyboard hidden when the window takes focus, so the form is not covered
        // as the screen opens.
        EditSenderActivity.this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
        );
    }

    private void setButton() {
        Button btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Button btn_save = (Button) findViewById(R.id.btn_save);
        // Enabled once the current values have loaded, so a save never posts blank ones.
        btn_save.setEnabled(false);
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog can't be dismissed by back or an outside touch. The button labelled
                // OK is registered as the negative button and runs saveShipping; the one labelled
                // Cancel is the positive button and only closes the dialog.
                new AlertDialog.Builder(EditSenderActivity.this)
                        .setTitle("Alert").setMessage("Do you want to save data?")
                        .setCancelable(false)
                        .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                saveShipping();
                            }
                        })
                        .setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }).show();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_back, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menu) {
        // The back item finishes the activity and reports the event handled; other items fall
        // through to the superclass result.
        boolean finish = true;

        switch (menu.getItemId()) {
            case R.id.btn_back:
                finish();
                break;
            default:
                finish = super.onOptionsItemSelected(menu);
        }

        return finish;
    }

    private void loadShippingDetail() {
        // A new client is built for each request, and nothing is kept between the load and the
        // save.
        OkHttpClient client = new OkHttpClient();

        RequestBody param = new FormEncodingBuilder()
                .add("token", "YOUR_SHIPPING_DETAIL_TOKEN")
                .add("shipping_code", shipping_code)
                .build();

        Request.Builder builder = new Request.Builder();
        Request request = builder
                .url(URL + "/10ADAC0140FD27C26D9D0ACB2549329B.json")
                .post(param).build();

        // OkHttp calls back on a background thread. Failures and non-2xx replies are only logged,
        // so the fields stay empty and save stays disabled.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.e(TAG, "Error - " + e.getMessage());
            }

            @Override
            public void onResponse(Response response) {
                // isSuccessful means a 2xx status. string() reads the whole body and closes it;
                // the other branch closes it through Func.closeBody.
                if (response.isSuccessful()) {
                    try {
                        success(response.body().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.e(TAG, "Error - " + e.getMessage());
                    }
                } else {
                    Log.e(TAG, "Not Success - code : " + response.code());
                    Func.closeBody(response);
                }
            }

            // success is a helper on this callback, not part of the Callback interface. It moves
            // the body to the UI thread because views may only be changed there.
            public void success(final String body) {
                EditSenderActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setShippingInfo(body);
                    }
                });
            }
        });
    }

    private void setShippingInfo(String body) {
        try {
            JSONObject json = new JSONObject(body);
            // Only the exact value "COMPLETE" counts as success. Any other value logs "msg", and a
            // missing key throws into the catch below; either way save stays disabled.
            if (json.getString("success").equals("COMPLETE")) {
                JSONObject data = json.getJSONObject("data");

                // getString throws on a missing key and the catch ends the fill, leaving save
                // disabled. Fields set before that key keep their new text; the rest keep what
                // they had.
                txt_send_member.setText(data.getString("send_member"));
                txt_send_name.setText(data.getString("send_name"));
                txt_send_surname.setText(data.getString("send_surname"));
                txt_send_no.setText(data.getString("send_no"));
                txt_send_moo.setText(data.getString("send_moo"));
                txt_send_tambon.setText(data.getString("send_tambon"));
                txt_send_amphur.setText(data.getString("send_amphur"));
                txt_send_province.setText(data.getString("send_province"));
                txt_send_zipcode.setText(data.getString("send_zipcode"));
                // Reached only after all nine reads succeed, so save is enabled only when every
                // field holds loaded text.
                findViewById(R.id.btn_save).setEnabled(true);
            } else {
                Log.e(TAG, json.getString("msg"));
            }
        } catch (Throwable tx) {
            Log.e(TAG, "Could not parse malformed JSON: \"" + body + "\"");
        }
    }

    /**
     * Posts every field as currently shown, edited or not, under the same keys the load used. The
     * reply is handled on the UI thread; on any failure the screen stays open with the user's
     * edits, so the save can be run again.
     */
    private void saveShipping() {
        OkHttpClient client = new OkHttpClient();

        RequestBody param = new FormEncodingBuilder()
                .add("token", "YOUR_EDIT_SENDER_TOKEN")
                .add("shipping_code", shipping_code)
                .add("send_member", txt_send_member.getText().toString())
                .add("send_name", txt_send_name.getText().toString())
                .add("send_surname", txt_send_surname.getText().toString())
                .add("send_no", txt_send_no.getText().toString())
                .add("send_moo", txt_send_moo.getText().toString())
                .add("send_tambon", txt_send_tambon.getText().toString())
                .add("send_amphur", txt_send_amphur.getText().toString())
                .add("send_province", txt_send_province.getText().toString())
                .add("send_zipcode", txt_send_zipcode.getText().toString())
                .build();

        Request.Builder builder = new Request.Builder();
        Request request = builder
                .url(URL + "/06FAA054FCFB5907C38E5C16E29B76C0.json")
                .post(param).build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.e(TAG, "Error - " + e.getMessage());
            }

            @Override
            public void onResponse(Response response) {
                if (response.isSuccessful()) {
                    try {
                        success(response.body().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.e(TAG, "Error - " + e.getMessage());
                    }
                } else {
                    Log.e(TAG, "Not Success - code : " + response.code());
                    Func.closeBody(response);
                }
            }

            public void success(final String body) {
                EditSenderActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(body);
                            // On "COMPLETE" the server's message is toasted and the activity
                            // closes. Otherwise only "msg" is logged and the screen stays open.
                            if (json.getString("success").equals("COMPLETE")) {
                                toast(json.getString("msg"));
                                finish();
                            } else {
                                Log.e(TAG, json.getString("msg"));
                            }
                        } catch (Throwable tx) {
                            Log.e(TAG, "Could not parse malformed JSON: \"" + body + "\"");
                        }
                    }
                });
            }
        });
    }

    /**
     * Uses the application context, so the toast is not tied to this activity, which the save path
     * finishes right after calling it.
     */
    private void toast(String msg) {
        Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
