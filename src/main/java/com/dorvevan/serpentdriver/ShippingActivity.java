/*
 * Holds the two codes that a shipment screen receives and hands both on unchanged to whichever
 * edit screen its buttons open. setVariable copies them from the launching intent before setButton
 * wires the clicks. openEdit reads the fields at click time, so each edit screen gets the codes
 * this screen was started with. The back menu item finishes the screen.
 */
package com.dorvevan.serpentdriver;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

/**
 * One shipment, opened from a row of the send list with "user_code" and "shipping_code". Its
 * buttons open the sender and status edit screens with both.
 */
public class ShippingActivity extends AppCompatActivity {

    /**
     * The "" start value is replaced in setVariable. getStringExtra gives null for a missing
     * extra, and openEdit would then pass that null on.
     */
    private String user_code = "";
    private String shipping_code = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shipping);

        setVariable();
        setButton();
    }

    private void setVariable() {
        Intent intent = getIntent();
        user_code = intent.getStringExtra("user_code");
        shipping_code = intent.getStringExtra("shipping_code");
    }

    private void setButton() {
        Button btn_edit_sender = (Button) findViewById(R.id.btn_edit_sender);
        btn_edit_sender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEdit(EditSenderActivity.class);
            }
        });

        Button btn_edit_status = (Button) findViewById(R.id.btn_edit_status);
        btn_edit_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEdit(EditStatusActivity.class);
            }
        });
    }

    /**
     * One method serves both buttons, so the sender and status screens get identical extras; only
     * the target class differs.
     */
    private void openEdit(Class<?> screen) {
        Intent intent = new Intent(ShippingActivity.this, screen);
        intent.putExtra("user_code", user_code);
        intent.putExtra("shipping_code", shipping_code);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_back, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.btn_back:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
