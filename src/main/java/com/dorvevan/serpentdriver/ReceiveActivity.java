/*
 * Shows a list of receive items fetched from a remote JSON API for one driver and one shipping
 * date, and opens a detail screen for a tapped item. onCreate reads the user code and admin flag
 * from the launching intent, sets up the date picker and requests the driver list. onResume and
 * every change of date or selected driver call loadReceive, which posts the driver code and date
 * and hands the reply to adapterReceive on the UI thread. Admin users, whose driveradmin extra is
 * "Y", see a spinner filled by setCboDriver; choosing an entry replaces driver_code. The loadCount
 * counter lets only the most recent list request update the screen, and showProgress swaps the
 * form for a progress view while a load runs.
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.dorvevan.serpentdriver.adapter.AdapterReceive;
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
import org.json.JSONException;
import org.json.JSONObject;

public class ReceiveActivity extends AppCompatActivity implements View.OnClickListener {

    private static final  String TAG = "ReceiveActivity";
    /**
     * Shared API base; each request appends its own JSON file name to it.
     */
    private static final String URL = Func.API_URL;

    private EditText txt_date;
    /**
     * Produces dd/MM/yyyy text, which is sent unchanged as shipping_date.
     */
    private SimpleDateFormat dateFormatter;
    private DatePickerDialog dpkDialog;

    private String user_code = "";
    /**
     * Driver whose items are requested; it starts as user_code and is replaced by the spinner
     * choice for admins.
     */
    private String driver_code = "";
    private String user_name = "";
    private String driveradmin = "";
    private Spinner cbo_driver;
    /**
     * Parallel lists: entry i of optionDriver is the label at spinner position i and entry i of
     * valueDriver is the code sent for it, with the please-select entry and an empty code at index
     * 0.
     */
    private ArrayList<String> optionDriver = new ArrayList<>();
    private ArrayList<String> valueDriver = new ArrayList<>();

    private ListView lv_shipping;
    private AdapterReceive adapter;

    private View progress;
    private View form;
    /**
     * Incremented by each loadReceive call; a reply whose captured number no longer matches is
     * dropped.
     */
    private int loadCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receive);

        setVariable();
        // The form stays hidden behind the progress view until a list reply or a failure calls
        // showProgress(false).
        showProgress(true);
        setDateTimeField();
        loadDriver();
    }

    /**
     * With show true the form is hidden and the progress shown, and false does the reverse; each
     * view gets its target visibility at once and again when its fade ends.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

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

    @Override
    public void onClick(View view) {
        // Only txt_date is registered with this listener, in setDateTimeField.
        if(view == txt_date) {
            dpkDialog.show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_back, menu);
        return super.onCreateOptionsMenu( menu );
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.btn_back:
                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs right after onCreate on first start and again each time the screen comes back, so
        // the list is fetched anew every time.
        loadReceive();
    }

    private void setVariable() {
        progress = findViewById(R.id.login_progress);
        form = findViewById(R.id.form);

        Intent i = getIntent();
        user_code = i.getStringExtra("user_code");
        driveradmin = i.getStringExtra("driveradmin");
        // By default a driver sees their own items; an admin may switch to another driver through
        // the spinner.
        driver_code = user_code;

        dateFormatter = new SimpleDateFormat("dd/MM/yyyy");
        txt_date = (EditText) findViewById(R.id.txt_date);
        // TYPE_NULL stops keyboard input, so the date can only be set through the picker dialog.
        txt_date.setInputType(InputType.TYPE_NULL);
        txt_date.requestFocus();

        cbo_driver = (Spinner) findViewById(R.id.cbo_driver);

        // The launching intent must supply a driveradmin extra, since equals is called on it; any
        // value other than Y hides the spinner.
        if(driveradmin.equals("Y")) {
            cbo_driver.setVisibility(View.VISIBLE);
        }else{
            cbo_driver.setVisibility(View.GONE);
        }
    }

    private void setDateTimeField() {
        txt_date.setOnClickListener(this);

        Calendar newCalendar = Calendar.getInstance();
        // The dialog opens on today's date; a picked date is written back as text and immediately
        // triggers a reload.
        dpkDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                // monthOfYear is zero-based like Calendar.MONTH, so it goes in unchanged; picking
                // 5 March passes month 2 and shows 05/03/<year>.
                newDate.set(year, monthOfYear, dayOfMonth);
                txt_date.setText(dateFormatter.format(newDate.getTime()));
                loadReceive();
            }
        },newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

    }

    private void loadReceive() {

        String shipping_date = txt_date.getText().toString();

        // Choosing the please-select entry sets driver_code to empty, which falls back to the
        // user's own code here.
        if(driver_code.equals("")){
            driver_code = user_code;
        }
        // Only the reply to the latest request is shown, so a slower older one can't replace it.
        final int load = ++loadCount;
        OkHttpClient okHttpClient = new OkHttpClient();

        RequestBody postData;
        postData = new FormEncodingBuilder()
                .add("token","RECEIVE_LIST_TOKEN_PLACEHOLDER")
                .add("driver_code", driver_code)
                .add("shipping_date", shipping_date)
                .build();

        Request.Builder builder = new Request.Builder();
        Request request = builder
                .url(URL+"/"+"B446F7C4A8731B0CD6AA3001D0871D68.json")
                .post(postData)
                .build();

        // OkHttp calls these callbacks on a background thread, so view updates are posted to the
        // UI thread. Network failures and non-2xx responses are logged and hide the progress.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.e(TAG, "Error - "+e.getMessage());
                failure();
            }

            @Override
            public void onResponse(Response response) {
                if (response.isSuccessful()){
                    try {
                        // string() reads the whole body and closes it; an IOException while
                        // reading is handled like a network failure.
                        success(response.body().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.e(TAG, "Error - "+e.getMessage());
                        failure();
                    }
                }else{
                    Log.e(TAG, "Not Success - code : "+response.code());
                    Func.closeBody(response);
                    failure();
                }
            }

            // failure does not check loadCount, so any failed request, even an outdated one, hides
            // the progress.
            public void failure() {
                ReceiveActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showProgress(false);
                    }
                });
            }

            public void success(final String result) {
                ReceiveActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Both this check and the increment in loadReceive run on the UI thread,
                        // so they never interleave; if requests 1 and 2 are in flight and 1
                        // answers last, load is 1 while loadCount is 2, and that reply is dropped.
                        if (load != loadCount) {
                            return;
                        }
                        Log.d(TAG, "json print : "+result);
                        adapterReceive(result);
                    }
                });
            }
        });
    }

    /**
     * Runs once per creation for every user, although the spinner is visible only to admins;
     * failures are only logged, which leaves the spinner empty.
     */
    private void loadDriver() {

        OkHttpClient okHttpClient = new OkHttpClient();

        RequestBody postData;
        postData = new FormEncodingBuilder()
                .add("token","DRIVER_LIST_TOKEN_PLACEHOLDER")
                .build();

        Request.Builder builder = new Request.Builder();
        Request request = builder
                .url(URL+"/"+"8F8B00C68627FA6903B4C9AB65629FAD.json")
                .post(postData)
                .build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.e(TAG, "Error - "+e.getMessage());
            }

            @Override
            public void onResponse(Response response) {
                if (response.isSuccessful()){
                    try {
                        success(response.body().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.e(TAG, "Error - "+e.getMessage());
                    }
                }else{
                    Log.e(TAG, "Not Success - code : "+response.code());
                    Func.closeBody(response);
                }
            }

            public void success(final String result) {
                ReceiveActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setCboDriver(result);
                    }
                });
            }
        });
    }

    /**
     * Picking position 0, the please-select entry, gives an empty code, which loadReceive turns
     * back into user_code.
     */
    private void changeCboDriver() {

        Spinner cbo_driver = (Spinner) findViewById(R.id.cbo_driver);
        cbo_driver.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Position i indexes valueDriver directly, so its order must match optionDriver.
                driver_code = valueDriver.get(i);
                loadReceive();

            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Expects success equal to COMPLETE and a data array of objects that each carry name and code.
     */
    private void setCboDriver(String result) {

        try {

            JSONObject json = new JSONObject(result);
            if(json.getString("success").equals("COMPLETE")){

                JSONArray data = json.getJSONArray("data");
                // The placeholder goes first, so data[0] shows at spinner position 1; entries are
                // appended to lists that are filled only by this one reply per activity instance.
                optionDriver.add(getString(R.string.please_select_driver));
                valueDriver.add("");
                for(int i=0;i<data.length();++i)
                {
                    JSONObject e = data.getJSONObject( i );

                    optionDriver.add(e.getString("name"));
                    valueDriver.add(e.getString("code"));

                }

                ArrayAdapter<String> adapterMode = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, optionDriver);
                cbo_driver.setAdapter(adapterMode);
                changeCboDriver();

            }else{
                Log.e(TAG, json.getString("msg"));
            }

        }catch (Throwable t) {
            // Any exception, including a missing key, is logged as malformed JSON and leaves the
            // spinner unchanged.
            Log.e(TAG, "Could not parse malformed JSON: \"" + result + "\"");
        }

    }

    /**
     * Expects success equal to COMPLETE and a data array; each reply builds a fresh AdapterReceive
     * over the array and rebinds the list.
     */
    private void adapterReceive(String result) {

        try {

            JSONObject json = new JSONObject(result);
            if(json.getString("success").equals("COMPLETE")){

                JSONArray data = json.getJSONArray("data");

                lv_shipping = (ListView) findViewById(R.id.lv_shipping);
                adapter = new AdapterReceive(this, data);
                lv_shipping.setAdapter(adapter);
                lv_shipping.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                    {
                        try {
                            Intent intent = new Intent(ReceiveActivity.this, ReceiveDetailActivity.class);
                            // The tapped item's code goes to ReceiveDetailActivity as coming_code,
                            // together with user_code.
                            JSONObject item = adapter.getItem(position);
                            intent.putExtra("user_code",user_code);
                            intent.putExtra("coming_code",item.getString("code"));
                            startActivity(intent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

            }else{
                Log.e(TAG, json.getString("msg"));
            }

        }catch (Throwable t) {
            Log.e(TAG, "Could not parse malformed JSON: \"" + result + "\"");
        }

        // Hides the progress spinner after every list response that reaches this point, whether or
        // not parsing succeeded; failure() hides it when no response body arrives.
        showProgress(false);

    }
}
