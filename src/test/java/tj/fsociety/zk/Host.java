package tj.fsociety.zk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.zk.fm.R;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import site.SiteServer;

/**
 * The host's part under Robolectric: the site stand-in, and the main looper and its clock run while
 * background work finishes.
 */
class Host {
    private static SiteServer site;

    static SiteServer site() throws IOException {
        if (site == null) site = new SiteServer(new File("stubs/site/sample"));
        site.useAsProxy();
        return site;
    }

    static boolean waitUntil(BooleanSupplier done) {
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) return true;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return false;
    }

    /** PlanA as the app creates it, once its first page has loaded from the stand-in. */
    static PlanA planA() throws IOException {
        site();
        PlanA plan = Robolectric.buildActivity(PlanA.class).setup().get();
        idle(plan);
        return plan;
    }

    /** Waits until the list has stopped loading, twice: the list's next frame may ask for a page. */
    static void idle(PlanA plan) {
        for (int i = 0; i < 2; i++) waitUntil(() -> plan.loadingFooter.getVisibility() == View.GONE);
    }

    static ListView list(PlanA plan) {
        return plan.findViewById(R.id.list);
    }

    /** Taps a row, after telling the player the listed tracks' length and preparation time. */
    static void play(PlanA plan, int row, int duration, int preparationDelay) {
        for (String[] track : plan.tracks) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track[2]),
                    new ShadowMediaPlayer.MediaInfo(duration, preparationDelay));
        }
        ListView list = list(plan);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
