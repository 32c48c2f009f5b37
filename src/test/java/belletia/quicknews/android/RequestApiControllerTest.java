/*
 * Checks that RequestApiController sends GET and form-encoded POST requests to a local HTTP server
 * and reports results through the listener callbacks, with the test class itself acting as the
 * listener. Each test starts the controller against one of two contexts and then polls until a
 * callback or dialog appears. The "/api" context records what arrived and answers with a fixed
 * JSON body. The "/broken" context fails with status 500. The no-network case shows a dialog
 * instead of sending anything.
 */
package belletia.quicknews.android;

import static belletia.quicknews.android.FeedScreens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import util.RequestApiController;

@RunWith(RobolectricTestRunner.class)
public class RequestApiControllerTest implements RequestApiController.AsyncTaskCompleteListener {
    /**
     * Created fresh for each test and stopped in stop(), so no state carries over between tests.
     */
    private HttpServer server;
    private Activity activity;
    /**
     * Written by the server's handler thread and read by the test after waitUntil returns; it
     * stays null when no request reached "/api".
     */
    private String received;
    private String response;
    /**
     * Both codes stay null until the matching callback runs, which is what the waits and
     * assertNull checks rely on.
     */
    private Integer completedCode;
    private Integer errorCode;

    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port; call() reads the real port back from
        // getAddress().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buffer = new byte[1024];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
            }
            // Records method, Content-Type and body joined by single spaces. getFirst gives null
            // for a missing header and an empty body adds nothing, so a plain GET records "GET
            // null ".
            received = exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Content-Type") + " " + body.toString("UTF-8");
            byte[] answer = "{\"status\":\"ok\"}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.createContext("/broken", exchange -> {
            // A length of -1 sends the 500 status with no body, so the controller never gets a
            // JSON answer to hand back.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
        // The controller needs an Activity as context for its dialogs and connectivity checks.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Override
    public void onTaskCompleted(String response, boolean requestLoading, int requestCode) {
        this.response = response;
        completedCode = requestCode;
    }

    @Override
    public void onError(Object object, boolean requestLoading, int requestCode) {
        errorCode = requestCode;
    }

    /**
     * Builds the request map with "url" first, then the varargs read as key/value pairs. An odd
     * count throws ArrayIndexOutOfBoundsException. LinkedHashMap keeps insertion order, so "act"
     * comes before "lng" in the encoded body.
     */
    private Map<String, String> call(String path, String... parameters) {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("url", "http://127.0.0.1:" + server.getAddress().getPort() + path);
        for (int i = 0; i < parameters.length; i += 2) {
            map.put(parameters[i], parameters[i + 1]);
        }
        return map;
    }

    @Test
    public void postSendsTheParametersFormEncodedAndHandsBackTheBody() throws Exception {
        new RequestApiController(activity, call("/api", "act", "news list", "lng", "gu"), false, 7, "POST", this);
        waitUntil(() -> completedCode != null);

        // The space in "news list" arrives as '+', and the pairs keep their map order.
        assertEquals("POST application/x-www-form-urlencoded act=news+list&lng=gu", received);
        assertEquals("{\"status\":\"ok\"}", response);
        assertEquals(7, (int) completedCode);
    }

    @Test
    public void getHandsBackTheBody() throws Exception {
        new RequestApiController(activity, call("/api"), false, 3, "GET", this);
        waitUntil(() -> completedCode != null);

        assertEquals("GET null ", received);
        assertEquals("{\"status\":\"ok\"}", response);
    }

    @Test
    public void withoutNetworkTheConnectionLostDialogsOkCallsOnError() {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the controller shows its dialog without connecting, which is why
        // received stays null below.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        new RequestApiController(activity, call("/api"), true, 5, "GET", this);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.connection_lost_message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work queued by the click on the main looper; onError only runs after this.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, (int) errorCode);
        assertNull(received);
    }

    @Test
    public void aServerErrorShowsTheTimeoutDialog() throws Exception {
        new RequestApiController(activity, call("/broken"), false, 9, "GET", this);
        // A 500 reply never reaches onTaskCompleted, so the test waits for the dialog instead of a
        // callback code.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        assertEquals(activity.getString(R.string.connection_timeout), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(completedCode);
    }
}
