/*
 * Tests the screen that lists a driver's shipments against canned server replies. Each test stubs
 * the driver and shipping requests, opens SendActivity through the launcher intent, and waits for
 * the asynchronous reply before checking rows, totals, filters, colours, navigation or failure
 * handling. The requests the screen sent are read back by index, where request 1 is always the
 * load made on opening, so later actions are checked from index 2.
 */
package com.dorvevan.serpentdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.Map;

/**
 * Inherits the request stubbing and inspection (reply, replyCode, sent, last, clearServer),
 * polling (until), row lookup, date picking and log checks from ApiTest.
 */
public class SendActivityTest extends ApiTest {
    /**
     * Key for the driver-list request, passed to reply, sent and last.
     */
    static final String DRIVERS = "8F8B00C68627FA6903B4C9AB65629FAD";
    static final String SHIPPING = "12334298D5CD963B8D5BB6CAAAD14E01";
    /**
     * Tail that closes the envelope opened in list(): it starts with a comma and ends with the
     * outer brace. Each money total is the sum of its parts, so 300 = 100 + 200 for COD and 90 =
     * 40 + 50 for service, which lets the filter test tell the paid part from the unpaid part.
     */
    static final String TOTALS = ",'cnt':[{'total':'2','total_cod':'1','total_normal':'1'}],"
            + "'cod':[{'total':'300','total_Y':'100','total_N':'200'}],"
            + "'service':[{'total':'90','total_Y':'40','total_N':'50'}]}";

    /**
     * Builds one shipment row in single-quoted JSON. The id becomes "ID" plus the code, and the
     * status and remark names become "Status " or "Remark " plus their codes, so the screen text
     * shows which field it came from. An empty name drops the sender name from the row, as row 1
     * of the first test shows.
     */
    static String shipment(String code, String status, String remark, String back, String name) {
        return "{'code':'" + code + "','id':'ID" + code + "','send_name':'" + name
                + "','send_shopname':'Shop','receive_name':'Rin','send_amphur':'Bang Rak',"
                + "'send_province':'Bangkok','receive_amphur':'Mueang','receive_province':'Trat',"
                + "'branch_name':'Silom','date_status_5':'2026-12-01','status':'" + status
                + "','status_name':'Status " + status + "','remark_code':'" + remark
                + "','remark_name':'Remark " + remark + "','send_back':'" + back + "'}";
    }

    /**
     * With no rows this yields an empty data array that still carries the totals.
     */
    static String list(String... rows) {
        return "{'success':'COMPLETE','data':[" + String.join(",", rows) + "]" + TOTALS;
    }

    /**
     * Returns only once the list has an adapter, which happens after a successful shipping reply.
     * A failed reply leaves the adapter null, so callers must stub a success first.
     */
    private SendActivity open(boolean admin) throws Exception {
        // Two drivers are stubbed, so the admin spinner has two entries after its prompt.
        reply(DRIVERS, "{'success':'COMPLETE','data':[{'name':'Anan','code':'D01'},{'name':'Boon','code':'D02'}]}");
        SendActivity send = Robolectric.buildActivity(SendActivity.class,
                fromLauncher(R.id.btn_send, "D01", admin)).setup().get();
        until(() -> list(send).getAdapter() != null);
        return send;
    }

