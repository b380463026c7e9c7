/*
 * Drives PlanA against the sample site that Host serves by picking drawer items, tapping rows and
 * buttons, and idling the main looper. Each test then checks the track list, the player, toasts,
 * dialogs, started intents or download requests. The static helpers wrap repeated steps: pick
 * waits for loading after a drawer item, row builds a fresh row view, and rowMenu clicks an item
 * of a row's popup. pages counts the paged list requests, and fetchNow separates background
 * fetches from the delivery of their results.
 */
package tj.fsociety.zk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SearchView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.zk.fm.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import site.SiteServer;

@RunWith(RobolectricTestRunner.class)
public class PlanATest {
    /**
     * Selects a drawer item as the menu would, then waits through Host.idle until any page it
     * asked for has loaded, so the assertions see the new list.
     */
    static void pick(PlanA plan, int id) {
        NavigationView nav = plan.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(id, 0);
        Host.idle(plan);
    }

    static int icon(PlanA plan, int id) {
        // Gives the resource id the ImageView's drawable was created from; this is how the tests
        // tell the play, pause and dark-theme icons apart.
        return shadowOf(((ImageView) plan.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Builds the row from the adapter with no recycled view, so it reflects the current tracks and
     * state.
     */
    static View row(PlanA plan, int position) {
        ListView list = Host.list(plan);
        return list.getAdapter().getView(position, null, list);
    }

    /** Picks an item of a row's menu, and returns that menu. */
    static PopupMenu rowMenu(PlanA plan, int position, int item) {
        // The pop button shows a PopupMenu; the latest one is read back from its shadow, and its
        // listener is called directly with the item found by id.
        row(plan, position).findViewById(R.id.pop).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        return popup;
    }

    static long pages(SiteServer site) {
        // Only requests holding &start= are counted, which are the paged list fetches.
        return site.requests.stream().filter(r -> r.contains("&start=")).count();
    }

    static void idleFor(long millis) {
        // Moves the main looper's clock on by millis and runs whatever falls due, which is how the
        // tests reach preparation delays and timers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void radioListsFifteenStationsAndPlaysOne() throws Exception {
        PlanA plan = Host.planA();
        // Item 29 replaces the list with fifteen rows, the first titled XIT FM, and their rows
        // hide the pop menu button.
        pick(plan, 29);
        assertEquals(15, plan.tracks.size());
        assertEquals("XIT FM", plan.tracks.get(0)[0]);
        assertEquals(View.GONE, row(plan, 0).findViewById(R.id.pop).getVisibility());
        // Tapping row 1 must give the player that row's stream link as its data source.
        Host.play(plan, 1, 1000, 0);
        assertEquals(DataSource.toDataSource("http://ep256.hostingradio.ru:8052/europaplus256.mp3"),
                shadowOf(plan.player).getDataSource());
    }

    @Test
    public void categoryListsItsTracks() throws Exception {
        PlanA plan = Host.planA();
        pick(plan, 6);
        // Item 6 lists four rows, each with six strings: title, artist, absolute link, an empty
        // string, length and bitrate joined by a blank line, and the relative path.
        assertEquals(4, plan.tracks.size());
        assertArrayEquals(new String[]{"Город Огней", "Улицы", "http://muzmo.ru/music/new/03.mp3", "",
                "4:34\n\n192 kbps", "/music/new/03.mp3"}, plan.tracks.get(0));
        assertEquals("RocknRoll Night", plan.tracks.get(3)[1]);
        // A link that is already absolute, here on another host, is kept as given rather than
        // prefixed.
        assertEquals("http://cdn.muzmo.ru/music/pop/rock-n-roll.mp3", plan.tracks.get(3)[2]);
    }

    @Test
    public void emptyCategoryOffersRetry() throws Exception {
        PlanA plan = Host.planA();
        SiteServer site = Host.site();
        // Item 7 gets no rows, so a dialog offering a retry is shown.
        pick(plan, 7);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Requests are counted first, so the retry must add exactly one, and that one must be the
        // category's first page (start=0).
        int asked = site.requests.size();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(plan);
        assertEquals(asked + 1, site.requests.size());
        assertTrue(site.requests.get(asked).endsWith("/genre?genre_id=6&start=0"));
    }

    @Test
    public void bottomOfListLoadsNextPageButNotForLocalLists() throws Exception {
        PlanA plan = Host.planA();
        SiteServer site = Host.site();
        // Loading also fetched the page at start=30; the first page's 30 rows plus five more from
        // that page make 35.
        assertTrue(site.requests.contains("http://muzmo.ru/new.php?sort=0&start=30"));
        assertEquals(35, plan.tracks.size());
        assertEquals("Маяк 3", plan.tracks.get(30)[1]);
        // Page requests so far; the loop below must not add any.
        long asked = pages(site);
        ListView list = Host.list(plan);
        AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
        // Items 29 and 2 must not request another page when their list is scrolled to the bottom.
        for (int category : new int[]{29, 2}) {
            pick(plan, category);
            // Two scroll reports in which the visible rows reach the total, 5 of 5 and then 16 of
            // 16, meaning the end of the list is in view.
            scroll.onScroll(list, 0, 5, 5);
            scroll.onScroll(list, 0, 16, 16);
            Host.idle(plan);
        }
        assertEquals(asked, pages(site));
    }

    @Test
    public void searchListsMatchingTracks() throws Exception {
        PlanA plan = Host.planA();
        SearchView search = (SearchView) plan.toolbar.getMenu().findItem(R.id.menuSearch).getActionView();
        // Submitting the query replaces the list with the search results, three rows for this
        // query.
        search.setQuery("paper BOATS", true);
        Host.idle(plan);
        assertEquals(3, plan.tracks.size());
        assertEquals("Paper Boats", plan.tracks.get(2)[0]);
        assertEquals("Last Call 3", plan.tracks.get(2)[1]);
    }

    /** Runs the page requests that start sets off at once, and leaves their results queued. */
    static void fetchNow(Runnable start) {
        List<Runnable> fetches = new ArrayList<>();
        // While the executor is overridden, each AsyncTask's background part is added to the list
        // instead of running on a worker.
        ShadowPausedAsyncTask.overrideExecutor(fetches::add);
        start.run();
        // The default executor is restored before the fetches run, so tasks started afterwards
        // behave normally.
        ShadowPausedAsyncTask.overrideExecutor(null);
        // Running the fetches here finishes their network part, but each result is posted to the
        // main looper and waits there until it is idled.
        fetches.forEach(Runnable::run);
    }

    @Test
    public void pageStillLoadingWhenListChangesIsDropped() throws Exception {
        SiteServer site = Host.site();
        // Built without setup so that setup can run inside fetchNow.
        ActivityController<PlanA> controller = Robolectric.buildActivity(PlanA.class);
        // The first page is fetched during setup, but its rows are still queued when the category
        // is picked.
        fetchNow(controller::setup);
        PlanA plan = controller.get();
        // Picking item 6 while the first page's result is pending must leave only the category's
        // four rows, so the late first page is dropped rather than appended.
        pick(plan, 6);
        assertEquals(4, plan.tracks.size());
        assertEquals("Город Огней", plan.tracks.get(0)[0]);
        // The last request asks for start=4, the offset just after the category's four rows.
        assertTrue(site.requests.get(site.requests.size() - 1).endsWith("/genre?genre_id=2&start=4"));
        SearchView search = (SearchView) plan.toolbar.getMenu().findItem(R.id.menuSearch).getActionView();
        // The first search's result is left pending, and a second search is submitted before the
        // looper runs.
        fetchNow(() -> search.setQuery("paper BOATS", true));
        search.setQuery("kite", true);
        Host.idle(plan);
        // Only the second search's single row remains.
        assertEquals(1, plan.tracks.size());
        assertEquals("Kite/Runner", plan.tracks.get(0)[0]);
    }

    @Test
    public void tappingRowPlaysItAndPlayButtonPausesAndResumes() throws Exception {
        PlanA plan = Host.planA();
        // Row 2 is played as a 200000 ms track that takes 500 ms to prepare.
        Host.play(plan, 2, 200000, 500);
        assertEquals(DataSource.toDataSource(plan.tracks.get(2)[2]), shadowOf(plan.player).getDataSource());
        // The title, pause icon and accent row colour are set at the tap itself, while the player
        // is still preparing and not yet playing.
        assertEquals("Город Огней", plan.getTitle().toString());
        assertEquals(R.drawable.pause, icon(plan, R.id.butplay));
        assertEquals(AppState.accentColor, ((ColorDrawable) row(plan, 2).getBackground()).getColor());
        assertFalse(plan.player.isPlaying());
        // After the 500 ms delay the player plays, and the seek bar's maximum equals the track
        // length.
        idleFor(500);
        assertTrue(plan.player.isPlaying());
        assertEquals(200000, ((SeekBar) plan.findViewById(R.id.seekBar)).getMax());
        // The play button toggles between pause and resume and switches its icon to match.
        plan.findViewById(R.id.butplay).performClick();
        assertFalse(plan.player.isPlaying());
        assertEquals(R.drawable.play, icon(plan, R.id.butplay));
        plan.findViewById(R.id.butplay).performClick();
        assertTrue(plan.player.isPlaying());
    }

    @Test
    public void closingPlanAReleasesPlayerAndStopsProgress() throws Exception {
        Host.site();
        // The controller is kept so that PlanA can be walked through pause, stop and destroy.
        ActivityController<PlanA> controller = Robolectric.buildActivity(PlanA.class).setup();
        PlanA plan = controller.get();
        Host.idle(plan);
        Host.play(plan, 0, 200000, 0);
        // Lets preparation finish and progress updates start before PlanA is left.
        idleFor(500);
        MediaPlayer player = plan.player;
        assertTrue(player.isPlaying());
        controller.pause().stop().destroy();
        // Destroy must release the player, which puts it in the END state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        idleFor(1000);
        // After another second has been idled, nothing remains scheduled on the main looper, so
        // the progress updates have stopped.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void nextAndTrackEndMoveOnAndStopAtLast() throws Exception {
        PlanA plan = Host.planA();
        // Item 3's list is used here, and row 3 is treated as its last row.
        pick(plan, 3);
        Host.play(plan, 1, 1000, 0);
        // Next moves from row 1 to row 2.
        plan.findViewById(R.id.butnext).performClick();
        assertEquals(2, plan.currentIndex);
        Host.idle(plan);
        // Track completion starts row 3, as the player's data source shows.
        shadowOf(plan.player).invokeCompletionListener();
        assertEquals(3, plan.currentIndex);
        assertEquals(DataSource.toDataSource(plan.tracks.get(3)[2]), shadowOf(plan.player).getDataSource());
        Host.idle(plan);
        // On the last row, neither next nor track completion moves the index past 3.
        plan.findViewById(R.id.butnext).performClick();
        shadowOf(plan.player).invokeCompletionListener();
        assertEquals(3, plan.currentIndex);
    }

    @Test
    public void seekBarSeeksOnlyOncePreparedAndTimesReadMinutes() throws Exception {
        PlanA plan = Host.planA();
        // Preparation takes 1000 ms, so the first drag happens while the player is still
        // preparing.
        Host.play(plan, 0, 200000, 1000);
        SeekBar seekBar = plan.findViewById(R.id.seekBar);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(seekBar);
        drag.onProgressChanged(seekBar, 125000, true);
        drag.onStopTrackingTouch(seekBar);
        idleFor(0);
        // A seek made before preparation is ignored, and the position stays 0.
        assertEquals(0, plan.player.getCurrentPosition());
        idleFor(1000);
        drag.onStartTrackingTouch(seekBar);
        drag.onProgressChanged(seekBar, 125000, true);
        drag.onStopTrackingTouch(seekBar);
        idleFor(100);
        // 125000 ms is 125 s, shown as 02:05; the 200000 ms length is 200 s, shown as 03:20.
        assertEquals("02:05", ((TextView) plan.findViewById(R.id.mus_time)).getText().toString());
        assertEquals("03:20", ((TextView) plan.findViewById(R.id.fixed_time)).getText().toString());
    }

    @Test
    public void downloadsQueueRequestsWithCleanFileNames() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Permission is granted first, so the button and the row menu queue downloads instead of
        // asking for it.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PlanA plan = Host.planA();
        pick(plan, 3);
        Host.play(plan, 3, 1000, 0);
        // The download button queues the playing track, which is row 3 of item 3's list.
        plan.findViewById(R.id.butdownload).performClick();
        // Item 2 of row 0's menu queues that row's download as the second request.
        rowMenu(plan, 0, 2);
        DownloadManager manager = (DownloadManager) app.getSystemService(Application.DOWNLOAD_SERVICE);
        assertEquals(2, shadowOf(manager).getRequestCount());
        DownloadManager.Request first = shadowOf(manager).getRequest(0);
        // The file goes to Download, named from title and artist joined by a space; the expected
        // name contains no slash.
        assertTrue(shadowOf(first).getDestination().getPath().endsWith("/Download/KiteRunner Where Now Live 1.mp3"));
        assertEquals(Uri.parse(plan.tracks.get(0)[2]), shadowOf(shadowOf(manager).getRequest(1)).getUri());
        assertEquals("Загрузка Файла", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutPermissionDownloadOnlyAsksAndAnswerIsToasted() throws Exception {
        PlanA plan = Host.planA();
        // The last permission request before the tap is compared by identity below, to prove the
        // tap made a new one.
        Object asked = shadowOf(plan).getLastRequestedPermission();
        plan.findViewById(R.id.butdownload).performClick();
        assertNotSame(asked, shadowOf(plan).getLastRequestedPermission());
        // The new request uses request code 1, and no download is queued.
        assertEquals(1, shadowOf(plan).getLastRequestedPermission().requestCode);
        DownloadManager manager = (DownloadManager) plan.getSystemService(Application.DOWNLOAD_SERVICE);
        assertEquals(0, shadowOf(manager).getRequestCount());
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // The result callback toasts one message when the permission is granted and another when
        // it is denied.
        plan.onRequestPermissionsResult(1, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("Загрузка файлов разрешен", ShadowToast.getTextOfLatestToast());
        plan.onRequestPermissionsResult(1, permissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Вы запретили загрузку файлов", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playlistAddsListsKeepsAndRemovesTracks() throws Exception {
        PlanA plan = Host.planA();
        // Item 1 of row 4's menu adds that track to the playlist; adding the same track again is
        // refused with a toast.
        rowMenu(plan, 4, 1);
        assertEquals("Трек добавлен в плейлист", ShadowToast.getTextOfLatestToast());
        rowMenu(plan, 4, 1);
        assertEquals("Этот трек уже в Вашем плейлисте", ShadowToast.getTextOfLatestToast());
        // Item 2 shows the playlist, which here holds only that track.
        pick(plan, 2);
        assertEquals(1, plan.tracks.size());
        assertEquals("Небо", plan.tracks.get(0)[1]);
        // A freshly created PlanA sees the same playlist, so the playlist outlives the activity.
        assertEquals(1, Host.planA().playlist.size());
        // In the playlist, menu item 1 is titled for removal and removes the row both from this
        // list and from what a new PlanA sees.
        assertEquals("Удалить", rowMenu(plan, 0, 1).getMenu().findItem(1).getTitle());
        assertEquals("Трек удалён из плейлиста", ShadowToast.getTextOfLatestToast());
        assertTrue(plan.tracks.isEmpty());
        assertTrue(Host.planA().playlist.isEmpty());
    }

    @Test
    public void themeSwitchTurnsDarkColoursOnAndOffAndIsRemembered() throws Exception {
        PlanA plan = Host.planA();
        NavigationView nav = plan.findViewById(R.id.nav_view);
        ((Switch) nav.getHeaderView(0).findViewById(R.id.change_theme)).setChecked(true);
        assertEquals(R.drawable.blnext, icon(plan, R.id.butnext));
        assertEquals(plan.getResources().getColor(R.color.darkColorPrimary),
                ((ColorDrawable) plan.toolbar.getBackground()).getColor());
        // A new PlanA starts with the switch checked and the dark icons shown, so the choice is
        // remembered.
        PlanA next = Host.planA();
        nav = next.findViewById(R.id.nav_view);
        Switch theme = nav.getHeaderView(0).findViewById(R.id.change_theme);
        assertTrue(theme.isChecked());
        assertEquals(R.drawable.bldownload, icon(next, R.id.butdownload));
        // Unchecking the switch restores the normal icons, and isDarkMode returns false.
        theme.setChecked(false);
        assertEquals(R.drawable.download, icon(next, R.id.butdownload));
        assertEquals(R.drawable.play, icon(next, R.id.butplay));
        assertFalse(next.isDarkMode());
    }

    @Test
    public void drawerSharesRatesAndListsAgreementPages() throws Exception {
        PlanA plan = Host.planA();
        String store = "https://play.google.com/store/apps/details?id=com.zk.fm";
        // Share opens a chooser whose wrapped intent carries the store link as its text.
        pick(plan, R.id.nav_share);
        Intent chooser = shadowOf(plan).getNextStartedActivity();
        assertEquals(store, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        // Rating first tries the market link.
        pick(plan, R.id.nav_send);
        assertEquals("market://details?id=com.zk.fm", shadowOf(plan).getNextStartedActivity().getDataString());
        // From here on, intents that resolve to no activity fail to start, and only the web store
        // link has a handler, so the test expects rating to start that link.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(plan.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(store)), browser);
        pick(plan, R.id.nav_send);
        assertEquals(store, shadowOf(plan).getNextStartedActivity().getDataString());
        // The agreement item shows a dialog with two entries; choosing entry 0 or 1 starts Policy
        // with that index as a string extra.
        for (int page = 0; page < 2; page++) {
            pick(plan, R.id.politic);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(2, shadowOf(dialog).getItems().length);
            shadowOf(dialog).clickOnItem(page);
            Intent policy = shadowOf(plan).getNextStartedActivity();
            assertEquals(Policy.class.getName(), policy.getComponent().getClassName());
            assertEquals("" + page, policy.getStringExtra("position"));
        }
    }

    @Test
    public void backClosesDrawerThenAsksToPressAgain() throws Exception {
        PlanA plan = Host.planA();
        DrawerLayout drawer = plan.findViewById(R.id.drawer_layout);
        // Opened without animation so that the drawer is visible at once.
        drawer.openDrawer(GravityCompat.START, false);
        plan.onBackPressed();
        // Closing animates; idling a second and then computing the scroll lets the animation
        // finish.
        idleFor(1000);
        drawer.computeScroll();
        assertFalse(drawer.isDrawerVisible(GravityCompat.START));
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // With the drawer closed, back first shows a warning toast instead of finishing.
        plan.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("Нажмите ещё раз для выхода!", ShadowToast.getTextOfLatestToast());
        // After 2100 ms the earlier press no longer counts, so the next press only warns again,
        // and a press right after it finishes PlanA.
        idleFor(2100);
        plan.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(plan.isFinishing());
        plan.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(plan.isFinishing());
    }

    @Test
    public void webItemStopsPlaybackAndOpensRadioAct() throws Exception {
        PlanA plan = Host.planA();
        Host.play(plan, 0, 1000, 0);
        // The web menu item releases and clears the player before it starts RadioAct.
        shadowOf(plan).clickMenuItem(R.id.web);
        assertNull(plan.player);
        assertEquals(RadioAct.class.getName(), shadowOf(plan).getNextStartedActivity().getComponent().getClassName());
    }
}
