/*
 * Lets the user change a shipment's status, remark and remark date, then posts them to the API.
 * onCreate reads shipping_code, binds views, wires the buttons with save disabled, starts
 * loadStatus, and then registers the radio listener and builds the date picker. setStatus runs on
 * the UI thread once the load replies. It adds one radio button per option in "data", stores each
 * option's code in rdo_value at the matching index, checks the option equal to "status", fills the
 * remark and date, and enables save. The date field is visible only while the third button is
 * checked. saveShipping posts the date, the checked option's code and the remark.
 */
package com.dorvevan.serpentdriver;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.dorvevan.serpentdriver.main.Func;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class EditStatusActivity extends AppCompatActivity {
    /**
     * The same tag string as EditSenderActivity, so both screens log under one name.
     */
    private static final String TAG = "EditActivity";
    private static final String URL = Func.API_URL;

    private RadioGroup rdo_status;
    /**
     * A parallel list to the radio buttons setStatus adds: entry i holds the code of the i-th
     * button created, and getRadioValue reads it by that index.
     */
    private ArrayList<String> rdo_value;
    private EditText txt_status_date;
    private EditText txt_status_remark;

    private LayoutInflater inflater;
    private DatePickerDialog dpkDialog;
    private SimpleDateFormat dateFormatter;

    private String user_code = "";
    private String shipping_code = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_status);

        setVariable();
        setButton();

        // loadStatus is called first, but its reply is posted to the UI thread and cannot run
        // until onCreate returns. The radio listener and dpkDialog are therefore ready when
        // setStatus checks a button.
        loadStatus();
        onRdo_selected();
        setDateTimeField();
    }

    private void setVariable() {
        Intent intent = getIntent();
        user_code = intent.getStringExtra("user_code");
        shipping_code = intent.getStringExtra("shipping_code");

        // The picked date is written as two-digit day and month with a four-digit year, separated
        // by slashes, and sent in this form.
        dateFormatter = new SimpleDateFormat("dd/MM/yyyy");
        txt_status_remark = (EditText) findViewById(R.id.txt_status_remark);

        txt_status_date = (EditText) findViewById(R.id.txt_status_date);
        // TYPE_NULL keeps the soft keyboard from opening, so the field is filled only through the
        // date picker that its click listener shows.
        txt_status_date.setInputType(InputType.TYPE_NULL);
        txt_status_date.requestFocus();

        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        rdo_status = (RadioGroup) findViewById(R.id.rdo_status);
        rdo_value = new ArrayList<String>();
    }

    private void setButton() {
        Button btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The save flow matches EditSenderActivity: the button labelled OK is the negative button
        // and runs saveShipping, while Cancel only closes the non-cancelable dialog.
        Button btn_save = (Button) findViewById(R.id.btn_save);
        // Enabled once the current values have loaded, so a save never posts blank ones.
        btn_save.setEnabled(false);
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(EditStatusActivity.this)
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

        txt_status_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == txt_status_date) {
                    dpkDialog.show();
                }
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
        // The back item finishes the activity and reports it handled; other items return the
        // superclass result.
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

    private void loadStatus() {
        OkHttpClient client = new OkHttpClient();

        // Only shipping_code is sent. The reply carries the options list plus the current status,
        // remark and date for this shipment.
        RequestBody param = new FormEncodingBuilder()
                .add("token", "YOUR_STATUS_LIST_TOKEN")
                .add("shipping_code", shipping_code)
                .build();

        Request.Builder builder = new Request.Builder();
        Request request = builder
                .url(URL + "/EC5B63B39BCF07C5FE4E711B5FC020B1.json")
                .post(param).build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.e(TAG, "Error - " + e.getMessage());
            }

            @Override
            public void onResponse(Response response) {
                // A 2xx reply is read and then handed to setStatus on the UI thread. Failures and
                // other codes are only logged, leaving the radio group empty and save disabled.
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
                EditStatusActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setStatus(body);
                    }
                });
            }
        });
    }

    private void setStatus(String body) {
        try {
            JSONObject json = new JSONObject(body);
            Log.d("test", body);
            // Only "COMPLETE" counts as success. Any other value logs "msg", and a missing key
            // throws into the catch, which logs the body.
            if (json.getString("success").equals("COMPLETE")) {
                JSONArray data = json.getJSONArray("data");
                String status = json.getString("status");
                // Defaults to 0, so the first option is checked when no code equals status, and
                // the last match wins if several do. With codes A, B, C and status "B", select
                // ends at 1 and the button labelled "2) ..." is checked. An empty list adds no
                // buttons, so nothing is checked.
                int select = 0;
                for (int i = 0; i < data.length(); i++) {
                    JSONObject option = data.getJSONObject(i);

                    // Labels count from 1 while indexes count from 0, so option i is shown as
                    // "(i+1) name".
                    createRadio(i + 1, option.getString("name_th"));
                    rdo_value.add(option.getString("code"));

                    if (option.getString("code").equals(status)) {
                        select = i;
                    }
                }
                // Checking a button fires the listener, which clears the date unless the third
                // button is checked. The date is therefore set only after this call, so the loaded
                // date survives even while its field is hidden.
                setRadioValue(select);

                txt_status_remark.setText(json.getString("remarks"));
                txt_status_date.setText(json.getString("date_remark_change"));
                findViewById(R.id.btn_save).setEnabled(true);
            } else {
                Log.e(TAG, json.getString("msg"));
            }
        } catch (Throwable tx) {
            Log.e(TAG, "Could not parse malformed JSON: \"" + body + "\"");
        }
    }

    /**
     * Posts the picked date, the code behind the checked button and the remark. Reply handling
     * matches the load: on "COMPLETE" the message is toasted and the screen closes; otherwise it
     * is logged and the screen stays open.
     */
    private void saveShipping() {
        OkHttpClient client = new OkHttpClient();

        RequestBody param = new FormEncodingBuilder()
                .add("token", "YOUR_UPDATE_STATUS_TOKEN")
                .add("shipping_code", shipping_code)
                .add("date_remark_change", txt_status_date.getText().toString())
                .add("remark_code", getRadioValue())
                .add("remarks", txt_status_remark.getText().toString())
                .build();

        Request.Builder builder = new Request.Builder();
        Request request = builder
                .url(URL + "/7AF1D0083D1FCD81A8161C87A4D125CF.json")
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
                EditStatusActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(body);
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

    private void createRadio(int iRdo, String sValue) {
        // The group is passed so the inflated view gets its layout params, with attachToRoot
        // false. addView then appends it, which keeps child order equal to rdo_value order.
        RadioButton rdo = (RadioButton) inflater.inflate(R.layout.list_radio, rdo_status, false);
        rdo.setText(iRdo + ") " + sValue);
        // Removes any drawables the list_radio layout places around the text.
        rdo.setCompoundDrawables(null, null, null, null);
        rdo_status.addView(rdo);
    }

    /**
     * Scans children by index and checks only the one at iSelect. Inside a RadioGroup this
     * unchecks the others and fires the checked-change listener.
     */
    private void setRadioValue(int iSelect) {
        for (int i = 0; i < rdo_status.getChildCount(); i++) {
            if (i == iSelect) {
                ((RadioButton) rdo_status.getChildAt(i)).setChecked(true);
            }
        }
    }

    /**
     * Returns the code paired with the checked button, or "" when none is checked, for example
     * when the list was empty or never loaded.
     */
    private String getRadioValue() {
        String result = "";

        for (int i = 0; i < rdo_status.getChildCount(); i++) {
            RadioButton rdo = (RadioButton) rdo_status.getChildAt(i);
            if (rdo.isChecked()) {
                result = rdo_value.get(i);
            }
        }

        return result;
    }

    private void toast(String msg) {
        Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    private void onRdo_selected() {

        final RadioGroup radio = (RadioGroup) findViewById(R.id.rdo_status);

        radio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Translates the checked id into a child position, which is the same index used by
                // rdo_value and createRadio's numbering.
                View radioButton = radio.findViewById(checkedId);
                int index = radio.indexOfChild(radioButton);

                // Position 2 is the third button, labelled "3) ...", and only it shows the date
                // field. Every other choice hides the field and empties it, so a hidden date is
                // not posted.
                switch (index) {
                    case 2:
                        txt_status_date.setVisibility(View.VISIBLE);
                        break;
                    default:
                        txt_status_date.setText("");
                        txt_status_date.setVisibility(View.GONE);
                        break;
                }
            }
        });
    }

    private void setDateTimeField() {
        Calendar newCalendar = Calendar.getInstance();
        // The dialog opens at today's date and is built once; the click listener on
        // txt_status_date reuses it.
        dpkDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                // monthOfYear is zero-based, the same as Calendar's months, so it passes through
                // unchanged; month index 2 is formatted as "03".
                newDate.set(year, monthOfYear, dayOfMonth);
                txt_status_date.setText(dateFormatter.format(newDate.getTime()));
            }
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
    }
}
