package com.dorvevan.serpentdriver;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.dorvevan.serpentdriver.main.Func;
import com.squareup.okhttp.mockwebserver.Dispatcher;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One test server for the whole run: Func.API_URL points at it before any screen class loads.
 * Each test sets the replies by API name; a name with no reply gets a 404.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ApiTest {
    private static MockWebServer server;
    private static final Map<String, MockResponse> replies = new ConcurrentHashMap<>();
    private static final List<Map<String, String>> sent = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        if (server != null) {
            return;
        }
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                Map<String, String> fields = new HashMap<>();
                fields.put("name", request.getPath().replaceAll(".*/|\\.json$", ""));
                for (String pair : request.getBody().readUtf8().split("&")) {
                    String[] kv = pair.split("=", 2);
                    try {
                        fields.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                    } catch (java.io.UnsupportedEncodingException e) {
                        throw new AssertionError(e);
                    }
                }
                sent.add(fields);
                MockResponse reply = replies.get(fields.get("name"));
                return reply != null ? reply : new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        Func.API_URL = server.url("/api").toString();
    }

    @Before
    public void clearServer() {
        replies.clear();
        sent.clear();
    }

    /** Sets the reply for the API name; single quotes in the body stand for double ones. */
    static void reply(String name, String body) {
        replies.put(name, new MockResponse().setBody(body.replace('\'', '"')));
    }

    static void replyCode(String name, int code) {
        replies.put(name, new MockResponse().setResponseCode(code));
    }

    /** Idles the main looper until the condition holds: OkHttp answers on its own threads. */
    static void until(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** Waits for the n-th request (from 1) to the API name and gives its form fields. */
    static Map<String, String> sent(String name, int n) throws Exception {
        until(() -> sent.stream().filter(f -> f.get("name").equals(name)).count() >= n);
        return sent.stream().filter(f -> f.get("name").equals(name)).skip(n - 1).findFirst().get();
    }

    /** The last request to the API name. */
    static Map<String, String> last(String name) {
        return sent.stream().filter(f -> f.get("name").equals(name)).reduce((a, b) -> b).get();
    }

    /** Waits until the screen logged the text under its tag, then lets the UI thread finish. */
    static void logged(String tag, String text) throws Exception {
        until(() -> ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the date field and sets the date in the picker dialog that it opens (month from 0). */
    static void pickDate(View field, int year, int month, int day) {
        field.performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    /** The row view that the list's adapter gives for the position. */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** The intent that the launcher's button starts, with the code typed and the box as given. */
    static Intent fromLauncher(int button, String userCode, boolean admin) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.txt_user_code)).setText(userCode);
        ((CheckBox) main.findViewById(R.id.chk_driveradmin)).setChecked(admin);
        main.findViewById(button).performClick();
        return shadowOf(main).getNextStartedActivity();
    }
}
