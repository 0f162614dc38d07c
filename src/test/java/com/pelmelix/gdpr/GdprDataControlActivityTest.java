/*
 * Runs the GDPR data control screen against a local Parse server started for each test. The tests
 * click its request buttons and check the stored DataRequest objects, the toast text and the
 * button state. Every test must call start, because start assigns the server that the @After
 * method stops. Passing an application id other than the one in resources makes the server refuse
 * the save.
 */
package com.pelmelix.gdpr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.Button;


import com.belvidor.android.widgets.battery.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.BooleanSupplier;

import parseserver.LocalParseServer;

@RunWith(RobolectricTestRunner.class)
public class GdprDataControlActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private LocalParseServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    private ActivityController<GdprDataControlActivity> controller;

    private GdprDataControlActivity start(String applicationId) throws Exception {
        server = new LocalParseServer(context.getString(R.string.parse_server_url), applicationId);
        server.start();
        controller = Robolectric.buildActivity(GdprDataControlActivity.class).setup();
        return controller.get();
    }

    /**
     * Polls up to 1000 times, sleeping 10 ms and draining the main looper each round, so callbacks
     * that the network answer posted to the main thread get to run. After about ten seconds the
     * final assertion fails the test.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void dataRequestIsStoredByTheServer() throws Exception {
        GdprDataControlActivity activity = start(context.getString(R.string.parse_app_id));
        Button request = activity.findViewById(R.id.secondRequestButton);

        request.performClick();
        // The button is disabled as soon as the click sends the request, before any answer
        // arrives.
        assertFalse(request.isEnabled());
        await(() -> "Request received.".equals(ShadowToast.getTextOfLatestToast()));

        List<JSONObject> stored = server.objects("DataRequest");
        assertEquals(1, stored.size());
        // The second request button stores Type 2, and the Installation field is a Parse pointer
        // to the _Installation class.
        assertEquals(2, stored.get(0).getInt("Type"));
        JSONObject installation = stored.get(0).getJSONObject("Installation");
        assertEquals("Pointer", installation.getString("__type"));
        assertEquals("_Installation", installation.getString("className"));
        assertFalse(request.isEnabled());
    }

    @Test
    public void answerArrivingAfterTheScreenIsGoneIsStillShown() throws Exception {
        GdprDataControlActivity activity = start(context.getString(R.string.parse_app_id));
        activity.findViewById(R.id.requestButton).performClick();
        // The activity is destroyed before the answer arrives, yet the toast still appears, so
        // handling the answer does not depend on the screen being alive.
        controller.pause().stop().destroy();

        await(() -> "Request received.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.objects("DataRequest").size());
    }

    @Test
    public void refusedRequestShowsTheErrorAndEnablesTheButtonAgain() throws Exception {
        GdprDataControlActivity activity = start("another-app");
        Button request = activity.findViewById(R.id.requestButton);

        request.performClick();
        // A refused save re-enables the button, so its enabled state marks the end of the round
        // trip.
        await(request::isEnabled);

        assertEquals("Could not save data request - unauthorized", ShadowToast.getTextOfLatestToast());
        assertTrue(server.objects("DataRequest").isEmpty());
    }
}
