/*
 * Checks that each launcher button starts its screen, and that both list screens get the typed
 * code and the admin box as "Y" or "N".
 */
package com.dorvevan.serpentdriver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends ApiTest {

    @Test
    public void buttonsOpenTheScreensWithTheTypedCodeAndTheAdminFlag() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.txt_user_code)).setText("D01");

        main.findViewById(R.id.btn_send).performClick();
        // getNextStartedActivity takes the started intents in order, so each check sees the latest
        // click.
        Intent send = shadowOf(main).getNextStartedActivity();
        assertEquals(SendActivity.class.getName(), send.getComponent().getClassName());
        assertEquals("D01", send.getStringExtra("user_code"));
        // The box starts unticked, so the flag is N.
        assertEquals("N", send.getStringExtra("driveradmin"));

        // A click toggles the box to ticked, so from here the flag is Y.
        main.findViewById(R.id.chk_driveradmin).performClick();
        main.findViewById(R.id.btn_receive).performClick();
        Intent receive = shadowOf(main).getNextStartedActivity();
        assertEquals(ReceiveActivity.class.getName(), receive.getComponent().getClassName());
        assertEquals("D01", receive.getStringExtra("user_code"));
        assertEquals("Y", receive.getStringExtra("driveradmin"));

        // The box is read on each click, so the send list now gets Y as well.
        main.findViewById(R.id.btn_send).performClick();
        assertEquals("Y", shadowOf(main).getNextStartedActivity().getStringExtra("driveradmin"));

        main.findViewById(R.id.btn_photo).performClick();
        assertEquals(PhotoActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
