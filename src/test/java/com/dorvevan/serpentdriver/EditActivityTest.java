/*
 * Drives the sender and status edit screens against the shared server. Each screen is reached
 * through ShippingActivity's real button, so the extras it hands over are part of what is checked.
 * For each screen the tests check its load request, the loaded values in the views and the posted
 * fields of a save. They also cover the confirm dialog's two buttons, showing and clearing the
 * status date, and what stays on screen after a load or save that fails or returns text that is
 * not JSON.
 */
package com.dorvevan.serpentdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class EditActivityTest extends ApiTest {
    /**
     * API names that the server keys its replies by; the screens post to these names, and the
     * tests use them only as keys.
     */
    static final String SENDER = "10ADAC0140FD27C26D9D0ACB2549329B";
    static final String SAVE_SENDER = "06FAA054FCFB5907C38E5C16E29B76C0";
    static final String STATUS = "EC5B63B39BCF07C5FE4E711B5FC020B1";
    static final String SAVE_STATUS = "7AF1D0083D1FCD81A8161C87A4D125CF";
    /**
     * FIELDS and IDS run in the same order. So FIELDS[i] is both the expected text of view IDS[i]
     * and, with "send_" before it, the name of the posted form field.
     */
    static final String[] FIELDS = {"member", "name", "surname", "no", "moo", "tambon", "amphur",
            "province", "zipcode"};
    static final int[] IDS = {R.id.txt_send_member, R.id.txt_send_name, R.id.txt_send_surname,
            R.id.txt_send_no, R.id.txt_send_moo, R.id.txt_send_tambon, R.id.txt_send_amphur,
            R.id.txt_send_province, R.id.txt_send_zipcode};
    /**
     * Each sender field comes back holding its own name, except send_member, which is M1; that is
     * why the checks below start after index 0.
     */
    static final String SENDER_REPLY = "{'success':'COMPLETE','data':{'send_member':'M1','send_name':'name',"
            + "'send_surname':'surname','send_no':'no','send_moo':'moo','send_tambon':'tambon',"
            + "'send_amphur':'amphur','send_province':'province','send_zipcode':'zipcode'}}";
    /**
     * The %s is filled in per test with the current status code. B preselects the second option,
     * while Z matches none of them.
     */
    static final String STATUS_REPLY = "{'success':'COMPLETE','data':[{'code':'A','name_th':'Delivered'},"
            + "{'code':'B','name_th':'Refused'},{'code':'C','name_th':'Postponed'}],"
            + "'status':'%s','remarks':'call first','date_remark_change':'01/12/2026'}";

    /** Opens the edit screen as the shipment screen's button does. */
    private static <T extends Activity> T open(Class<T> screen, int button) {
        Intent intent = new Intent().putExtra("user_code", "D01").putExtra("shipping_code", "S1");
        ShippingActivity shipping = Robolectric.buildActivity(ShippingActivity.class, intent).setup().get();
        shipping.findViewById(button).performClick();
        // The intent started by the button, not a hand-made one, launches the edit screen.
        return Robolectric.buildActivity(screen, shadowOf(shipping).getNextStartedActivity()).setup().get();
    }

    private static String text(Activity screen, int id) {
        return ((EditText) screen.findViewById(id)).getText().toString();
    }

    /** Presses save, which must be enabled, then the dialog's button (OK is on its negative slot). */
    private static void save(Activity screen, int dialogButton) {
        // checkedPerformClick fails the test on a disabled button, so a save tried before a good
        // load cannot pass silently.
        shadowOf((View) screen.findViewById(R.id.btn_save)).checkedPerformClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(dialogButton).performClick();
        // Runs what the dialog click posted to the main thread before the caller looks for the
        // request.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fills the body's %s slots with the arguments; for example, STATUS_REPLY with "B" gives
     * 'status':'B'.
     */
    private static void reply(String name, String body, String... args) {
        ApiTest.reply(name, String.format(body, (Object[]) args));
    }

    @Test
    public void senderFieldsLoadAndASavePostsThemAndCloses() throws Exception {
        reply(SENDER, SENDER_REPLY);
        EditSenderActivity screen = open(EditSenderActivity.class, R.id.btn_edit_sender);
        // The load request carries the shipment code from ShippingActivity's extras.
        assertEquals("S1", sent(SENDER, 1).get("shipping_code"));
        // The load runs asynchronously, so the test waits for a loaded value before checking the
        // rest.
        until(() -> text(screen, R.id.txt_send_zipcode).equals("zipcode"));
        for (int i = 1; i < FIELDS.length; i++) {
            assertEquals(FIELDS[i], text(screen, IDS[i]));
        }
        assertEquals("M1", text(screen, R.id.txt_send_member));

        ((EditText) screen.findViewById(R.id.txt_send_name)).setText("Cancelled");
        // The positive button is the dialog's cancel side. The first save request checked later
        // carries Somsri, not Cancelled, which shows this press posted nothing.
        save(screen, AlertDialog.BUTTON_POSITIVE);
        screen.findViewById(R.id.btn_cancel).performClick();
        assertTrue(screen.isFinishing());

        ((EditText) screen.findViewById(R.id.txt_send_name)).setText("Somsri");
        reply(SAVE_SENDER, "{'success':'COMPLETE','msg':'Sender saved'}");
        // NEGATIVE is the dialog's OK, and it posts the form.
        save(screen, AlertDialog.BUTTON_NEGATIVE);
        Map<String, String> saved = sent(SAVE_SENDER, 1);
        assertEquals("S1", saved.get("shipping_code"));
        assertEquals("Somsri", saved.get("send_name"));
        // Index 0 (member) is not checked here and index 1 (name) was edited above, so the
        // unchanged fields start at 2.
        for (int i = 2; i < FIELDS.length; i++) {
            assertEquals(FIELDS[i], saved.get("send_" + FIELDS[i]));
        }
        until(() -> "Sender saved".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void statusOptionsBecomeRadiosAndASavePostsTheCheckedOne() throws Exception {
        reply(STATUS, STATUS_REPLY, "B");
        EditStatusActivity screen = open(EditStatusActivity.class, R.id.btn_edit_status);
        assertEquals("S1", sent(STATUS, 1).get("shipping_code"));
        RadioGroup group = screen.findViewById(R.id.rdo_status);
        until(() -> group.getChildCount() == 3);
        // Labels are numbered from 1 and built from name_th, in reply order.
        String[] labels = {"1) Delivered", "2) Refused", "3) Postponed"};
        for (int i = 0; i < 3; i++) {
            RadioButton radio = (RadioButton) group.getChildAt(i);
            assertEquals(labels[i], radio.getText().toString());
            assertEquals(i == 1, radio.isChecked());
        }
        assertEquals("call first", text(screen, R.id.txt_status_remark));
        assertEquals("01/12/2026", text(screen, R.id.txt_status_date));
        View date = screen.findViewById(R.id.txt_status_date);
        // With option B checked, the date field is hidden.
        assertEquals(View.GONE, date.getVisibility());

        ((RadioButton) group.getChildAt(2)).setChecked(true);
        assertEquals(View.VISIBLE, date.getVisibility());
        // Months count from 0, so 2 is March, and the field later posts 05/03/2026.
        pickDate(date, 2026, 2, 5);
        ((EditText) screen.findViewById(R.id.txt_status_remark)).setText("back on Monday");
        reply(SAVE_STATUS, "{'success':'COMPLETE','msg':'Status saved'}");
        save(screen, AlertDialog.BUTTON_NEGATIVE);
        Map<String, String> saved = sent(SAVE_STATUS, 1);
        assertEquals("S1", saved.get("shipping_code"));
        // The posted remark_code is the checked option's code, C, not its label.
        assertEquals("C", saved.get("remark_code"));
        assertEquals("05/03/2026", saved.get("date_remark_change"));
        assertEquals("back on Monday", saved.get("remarks"));
        // A successful save closes the screen and toasts the reply's msg.
        until(screen::isFinishing);
        assertEquals("Status saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withNoMatchingStatusTheFirstIsCheckedAndAnotherThanTheThirdClearsTheDate() throws Exception {
        // Z matches none of A, B and C, so the screen falls back to checking the first option.
        reply(STATUS, STATUS_REPLY, "Z");
        EditStatusActivity screen = open(EditStatusActivity.class, R.id.btn_edit_status);
        RadioGroup group = screen.findViewById(R.id.rdo_status);
        until(() -> group.getChildCount() == 3);
        assertTrue(((RadioButton) group.getChildAt(0)).isChecked());
        ((RadioButton) group.getChildAt(2)).setChecked(true);
        EditText date = screen.findViewById(R.id.txt_status_date);
        assertEquals(View.VISIBLE, date.getVisibility());
        ((RadioButton) group.getChildAt(1)).setChecked(true);
        // Moving from the third option to the second empties the date text as well as hiding the
        // field.
        assertEquals("", date.getText().toString());
        assertEquals(View.GONE, date.getVisibility());
    }

    @Test
    public void failedLoadsLeaveSaveDisabledAndFailedSavesKeepTheScreenOpen() throws Exception {
        // Covers two kinds of failure: a JSON reply whose success is FAIL, and a body that is not
        // JSON at all.
        String[] bodies = {"{'success':'FAIL','msg':'no shipment %s'}", "not json %s"};
        for (String body : bodies) {
            // Turns each body into the text the screen logs. The FAIL body reduces to its msg, "no
            // shipment %s", while "not json %s" has no ":'" and stays whole.
            String logged = body.replaceAll(".*:'|'}", "");
            reply(SENDER, body, "sender load");
            reply(STATUS, body, "status load");
            Activity blankSender = open(EditSenderActivity.class, R.id.btn_edit_sender);
            Activity blankStatus = open(EditStatusActivity.class, R.id.btn_edit_status);
            // The %s slot keeps the four logged messages apart, for example "no shipment sender
            // load".
            logged("EditActivity", String.format(logged, "sender load"));
            logged("EditActivity", String.format(logged, "status load"));
            assertEquals("", text(blankSender, R.id.txt_send_name));
            assertEquals(0, ((RadioGroup) blankStatus.findViewById(R.id.rdo_status)).getChildCount());
            assertEquals("", text(blankStatus, R.id.txt_status_remark));
            assertFalse(blankSender.findViewById(R.id.btn_save).isEnabled());
            assertFalse(blankStatus.findViewById(R.id.btn_save).isEnabled());

            // Fresh screens get good loads here, so the saves below are the only failing step.
            reply(SENDER, SENDER_REPLY);
            reply(STATUS, STATUS_REPLY, "B");
            EditSenderActivity sender = open(EditSenderActivity.class, R.id.btn_edit_sender);
            EditStatusActivity status = open(EditStatusActivity.class, R.id.btn_edit_status);
            until(() -> sender.findViewById(R.id.btn_save).isEnabled() && status.findViewById(R.id.btn_save).isEnabled());

            ((EditText) sender.findViewById(R.id.txt_send_name)).setText("Somsri");
            ((EditText) status.findViewById(R.id.txt_status_remark)).setText("later");
            reply(SAVE_SENDER, body, "sender save");
            reply(SAVE_STATUS, body, "status save");
            save(sender, AlertDialog.BUTTON_NEGATIVE);
            save(status, AlertDialog.BUTTON_NEGATIVE);
            logged("EditActivity", String.format(logged, "sender save"));
            logged("EditActivity", String.format(logged, "status save"));
            // A failed save keeps the screen open and leaves the typed text in place.
            assertFalse(sender.isFinishing());
            assertFalse(status.isFinishing());
            assertEquals("Somsri", text(sender, R.id.txt_send_name));
            assertEquals("later", text(status, R.id.txt_status_remark));
        }
    }
}
