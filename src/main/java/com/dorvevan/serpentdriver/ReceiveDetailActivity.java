/*
 * Shows the details of one receive item, identified by the coming_code extra, and links to the
 * next steps for it. onResume posts coming_code to the remote API, and setReceiveInfo fills the
 * labels on the UI thread and stores the item id and customer phone number that the buttons later
 * use. The receive-order button opens BagActivity with the id as title_id, the step-3 button opens
 * ReceiveSignActivity with it as coming_id, and the call button dials the customer when CALL_PHONE
 * is already granted. Until a successful reply arrives those values stay empty strings, so a
 * button pressed before then passes empty values.
 */
package com.dorvevan.serpentdriver;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvevan.serpentdriver.main.Func;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONObject;

public class ReceiveDetailActivity extends AppCompatActivity {

    private static final  String TAG = "ReceiveDetailActivity";
    private static final String URL = Func.API_URL;

    private String user_code = "";
    private String coming_code = "";
    private String driveradmin = "";

    /**
     * Filled from customer_tel in setReceiveInfo; while it is empty the dial URI is just tel:.
     */
    private String call_number = "";

    /**
     * Both end up holding the same data id from the reply and differ only in the extra name they
     * are sent under.
     */
    private String title_id = "";
    private String coming_id = "";

    private TextView lbl_status;
    private TextView lbl_id;
    private TextView lbl_date_meeting;
    private TextView lbl_branch;
    private TextView lbl_tel;
    private TextView lbl_address;
    private TextView lbl_customer;
    private TextView lbl_quantity;
    private TextView lbl_remark;
    private ImageView img_signature;

    private Button btn_step3;
    private Button btn_receive_order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receive_detail);

        setVariable();
        setButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requests the details again each time the screen comes back, including on return from
        // BagActivity or ReceiveSignActivity.
        loadReceiveDetail();
    }

    private void setVariable() {
        Intent i = getIntent();
        user_code = i.getStringExtra("user_code");
        coming_code = i.getStringExtra("coming_code");

        lbl_status = (TextView) findViewById(R.id.lbl_status);
        lbl_id = (TextView) findViewById(R.id.lbl_id);
        lbl_date_meeting = (TextView) findViewById(R.id.lbl_date_meeting);
        lbl_branch = (TextView) findViewById(R.id.lbl_branch);
        lbl_tel = (TextView) findViewById(R.id.lbl_tel);
        lbl_address = (TextView) findViewById(R.id.lbl_address);
        lbl_customer = (TextView) findViewById(R.id.lbl_customer);
        lbl_quantity = (TextView) findViewById(R.id.lbl_quantity);
        lbl_remark = (TextView) findViewById(R.id.lbl_remark);

        btn_step3 = (Button) findViewById(R.id.btn_step3);
        btn_receive_order = (Button) findViewById(R.id.btn_receive_order);
    }

    private void setButton() {

        btn_receive_order.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Intent intent = new Intent(ReceiveDetailActivity.this, BagActivity.class);
                intent.putExtra("user_code",user_code);
                intent.putExtra("coming_code",coming_code);
                // Carries whatever the last successful load stored, or an empty string before
                // that.
                intent.putExtra("title_id",title_id);
                startActivity(intent);
            }
        });

        btn_step3.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Intent intent = new Intent(ReceiveDetailActivity.this, ReceiveSignActivity.class);
                intent.putExtra("user_code",user_code);
                intent.putExtra("coming_code",coming_code);
                intent.putExtra("coming_id",coming_id);
                startActivity(intent);
            }
        });

        Button btn_call = (Button) findViewById(R.id.btn_call);
        btn_call.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // The number is read when the button is pressed, so the latest loaded value is
                // used.
                Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + call_number));
                // ACTION_CALL needs CALL_PHONE; without it the tap does nothing, because no
                // permission request is made here.
                if (ActivityCompat.checkSelfPermission(ReceiveDetailActivity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    startActivity(callIntent);
                }
            }
        });
    }

    private void loadReceiveDetail() {

        OkHttpClient okHttpClient = new OkHttpClient();

        RequestBody postData;
        postData = new FormEncodingBuilder()
                .add("token","RECEIVE_DETAIL_TOKEN_PLACEHOLDER")
                .add("coming_code", coming_code)
                .build();

        Request.Builder builder = new Request.Builder();
        Request request = builder
                .url(URL+"/"+"48BB4F8517715443D484FE0715903CA2.json")
                .post(postData)
                .build();

        // OkHttp runs these callbacks off the UI thread; only a successful body reaches
        // setReceiveInfo, through runOnUiThread, while failures are only logged and leave the
        // labels as they were.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.e(TAG, "Error - "+e.getMessage());
            }

            @Override
            public void onResponse(Response response) {
                if (response.isSuccessful()){
                    try {
                        // string() reads the whole body and closes it.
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
                ReceiveDetailActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "json print : "+result);
                        setReceiveInfo(result);
                    }
                });
            }
        });
    }

    private void setReceiveInfo(String result) {

        try {

            JSONObject json = new JSONObject(result);
            // Any other success value only logs the msg field, and the labels and stored ids keep
            // their previous values.
            if(json.getString("success").equals("COMPLETE")){

                // Here data is a single object, unlike the array the list screen receives.
                JSONObject data = json.getJSONObject("data");

                title_id = data.getString("id");
                // The title is the id with a hash prefix, so id 57 shows as #57.
                this.setTitle("#"+data.getString("id"));
                lbl_date_meeting.setText(data.getString("date_send"));
                lbl_branch.setText(data.getString("branch_name"));

                lbl_customer.setText(data.getString("customer_name"));
                lbl_address.setText(data.getString("customer_address"));
                lbl_quantity.setText(data.getString("quantity"));
                lbl_remark.setText(data.getString("remarks"));

                lbl_tel.setText(data.getString("customer_tel"));
                // Kept apart from the label so the call button dials the value as received.
                call_number = data.getString("customer_tel");

                coming_id = data.getString("id");

            }else{
                Log.e(TAG, json.getString("msg"));
            }

        }catch (Throwable t) {
            // getString throws on a missing key, so one absent field ends the update there, with
            // earlier labels already set and later ones unchanged.
            Log.e(TAG, "Could not parse malformed JSON: \"" + result + "\"");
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

}
