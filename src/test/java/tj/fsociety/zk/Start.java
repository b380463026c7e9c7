/*
 * Runs the app once against a SiteServer and prints what it shows. It opens the launcher activity
 * and waits for a started activity or a dialog. If there is only a dialog, it prints the dialog's
 * message. Otherwise it opens the started screen from its intent and waits until its list has rows
 * beyond its footers, or a dialog appears. It then prints the screen name, the title, each row's
 * name, address and radius texts, and any dialog still showing.
 */
package tj.fsociety.zk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zk.fm.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import site.SiteServer;

/**
 * The README's start command, not one of the tests: starts the site stand-in on stubs/site/sample
 * (or the folder given as -Dsite), then runs the app from its launcher under Robolectric, the
 * Android host here, follows the screen Splash opens and prints what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        new SiteServer(new File(System.getProperty("site", "stubs/site/sample"))).useAsProxy();
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity splash = open(launch);
        Host.waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null || ShadowDialog.getLatestDialog() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        if (next == null) {
            print(ShadowDialog.getLatestDialog());
            return;
        }
        Activity screen = open(next);
        ListView list = screen.findViewById(R.id.list);
        // getCount includes footer views, so the list only has real rows once the count is greater
        // than the footer count.
        Host.waitUntil(() -> list.getCount() > list.getFooterViewsCount() || ShadowDialog.getLatestDialog() != null);
        System.out.println("Screen: " + screen.getLocalClassName() + ", title: " + screen.getTitle());
        for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            System.out.println((i + 1) + ". " + text(row, R.id.name) + " | " + text(row, R.id.address)
                    + " | " + text(row, R.id.radius).replace("\n\n", " "));
        }
        print(ShadowDialog.getLatestDialog());
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        // Builds whichever screen the intent names; asSubclass throws if that class is not an
        // Activity.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void print(Dialog dialog) {
        // The latest dialog can be null or already dismissed, and only a showing one is printed.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + text(dialog.getWindow().getDecorView(), android.R.id.message));
        }
    }
}
