/*
 * Follows a receive order from the list through its detail to the bag and signature screens,
 * checking each request's fields and the extras handed on. Other tests cover the admin-only driver
 * picker and the date filter, which reload the list. They also show that a 404, a FAIL reply or a
 * body that is not JSON only logs and leaves the shown list and detail labels untouched.
 */
package com.dorvevan.serpentdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class ReceiveActivityTest extends ApiTest {
    /**
     * API names the replies are keyed by: the driver list, the job list and one job's detail.
     */
    static final String DRIVERS = "8F8B00C68627FA6903B4C9AB65629FAD";
    static final String RECEIVE = "B446F7C4A8731B0CD6AA3001D0871D68";
    static final String DETAIL = "48BB4F8517715443D484FE0715903CA2";
    /**
     * Two jobs, so row 1 in the tests is the second one: Niran, code C2, id 42.
     */
    static final String JOBS = "{'success':'COMPLETE','data':[{'code':'C1','id':'41','customer_name':'Mali',"
            + "'date_send':'2026-12-01','customer_address':'9 Silom','customer_tel':'021','branch_name':'Silom',"
            + "'status_name':'Waiting'},{'code':'C2','id':'42','customer_name':'Niran','date_send':'2026-12-02',"
            + "'customer_address':'1 Sathon','customer_tel':'022','branch_name':'Sathon','status_name':'Done'}]}";
    static final String JOB = "{'success':'COMPLETE','data':{'id':'42','date_send':'2026-12-02',"
            + "'branch_name':'Sathon','customer_name':'Niran','customer_address':'1 Sathon','quantity':'3',"
            + "'remarks':'gate B','customer_tel':'022'}}";

    private ReceiveActivity open(boolean admin) throws Exception {
        // Every opening gets the same driver list, Anan as D01 and Boon as D02.
        reply(DRIVERS, "{'success':'COMPLETE','data':[{'name':'Anan','code':'D01'},{'name':'Boon','code':'D02'}]}");
        ReceiveActivity receive = Robolectric.buildActivity(ReceiveActivity.class,
                fromLauncher(R.id.btn_receive, "D01", admin)).setup().get();
        // Waits until the list request has gone out; the RECEIVE reply, if any, is set by the
        // caller beforehand.
        sent(RECEIVE, 1);
        return receive;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static Intent next(Activity screen, int button, Class<?> expected) {
        screen.findViewById(button).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void jobsFillTheListAndARowOpensItsDetailWhoseButtonsCallAndOpenBagAndSignature() throws Exception {
        reply(RECEIVE, JOBS);
        ReceiveActivity receive = open(false);
        assertEquals("D01", sent(RECEIVE, 1).get("driver_code"));
        // Before a date is picked, the list request sends an empty shipping_date.
        assertEquals("", sent(RECEIVE, 1).get("shipping_date"));
        ListView list = receive.findViewById(R.id.lv_shipping);
        until(() -> list.getAdapter() != null);
        View row = row(list, 1);
        // Rows are numbered from 1, so position 1 shows "2.", and the address line joins
        // customer_address and customer_tel with " Tel.".
        String[] expected = {"2.", "42", "2026-12-02", "Niran", "1 Sathon Tel.022", "Sathon", "Done"};
        int[] ids = {R.id.lbl_no, R.id.lbl_id, R.id.lbl_date, R.id.lbl_customer, R.id.lbl_address,
                R.id.lbl_branch, R.id.lbl_status};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(expected[i], ((TextView) row.findViewById(ids[i])).getText().toString());
        }

        // Clicking the row passes on the job's code, C2, not its id; the driver code still comes
        // from the launcher.
        list.performItemClick(row, 1, 42);
        Intent intent = shadowOf(receive).getNextStartedActivity();
        assertEquals(ReceiveDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("D01", intent.getStringExtra("user_code"));
        assertEquals("C2", intent.getStringExtra("coming_code"));

        reply(DETAIL, JOB);
        ReceiveDetailActivity detail = Robolectric.buildActivity(ReceiveDetailActivity.class, intent).setup().get();
        assertEquals("C2", sent(DETAIL, 1).get("coming_code"));
        // The detail title is "#" plus the job's id, set once the reply arrives.
        until(() -> "#42".contentEquals(detail.getTitle()));
        String[] labels = {"2026-12-02", "Sathon", "Niran", "1 Sathon", "3", "gate B", "022"};
        int[] labelIds = {R.id.lbl_date_meeting, R.id.lbl_branch, R.id.lbl_customer, R.id.lbl_address,
                R.id.lbl_quantity, R.id.lbl_remark, R.id.lbl_tel};
        for (int i = 0; i < labels.length; i++) {
            assertEquals(labels[i], text(detail, labelIds[i]));
        }

        detail.findViewById(R.id.btn_call).performClick();
        // Without CALL_PHONE granted, the call button starts nothing; once it is granted, the
        // button dials customer_tel.
        assertNull(shadowOf(detail).getNextStartedActivity());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        detail.findViewById(R.id.btn_call).performClick();
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:022", call.getDataString());

        Intent bag = next(detail, R.id.btn_receive_order, BagActivity.class);
        assertEquals("D01", bag.getStringExtra("user_code"));
        assertEquals("C2", bag.getStringExtra("coming_code"));
        // The bag screen takes the id as title_id and the signature screen as coming_id; both show
        // it as "#42".
        assertEquals("42", bag.getStringExtra("title_id"));
        Intent sign = next(detail, R.id.btn_step3, ReceiveSignActivity.class);
        assertEquals("D01", sign.getStringExtra("user_code"));
        assertEquals("C2", sign.getStringExtra("coming_code"));
        assertEquals("42", sign.getStringExtra("coming_id"));
        for (Activity order : new Activity[] {Robolectric.buildActivity(BagActivity.class, bag).setup().get(),
                Robolectric.buildActivity(ReceiveSignActivity.class, sign).setup().get()}) {
            assertEquals("#42", order.getTitle().toString());
            // clickMenuItem returns true when the back item is handled, and the screen then
            // finishes.
            assertTrue(shadowOf(order).clickMenuItem(R.id.btn_back));
            assertTrue(order.isFinishing());
        }
    }

    @Test
    public void aPickedDateAndAnAdminsChosenDriverReload() throws Exception {
        reply(RECEIVE, JOBS);
        // For a non-admin, the driver picker is hidden.
        assertEquals(View.GONE, open(false).findViewById(R.id.cbo_driver).getVisibility());
        ReceiveActivity receive = open(true);
        TextView date = receive.findViewById(R.id.txt_date);
        // Month 11 is December, since months count from 0, giving 24/12/2026; the pick reloads the
        // list with that date.
        pickDate(date, 2026, 11, 24);
        assertEquals("24/12/2026", date.getText().toString());
        until(() -> last(RECEIVE).get("shipping_date").equals("24/12/2026"));

        Spinner drivers = receive.findViewById(R.id.cbo_driver);
        assertEquals(View.VISIBLE, drivers.getVisibility());
        until(() -> drivers.getAdapter() != null);
        // Position 2 gives D02, the second driver in the reply, so the picker lists one entry
        // ahead of the drivers.
        drivers.setSelection(2);
        until(() -> last(RECEIVE).get("driver_code").equals("D02"));
        // Changing driver keeps the picked date in the reload.
        assertEquals("24/12/2026", last(RECEIVE).get("shipping_date"));
    }

    @Test
    public void failedRepliesLeaveTheListAndTheLabelsAsTheyWere() throws Exception {
        // This opening has no RECEIVE reply, so the server answers 404; the test only waits for
        // the progress view to hide.
        View progress = open(false).findViewById(R.id.login_progress);
        until(() -> progress.getVisibility() == View.GONE);
        reply(RECEIVE, JOBS);
        ReceiveActivity receive = open(false);
        ListView list = receive.findViewById(R.id.lv_shipping);
        until(() -> list.getAdapter() != null);
        // Kept to show below that failed reloads never swap in another adapter.
        Object adapter = list.getAdapter();
        reply(DETAIL, JOB);
        Intent intent = new Intent().putExtra("user_code", "D01").putExtra("coming_code", "C2");
        ActivityController<ReceiveDetailActivity> controller =
                Robolectric.buildActivity(ReceiveDetailActivity.class, intent).setup();
        ReceiveDetailActivity detail = controller.get();
        until(() -> "#42".contentEquals(detail.getTitle()));

        // null means a bare 404; the other two are a FAIL reply and a body that is not JSON.
        String[] bodies = {null, "{'success':'FAIL','msg':'no job %s'}", "not json %s"};
        // The text each screen logs. For RECEIVE's FAIL reply it is "no job " plus the API name,
        // and the 404 text has no %s, so format leaves it whole.
        String[] logs = {"Not Success - code : 404", "no job %s", "not json %s"};
        for (int i = 0; i < bodies.length; i++) {
            for (String name : new String[] {RECEIVE, DETAIL}) {
                if (bodies[i] == null) {
                    replyCode(name, 404);
                } else {
                    reply(name, String.format(bodies[i], name));
                }
            }
            // A new day each round (20, 21, 22 December) reloads the list, and pause then resume
            // reloads the detail; the two log checks confirm both.
            pickDate(receive.findViewById(R.id.txt_date), 2026, 11, 20 + i);
            controller.pause().resume();
            logged("ReceiveActivity", String.format(logs[i], RECEIVE));
            logged("ReceiveDetailActivity", String.format(logs[i], DETAIL));
            // The very same adapter object is still set, not just one with equal contents.
            assertTrue(adapter == list.getAdapter());
            assertEquals("#42", detail.getTitle().toString());
            assertEquals("gate B", text(detail, R.id.lbl_remark));
        }
    }
}
