/*
 * Opens PlanB on the sample site and, in one pass, checks its rows, a row's download button and
 * row selection.
 */
package tj.fsociety.zk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.view.View;
import android.widget.ListView;

import com.zk.fm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlanBTest {
    @Test
    public void listsFirstPageDownloadsAndSelectsRows() throws Exception {
        Host.site();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PlanB plan = Robolectric.buildActivity(PlanB.class).setup().get();
        // Waits until onPostExecute has appended the rows; the first page holds 30.
        Host.waitUntil(() -> !plan.tracks.isEmpty());
        assertEquals(30, plan.tracks.size());
        // Row 1 keeps PlanA's row layout: title, artist, absolute link, an empty string, length
        // and bitrate, and relative path.
        assertArrayEquals(new String[]{"Lina Mar", "Into the Blue", "http://muzmo.ru/music/new/02.mp3", "",
                "3:17\n\n256 kbps", "/music/new/02.mp3"}, plan.tracks.get(1));
        ListView list = plan.findViewById(R.id.list);
        View row = list.getAdapter().getView(1, null, list);
        // With permission granted, the row's download button queues a request titled with title, a
        // space, artist and .mp3.
        row.findViewById(R.id.downloadbut).performClick();
        DownloadManager manager = (DownloadManager) app.getSystemService(Application.DOWNLOAD_SERVICE);
        assertEquals("Lina Mar Into the Blue.mp3", shadowOf(shadowOf(manager).getRequest(0)).getTitle());
        // A row click marks the adapter's selected position.
        list.performItemClick(row, 1, 1);
        assertEquals(1, plan.adapter.selectedPosition);
    }
}
