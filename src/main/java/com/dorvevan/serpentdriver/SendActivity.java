/*
 * Shows a driver's shipments for a chosen date as a list, with count, COD and service-fee totals,
 * and opens a shipment's detail screen when a row is tapped. onCreate wires the views and buttons,
 * shows the progress view and requests the driver list. loadShipping then posts driver_code, the
 * date text and the status filter to the shipping endpoint, and runs again on resume, on a date
 * pick, on each filter button and on a spinner selection. Replies arrive on OkHttp's background
 * thread and are handed to the UI thread, where a counter drops any reply that isn't from the
 * newest request. One JSON body feeds the list adapter and all three total labels.
 */
package com.dorvevan.serpentdriver;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorvevan.serpentdriver.adapter.AdapterShipping;
import com.dorvevan.serpentdriver.main.Func;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener only for the date field, which opens the picker dialog in
 * onClick.
 */
public class SendActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "SendActivity";
    /**
     * Replaced by a new adapter on each successful shipping reply; the row click listener reads
     * items from whichever adapter is current.
     */
    private AdapterShipping adapter;

    private static final String URL = Func.API_URL;

    private ListView lv_shipping;
    private TextView lb_total_list,lb_total_cod,lb_total_service;

    private Button btn_view_all, btn_ready, btn_complete;

    /**
     * user_code and driveradmin come from the launching intent's extras, and driver_code starts
     * equal to user_code until the spinner changes it.
     */
    private String user_code = "";
    private String driver_code = "";
    private String user_name = "";
    private String driveradmin = "";

    private EditText txt_date;
    private Spinner cbo_driver;
    /**
     * Parallel lists: the spinner label at index i belongs to the driver code at the same index in
     * valueDriver, and index 0 is a placeholder whose code is empty.
     */
    private ArrayList<String> optionDriver = new ArrayList<>();
    private ArrayList<String> valueDriver = new ArrayList<>();
    /**
     * Filter sent with each shipping request: empty for all, "5" from the ready button and "6"
     * from the complete button. It also chooses which totals the COD and service labels show.
     */
    private String status = "";
    private String check_status = "";
    /**
     * Incremented on the UI thread by every loadShipping call, and compared on the UI thread when
     * a reply arrives.
     */
    private int loadCount = 0;
    private DatePickerDialog dpkDialog;
    private SimpleDateFormat dateFormatter;

    private View progress;
    private View form;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send);

        // setVariable must run first because it finds the progress and form views that
        // showProgress uses. loadDriver is asynchronous, so the spinner fills in later.
        setVariable();
        setButton();
        showProgress(true);
        setDateTimeField();
        loadDriver();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            // Visibility is set at once, and set again by the listener when the fade ends.
            form.setVisibility(show ? View.GONE : View.VISIBLE);
            form.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    form.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });

            progress.setVisibility(show ? View.VISIBLE : View.GONE);
            progress.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    progress.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            progress.setVisibility(show ? View.VISIBLE : View.GONE);
            form.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    private void setVariable() {
        Intent intent = getIntent();

        progress = findViewById(R.id.login_progress);
        form = findViewById(R.id.form);

        user_code = intent.getStringExtra("user_code");
        driveradmin = intent.getStringExtra("driveradmin");
        driver_code = user_code;

        dateFormatter = new SimpleDateFormat("dd/MM/yyyy");
        lb_total_list = (TextView) findViewById(R.id.lb_total_list);
        lb_total_cod = (TextView) findViewById(R.id.lb_total_cod);
        lb_total_service = (TextView) findViewById(R.id.lb_total_service);
        txt_date = (EditText) findViewById(R.id.txt_date);
        // With TYPE_NULL the soft keyboard stays closed, so the date can only be entered through
        // the dialog opened in onClick.
        txt_date.setInputType(InputType.TYPE_NULL);
        txt_date.requestFocus();


        cbo_driver = (Spinner) findViewById(R.id.cbo_driver);

        // The driver spinner is shown only when the driveradmin extra is "Y". Otherwise nothing
        // changes driver_code, so requests always use the user's own code.
        if (driveradmin.equals("Y")) {
            cbo_driver.setVisibility(View.VISIBLE);
        } else {
            cbo_driver.setVisibility(View.GONE);
        }
    }

    private void setButton(){
        btn_view_all = (Button) findViewById(R.id.btn_view_all);
        btn_ready = (Button) findViewById(R.id.btn_view_ready);
        btn_complete = (Button) findViewById(R.id.btn_view_complete);

        btn_view_all.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each filter button sets status before loading, then disables itself and
                // re-enables the other two, so only the inactive filters can be pressed.
                status = "";
                loadShipping();
                btn_view_all.setEnabled(false);
                btn_ready.setEnabled(true);
                btn_complete.setEnabled(true);
            }
        });

        btn_ready.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                status = "5";
                loadShipping();
                btn_view_all.setEnabled(true);
                btn_ready.setEnabled(false);
                btn_complete.setEnabled(true);
            }
        });

        btn_complete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                status = "6";
                loadShipping();
                btn_view_all.setEnabled(true);
                btn_ready.setEnabled(true);
                btn_complete.setEnabled(false);
            }
        });
    }

    private void setDateTimeField() {
        txt_date.setOnClickListener(this);

        Calendar newCalendar = Calendar.getInstance();
        // The dialog opens on today's date. monthOfYear is zero-based, and Calendar.set takes it
        // as is, so day 5 with monthOfYear 2 is written as 05/03/ followed by the four-digit year.
        dpkDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                txt_date.setText(dateFormatter.format(newDate.getTime()));
                loadShipping();
            }
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
    }

    private void loadShipping(){
        // The field stays empty until a date is picked, so the first request from onResume sends
        // an empty shipping_date.
        String shipping_date = txt_date.getText().toString();

        // An empty code comes from the spinner's placeholder entry, so choosing it sends the
        // user's own code instead.
        if (driver_code.equals("")) {
            driver_code = user_code;
        }

        // Only the reply to the latest request is shown, so a slower older one can't replace it.
        final int load = ++loadCount;
        OkHttpClient okHttpClient = new OkHttpClient();

        RequestBody param = new FormEncodingBuilder()
                .add("token", "YOUR_SHIPPING_API_TOKEN")
                .add("driver_code", driver_code)
                .add("shipping_date", shipping_date)
                .add("shipping_mode", "1")
                .add("status", status)
                .build();

        Request.Builder builder = new Request.Builder();
        Request request = builder.url(URL+"/12334298D5CD963B8D5BB6CAAAD14E01.json")
                .post(param)
                .build();

        // OkHttp calls both callbacks on a background thread, so every view change below is posted
        // with runOnUiThread.
        okHttpClient.newCall(request).enqueue(new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.e(TAG, "Error - " + e.getMessage());
                failure();
            }

            @Override
            public void onResponse(Response response) {
                if(response.isSuccessful()){
                    try {
                        // The body is read into a string here and passed to the UI thread, where
                        // the adapter and all three totals parse it.
                        success(response.body().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.e(TAG, "Error - " + e.getMessage());
                        failure();
                    }

                } else {
                    Log.e(TAG, "Not Success - code : " + response.code());
                    Func.closeBody(response);
                    failure();
                }
            }

            public void failure() {
                // Without a list to show, the progress view is hidden so the form can be used
                // again.
                SendActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showProgress(false);
                    }
                });
            }

            public void success(final String body){
                SendActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Example: if a date pick starts load 1 and a filter button then starts
                        // load 2, a late reply for load 1 sees loadCount 2 and is dropped before
                        // it can touch the list.
                        if (load != loadCount) {
                            return;
                        }
                        adapterShipping(body);
                        setListTotal(body);
                        // Only the latest request's reply gets here, so the current status is the
                        // filter that it was sent with.
                        setListTotalCod(body,status);
                        setListTotalService(body,status);
                    }
                });
            }
        });
    }

    private void loadDriver() {
        // A failed driver request is only logged and leaves the spinner empty. It does not touch
        // the progress view.
        OkHttpClient okHttpClient = new OkHttpClient();

        RequestBody param = new FormEncodingBuilder()
                .add("token", "YOUR_DRIVER_API_TOKEN")
                .build();

        Request.Builder builder = new Request.Builder();
        Request request = builder.url(URL+"/8F8B00C68627FA6903B4C9AB65629FAD.json")
                .post(param)
                .build();

        okHttpClient.newCall(request).enqueue(new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.e(TAG, "Error - " + e.getMessage());
            }

            @Override
            public void onResponse(Response response) {
                if(response.isSuccessful()){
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

            public void success(final String body){
                SendActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setCboDriver(body);
                    }
                });
            }
        });
    }

    private void changeCboDriver() {
        // The listener is attached only after setCboDriver has set the adapter. Spinner reports
        // its initial selection too, so position 0 yields an empty code and loadShipping falls
        // back to user_code. Position 3 picks the third driver in the reply, which is data index
        // 2, because the placeholder sits at 0.
        Spinner cbo_driver = (Spinner) findViewById(R.id.cbo_driver);
        cbo_driver.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                driver_code = valueDriver.get(position);
                loadShipping();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Each element of the cnt array overwrites the label, so the last element's total, total_cod
     * and total_normal are what show. A reply whose success is not COMPLETE logs its msg, and any
     * exception, including a missing key, logs the whole body instead.
     */
    private void setListTotal(String jsonText) {
        JSONObject json;
        JSONArray data;
        JSONObject cnt_list;
        try {
            json = new JSONObject(jsonText);
            if (json.getString("success").equals("COMPLETE")) {
                data = json.getJSONArray("cnt");
                for (int i = 0; i < data.length(); i++) {
                    cnt_list = data.getJSONObject(i);

                    lb_total_list.setText("พัสดุทั้งหมด : "+cnt_list.getString("total")+" ชิ้น         COD : "+cnt_list.getString("total_cod")+" ชิ้น"+"         ปกติ : "+cnt_list.getString("total_normal")+" ชิ้น");
                }
            } else {
                Log.e(TAG, json.getString("msg"));
            }
        } catch (Throwable t) {
            Log.e(TAG, "Could not parse malformed JSON: \"" + jsonText + "\"");
        }
    }

    /**
     * The status passed in selects the text. An empty status shows total, total_Y and total_N, "5"
     * shows only total_N, and any other value, such as "6", shows only total_Y. As with the
     * counts, the last element of the cod array wins.
     */
    private void setListTotalCod(String jsonText, String status) {
        JSONObject json;
        JSONArray data;
        JSONObject cnt_list;
        try {
            json = new JSONObject(jsonText);
            if (json.getString("success").equals("COMPLETE")) {
                data = json.getJSONArray("cod");
                for (int i = 0; i < data.length(); i++) {
                    cnt_list = data.getJSONObject(i);
                    if(status.equals("")) {
                        lb_total_cod.setText("COD ทั้งหมด : " + cnt_list.getString("total") + " ฿ | รับแล้ว : " + cnt_list.getString("total_Y") + " ฿ | ยังไม่ได้รับ : " + cnt_list.getString("total_N") + " ฿");
                    } else if (status.equals("5")){
                        lb_total_cod.setText("COD ที่ยังไม่ได้ชำระ : " + cnt_list.getString("total_N") + " ฿");
                    } else {
                        lb_total_cod.setText("COD ที่รับชำระแล้ว : " + cnt_list.getString("total_Y") + " ฿");
                    }
                }
            } else {
                Log.e(TAG, json.getString("msg"));
            }
        } catch (Throwable t) {
            Log.e(TAG, "Could not parse malformed JSON: \"" + jsonText + "\"");
        }
    }


    /**
     * Mirrors setListTotalCod, with the same status rules, but reads the service array and writes
     * the service-fee label.
     */
    private void setListTotalService(String jsonText, String status) {
        JSONObject json;
        JSONArray data;
        JSONObject cnt_list;
        try {
            json = new JSONObject(jsonText);
            if (json.getString("success").equals("COMPLETE")) {
                data = json.getJSONArray("service");
                for (int i = 0; i < data.length(); i++) {
                    cnt_list = data.getJSONObject(i);

                    if(status.equals("")) {
                        lb_total_service.setText("ค่าบริการ ทั้งหมด : " + cnt_list.getString("total") + " ฿ | รับแล้ว : " + cnt_list.getString("total_Y") + " ฿ | ยังไม่ได้รับ : " + cnt_list.getString("total_N") + " ฿");
                    } else if (status.equals("5")){
                        lb_total_service.setText("ค่าบริการที่ยังไม่ได้ชำระ : " + cnt_list.getString("total_N") + " ฿");
                    } else {
                        lb_total_service.setText("ค่าบริการที่รับชำระแล้ว : " + cnt_list.getString("total_Y") + " ฿");
                    }
                }
            } else {
                Log.e(TAG, json.getString("msg"));
            }
        } catch (Throwable t) {
            Log.e(TAG, "Could not parse malformed JSON: \"" + jsonText + "\"");
        }
    }

    private void setCboDriver(String jsonText) {
        JSONObject json;
        JSONArray data;
        JSONObject driver;
        try {
            json = new JSONObject(jsonText);
            if (json.getString("success").equals("COMPLETE")) {
                data = json.getJSONArray("data");

                // Entries are only appended here, and loadDriver runs once from onCreate, so the
                // lists hold the placeholder followed by the drivers in reply order.
                optionDriver.add(getString(R.string.please_select_driver));
                valueDriver.add("");

                for (int i = 0; i < data.length(); i++) {
                    driver = data.getJSONObject(i);

                    optionDriver.add(driver.getString("name"));
                    valueDriver.add(driver.getString("code"));
                }

                ArrayAdapter<String> adapterMode = new ArrayAdapter<>(this,
                        android.R.layout.simple_dropdown_item_1line ,
                        optionDriver);
                cbo_driver.setAdapter(adapterMode);

                changeCboDriver();
            } else {
                Log.e(TAG, json.getString("msg"));
            }
        } catch (Throwable t) {
            Log.e(TAG, "Could not parse malformed JSON: \"" + jsonText + "\"");
        }
    }

    private void adapterShipping(String jsonText) {
        JSONObject json;
        JSONArray data;
        try {
            json = new JSONObject(jsonText);
            if (json.getString("success").equals("COMPLETE")) {
                data = json.getJSONArray("data");

                // A fresh adapter is built from the data array on every reply, and the click
                // listener is attached again so it uses this adapter.
                lv_shipping = (ListView) findViewById(R.id.lv_shipping);
                adapter = new AdapterShipping(this, data);
                lv_shipping.setAdapter(adapter);
                lv_shipping.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        try {
                            Intent intent = new Intent(SendActivity.this, ShippingActivity.class);
                            // The tapped row's JSON must hold a code. Without it, getString
                            // throws, the exception is printed and no screen opens.
                            JSONObject item = adapter.getItem(position);
                            // ส่ง variable ไปที่หน้าต่อไป
                            intent.putExtra("user_code", user_code);
                            intent.putExtra("shipping_code", item.getString("code"));
                            startActivity(intent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

            } else {
                Log.e(TAG, json.getString("msg"));
            }
        } catch (Throwable t) {
            Log.e(TAG, "Could not parse malformed JSON: \"" + jsonText + "\"");
        }

        // Hidden here once a shipping response body has been handled, whether or not it parsed, and
        // by the request's failure() when no body arrives.
        showProgress(false);
    }

    @Override
    public void onClick(View view) {
        // Only txt_date is registered with this listener, so other views never reach this method.
        if(view == txt_date) {
            dpkDialog.show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_back, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The back item from menu_back closes this activity and returns to the previous
            // screen.
            case R.id.btn_back:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate on first start and again whenever the screen returns to the
        // foreground, such as after ShippingActivity closes, so the list is fetched again with the
        // current date, driver and status.
        loadShipping();
    }
}
