/*
 * Checks the player notification that PlanA posts when it is left while playing: the track name it
 * shows, its removal on resume, and its next and play buttons acting on PlanA's player.
 */
package tj.fsociety.zk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zk.fm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    ActivityController<PlanA> controller;
    PlanA plan;

    /** Leaves PlanA while its first track plays, and returns the notification's view. */
    View leaveWhilePlaying() throws Exception {
        Host.site();
        controller = Robolectric.buildActivity(PlanA.class).setup();
        plan = controller.get();
        Host.idle(plan);
        // Plays row 0 as a ten-minute track (600000 ms) with no preparation delay, so it is
        // already playing when PlanA pauses.
        Host.play(plan, 0, 600000, 0);
        // Pausing is what posts the notification.
        controller.pause();
        // Notification id 1's content view is inflated into a FrameLayout so that its widgets can
        // be read and clicked.
        return notifications().getNotification(1).contentView.apply(plan.getApplication(), new FrameLayout(plan.getApplication()));
    }

    ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) plan.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void leavingWhilePlayingPostsNotificationAndComingBackCancelsIt() throws Exception {
        View view = leaveWhilePlaying();
        assertEquals("Северный Ветер - Дорога домой", ((TextView) view.findViewById(R.id.songname)).getText().toString());
        controller.resume();
        // Coming back cancels it, leaving no notifications.
        assertEquals(0, notifications().size());
    }

    @Test
    public void notificationButtonsPlayNextAndPause() throws Exception {
        View view = leaveWhilePlaying();
        view.findViewById(R.id.next_notify).performClick();
        // The click's effect arrives through the main looper, so the test waits for the index to
        // reach 1.
        Host.waitUntil(() -> plan.currentIndex == 1);
        assertEquals(1, plan.currentIndex);
        assertTrue(plan.player.isPlaying());
        view.findViewById(R.id.play_notify).performClick();
        // The play button now pauses the playing track.
        Host.waitUntil(() -> !plan.player.isPlaying());
        assertFalse(plan.player.isPlaying());
    }
}
