/*
 * Launcher screen that reads the typed driver code and the admin check box when a button is
 * pressed, and passes both to the send or the receive list. The photo button opens its screen with
 * no extras. onCreate looks up the two input views and then wires the buttons, so setButton must
 * run after setContentView and after both fields are assigned.
 */
package com.dorvevan.serpentdriver;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

/**
 * The launcher. A plain stand-in for a sign-in: the driver's code is typed and the admin box
 * ticked or not, and the buttons open the send list, the receive list and the photo screen.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Both views are read on each click rather than once, so a code typed after the screen opens
     * still reaches the next screen.
     */
    private EditText txt_user_code;
    private CheckBox chk_driveradmin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        txt_user_code = (EditText) findViewById(R.id.txt_user_code);
        chk_driveradmin = (CheckBox) findViewById(R.id.chk_driveradmin);
        setButton();
    }

    private void setButton() {
        Button btn_send = (Button) findViewById(R.id.btn_send);
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openList(SendActivity.class);
            }
        });

        Button btn_receive = (Button) findViewById(R.id.btn_receive);
        btn_receive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openList(ReceiveActivity.class);
            }
        });

        Button btn_photo = (Button) findViewById(R.id.btn_photo);
        btn_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, PhotoActivity.class));
            }
        });
    }

    /**
     * Both list screens get the same two extras. "user_code" is the text as typed, which is ""
     * when the box is empty, and "driveradmin" is "Y" when the box is ticked, else "N".
     */
    private void openList(Class<?> screen) {
        Intent intent = new Intent(MainActivity.this, screen);
        intent.putExtra("user_code", txt_user_code.getText().toString());
        intent.putExtra("driveradmin", chk_driveradmin.isChecked() ? "Y" : "N");
        startActivity(intent);
    }
}
