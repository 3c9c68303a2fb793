package com.dorvevan.serpentdriver;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

/**
 * The bag screen of a receive order, opened from ReceiveDetailActivity with "user_code",
 * "coming_code" and "title_id". Nothing more of it is known, so it shows the order as a "#id"
 * title with the back item.
 */
public class BagActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("#" + getIntent().getStringExtra("title_id"));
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