    private static ListView list(SendActivity send) {
        return send.findViewById(R.id.lv_shipping);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void rowsFillTheListAndOpenTheShipmentWhoseButtonsOpenBothEditScreens() throws Exception {
        // The second shipment has an empty sender name, so its row shows only the shop.
        reply(SHIPPING, list(shipment("S1", "5", "0", "N", "Somchai"), shipment("S2", "6", "0", "N", "")));
        SendActivity send = open(false);
        // The opening load sends an empty date and status, filter mode 1 and the user's own code.
        Map<String, String> sent = sent(SHIPPING, 1);
        assertEquals("D01", sent.get("driver_code"));
        assertEquals("", sent.get("shipping_date"));
        assertEquals("1", sent.get("shipping_mode"));
        assertEquals("", sent.get("status"));

        ListView list = list(send);
        assertEquals(2, list.getAdapter().getCount());
        View row = row(list, 0);
        // Positions are numbered from 1, so row 0 shows "1.".
        assertEquals("1.", text(row, R.id.lbl_no));
        assertEquals("IDS1", text(row, R.id.lbl_id));
        assertEquals("2026-12-01", text(row, R.id.lbl_date));
        assertEquals("Somchai (Shop) To Rin", text(row, R.id.lbl_sender));
        assertEquals("Bang Rak Bangkok To Mueang Trat", text(row, R.id.lbl_send_province));
        assertEquals("สาขา :Silom", text(row, R.id.lbl_drop));
        assertEquals("Shop To Rin", text(row(list, 1), R.id.lbl_sender));
        assertEquals("พัสดุทั้งหมด : 2 ชิ้น         COD : 1 ชิ้น         ปกติ : 1 ชิ้น",
                text(send.getWindow().getDecorView(), R.id.lb_total_list));
        // Lets the delayed hide of the progress view run before its visibility is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, send.findViewById(R.id.login_progress).getVisibility());
        assertEquals(View.VISIBLE, send.findViewById(R.id.form).getVisibility());

        // Clicking position 1 must pass that row's code (S2) on, not the code of the first row.
        list.performItemClick(row(list, 1), 1, 1);
        Intent shipping = shadowOf(send).getNextStartedActivity();
        assertEquals(ShippingActivity.class.getName(), shipping.getComponent().getClassName());
        assertEquals("D01", shipping.getStringExtra("user_code"));
        assertEquals("S2", shipping.getStringExtra("shipping_code"));

        ShippingActivity screen = Robolectric.buildActivity(ShippingActivity.class, shipping).setup().get();
        int[] buttons = {R.id.btn_edit_sender, R.id.btn_edit_status};
        Class<?>[] screens = {EditSenderActivity.class, EditStatusActivity.class};
        // Each edit button on the shipment screen must start its own screen and pass on both the
        // user and the shipment codes.
        for (int i = 0; i < 2; i++) {
            screen.findViewById(buttons[i]).performClick();
            Intent edit = shadowOf(screen).getNextStartedActivity();
            assertEquals(screens[i].getName(), edit.getComponent().getClassName());
            assertEquals("D01", edit.getStringExtra("user_code"));
            assertEquals("S2", edit.getStringExtra("shipping_code"));
        }
        assertTrue(shadowOf(screen).clickMenuItem(R.id.btn_back));
        assertTrue(screen.isFinishing());
        // The back menu item finishes each screen on its own, so the list screen is checked
        // separately.
        assertTrue(shadowOf(send).clickMenuItem(R.id.btn_back));
        assertTrue(send.isFinishing());
    }

    @Test
    public void eachFilterSendsItsStatusStaysDisabledAndSetsItsTotals() throws Exception {
        reply(SHIPPING, list(shipment("S1", "5", "0", "N", "Somchai")));
        SendActivity send = open(false);
        int[] buttons = {R.id.btn_view_ready, R.id.btn_view_complete, R.id.btn_view_all};
        String[] statuses = {"5", "6", ""};
        String[] cod = {"COD ที่ยังไม่ได้ชำระ : 200 ฿", "COD ที่รับชำระแล้ว : 100 ฿",
                "COD ทั้งหมด : 300 ฿ | รับแล้ว : 100 ฿ | ยังไม่ได้รับ : 200 ฿"};
        String[] service = {"ค่าบริการที่ยังไม่ได้ชำระ : 50 ฿", "ค่าบริการที่รับชำระแล้ว : 40 ฿",
                "ค่าบริการ ทั้งหมด : 90 ฿ | รับแล้ว : 40 ฿ | ยังไม่ได้รับ : 50 ฿"};
        TextView lbCod = send.findViewById(R.id.lb_total_cod);
        TextView lbService = send.findViewById(R.id.lb_total_service);
        // Buttons 0, 1 and 2 map to statuses "5", "6" and "" (all). The clicks are requests 2 to
        // 4, because request 1 was the opening load.
        for (int i = 0; i < 3; i++) {
            send.findViewById(buttons[i]).performClick();
            assertEquals(statuses[i], sent(SHIPPING, i + 2).get("status"));
            String expected = service[i];
            // The reply arrives asynchronously, so the test waits for the service label; the COD
            // label is checked after it, once the same reply has been handled.
            until(() -> lbService.getText().toString().equals(expected));
            assertEquals(cod[i], lbCod.getText().toString());
            // Only the filter just chosen is disabled; the other two stay enabled.
            for (int b = 0; b < 3; b++) {
                assertEquals(b != i, send.findViewById(buttons[b]).isEnabled());
            }
        }
    }

    @Test
    public void aPickedDateGoesOutAsDayMonthYearAndReloads() throws Exception {
        reply(SHIPPING, list());
        SendActivity send = open(false);
        TextView date = send.findViewById(R.id.txt_date);
        // The month is zero-based, so month 2 with day 5 is shown and sent as 05/03/2026, in
        // day/month/year order.
        pickDate(date, 2026, 2, 5);
        assertEquals("05/03/2026", date.getText().toString());
        assertEquals("05/03/2026", sent(SHIPPING, 2).get("shipping_date"));
    }

    @Test
    public void theDriverSpinnerShowsForAnAdminOnlyAndAChosenDriverReloads() throws Exception {
        reply(SHIPPING, list());
        assertEquals(View.GONE, open(false).findViewById(R.id.cbo_driver).getVisibility());
        // Resets the recorded requests so the admin run counts from request 1 again.
        clearServer();

        reply(SHIPPING, list());
        SendActivity send = open(true);
        Spinner drivers = send.findViewById(R.id.cbo_driver);
        assertEquals(View.VISIBLE, drivers.getVisibility());
        until(() -> drivers.getAdapter() != null);
        // One prompt plus the two stubbed drivers; index 2 is the second driver, Boon, whose code
        // is D02.
        assertEquals(3, drivers.getAdapter().getCount());
        assertEquals("Boon", drivers.getAdapter().getItem(2));
        // The prompt, selected first, stands for the user's own code.
        assertEquals("D01", sent(SHIPPING, 2).get("driver_code"));
        drivers.setSelection(2);
        // The reload is asynchronous, so the test polls the latest request instead of reading a
        // fixed index.
        until(() -> last(SHIPPING).get("driver_code").equals("D02"));
        drivers.setSelection(0);
        until(() -> last(SHIPPING).get("driver_code").equals("D01"));
    }

    /**
     * Throws ClassCastException if the row's background is not a plain ColorDrawable.
     */
    private static int background(View row) {
        return ((ColorDrawable) row.findViewById(R.id.list_order).getBackground()).getColor();
    }

    @Test
    public void rowColoursAndStatusTextFollowStatusRemarkAndSendBack() throws Exception {
        reply(SHIPPING, list(shipment("A", "6", "9", "N", "x"), shipment("B", "6", "9", "Y", "x"),
                shipment("C", "5", "9", "N", "x"), shipment("D", "5", "9", "Y", "x"),
                shipment("E", "3", "0", "N", "x"), shipment("F", "3", "1", "N", "x"),
                shipment("G", "3", "2", "Y", "x"), shipment("H", "3", "7", "N", "x"),
                shipment("I", "3", "7", "Y", "x")));
        ListView list = list(open(false));
        int green = list.getContext().getColor(R.color.sp_green);
        int white = list.getContext().getColor(R.color.sp_white);
        int light = Color.parseColor("#f9ebdf");
        int dark = Color.parseColor("#1d1d1b");
        String returning = "เตรียมนำจ่ายคืนผู้ส่ง";
        // Each entry holds the background, the text colour and the status text. Status 6 gives a
        // green row with light text, and with send_back Y it shows a fixed message. Status 5, and
        // status 3 with remarks 0 or 1, show the status name on a white row. Remark 7 with
        // send_back N gives a red row that shows the remark name. Any send_back Y row other than
        // status 6 shows the returning text.
        Object[][] expected = {{green, light, "Status 6"}, {green, light, "ผู้ส่งได้รับเรียบร้อยแล้ว"},
                {white, dark, "Status 5"}, {white, dark, returning}, {white, dark, "Status 3"},
                {white, dark, "Status 3"}, {white, dark, returning}, {Color.RED, light, "Remark 7"},
                {white, dark, returning}};
        for (int i = 0; i < expected.length; i++) {
            View row = row(list, i);
            TextView status = row.findViewById(R.id.lbl_status);
            assertEquals("row " + i, expected[i][0], background(row));
            assertEquals("row " + i, expected[i][1], status.getCurrentTextColor());
            assertEquals("row " + i, expected[i][2], status.getText().toString());
            // The sender label must use the same colour as the status text.
            assertEquals("row " + i, expected[i][1], ((TextView) row.findViewById(R.id.lbl_sender)).getCurrentTextColor());
        }
    }

    @Test
    public void aFailedReplyLeavesTheListAsItWas() throws Exception {
        reply(SHIPPING, list(shipment("S1", "5", "0", "N", "Somchai")));
        SendActivity send = open(false);
        Object adapter = list(send).getAdapter();
        String total = text(send.getWindow().getDecorView(), R.id.lb_total_cod);
        // The null entry means an HTTP 500 reply. The other two are a FAIL envelope and a body
        // that is not JSON, and each logs its own message under the SendActivity tag.
        String[] replies = {null, "{'success':'FAIL','msg':'no shipments'}", "not json"};
        String[] logs = {"Not Success - code : 500", "no shipments", "not json"};
        for (int i = 0; i < 3; i++) {
            if (replies[i] == null) {
                replyCode(SHIPPING, 500);
            } else {
                reply(SHIPPING, replies[i]);
            }
            send.findViewById(R.id.btn_view_all).performClick();
            logged("SendActivity", logs[i]);
            // The test compares references, so the adapter must not be replaced, not even with an
            // equal one.
            assertTrue(adapter == list(send).getAdapter());
            assertEquals(total, text(send.getWindow().getDecorView(), R.id.lb_total_cod));
        }
    }

    @Test
    public void theProgressGoesOnceAListReplyIsHandledOrTheRequestFails() throws Exception {
        reply(DRIVERS, "{'success':'COMPLETE','data':[]}");
        // Each pass builds a new activity, so the opening load itself fails, first with HTTP 500
        // and then with a FAIL reply.
        for (String body : new String[] {null, "{'success':'FAIL','msg':'none today'}"}) {
            if (body == null) {
                replyCode(SHIPPING, 500);
            } else {
                reply(SHIPPING, body);
            }
            SendActivity send = Robolectric.buildActivity(SendActivity.class,
                    fromLauncher(R.id.btn_send, "D01", false)).setup().get();
            View progress = send.findViewById(R.id.login_progress);
            // The progress view must hide even though no list was ever set, and the form must
            // still show.
            until(() -> progress.getVisibility() == View.GONE);
            assertEquals(View.VISIBLE, send.findViewById(R.id.form).getVisibility());
            assertNull(list(send).getAdapter());
        }
    }
}
