/*
 * Robolectric tests that run Splash against a local SiteServer acting as the JVM's HTTP proxy, so
 * whatever zk.json sits in a temporary folder becomes the update server's answer. The splash
 * helper writes that answer, points the proxy at the server, builds the activity and waits for
 * either a started activity or a dialog. next then takes the started activity's class name. The
 * same server and its request log are kept across calls within one test, which lets the last test
 * count requests.
 */
package tj.fsociety.zk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import site.SiteServer;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    SiteServer site;

    /** Opens Splash against an update server that answers zkJson (null: none), until it moves on. */
    Splash splash(String zkJson) throws Exception {
        // With null nothing is written, so the server finds no zk.json and answers 404.
        if (zkJson != null) Files.write(folder.getRoot().toPath().resolve("zk.json"), zkJson.getBytes(StandardCharsets.UTF_8));
        // Made only once per test instance, so a second call in the same test reuses the server
        // and its requests list.
        if (site == null) site = new SiteServer(folder.getRoot());
        site.useAsProxy();
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // Peeks rather than takes, so the intent stays queued for next to read.
        Host.waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null || ShadowDialog.getLatestDialog() != null);
        return splash;
    }

    static String next(Splash splash) {
        // Takes the intent off the queue, so each call sees the following started activity.
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void planBAnswerOpensPlanB() throws Exception {
        assertEquals(PlanB.class.getName(), next(splash("{\"lastversion\": 71, \"planB\": true}")));
    }

    @Test
    public void newerVersionShowsUpdateDialogThatOpensMarket() throws Exception {
        Splash splash = splash("{\"lastversion\": 72, \"planB\": false}");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals("market://details?id=com.zk.fm", shadowOf(splash).getNextStartedActivity().getDataString());
        assertFalse(splash.isFinishing());
    }

    @Test
    public void noAnswerOpensPlanA() throws Exception {
        assertEquals(PlanA.class.getName(), next(splash(null)));
    }

    @Test
    public void goodAnswerIsSavedAndUsedWithoutRequestTheSameDay() throws Exception {
        Splash first = splash("{\"lastversion\": 70, \"planB\": false}");
        assertEquals(PlanA.class.getName(), next(first));
        SharedPreferences saved = first.getSharedPreferences("zk", Context.MODE_PRIVATE);
        assertEquals(new SimpleDateFormat("yyyy.MM.dd").format(new Date()), saved.getString("date", ""));
        int asked = site.requests.size();
        // This answer asks for PlanB, yet PlanA is expected, because the answer saved earlier the
        // same day is used instead.
        assertEquals(PlanA.class.getName(), next(splash("{\"lastversion\": 70, \"planB\": true}")));
        // An unchanged request count shows the second Splash fetched nothing.
        assertEquals(asked, site.requests.size());
    }
}
