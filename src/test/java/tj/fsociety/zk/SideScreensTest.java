/*
 * Checks the screens beside PlanA. For RadioAct this covers the web view's loading bar, its
 * offline page, its menu actions and its download handling. For Policy it covers the page chosen
 * by the position extra. The tests call the web view's clients and listeners directly through
 * Robolectric shadows instead of loading real pages.
 */
package tj.fsociety.zk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebViewClient;

import com.zk.fm.R;

import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class SideScreensTest {
    @Test
    public void radioActLoadsSiteShowsLoadingBarAndOfflinePageOnError() throws Exception {
        RadioAct radio = Robolectric.buildActivity(RadioAct.class).setup().get();
        ShadowWebView web = shadowOf(radio.webView);
        assertEquals("http://m.zk.fm/", web.getLastLoadedUrl());
        WebViewClient client = web.getWebViewClient();
        // Starting a page shows the loading layout, chrome progress moves the bar, and finishing
        // the page hides it.
        client.onPageStarted(radio.webView, "http://m.zk.fm/new", null);
        assertEquals(View.VISIBLE, radio.loadingLayout.getVisibility());
        web.getWebChromeClient().onProgressChanged(radio.webView, 30);
        assertEquals(30, radio.progressBar.getProgress());
        client.onPageFinished(radio.webView, "http://m.zk.fm/new");
        assertEquals(View.GONE, radio.loadingLayout.getVisibility());
        // A load error replaces the page with the bundled www/index.html asset, which must exist
        // and start with a byte.
        client.onReceivedError(radio.webView, -2, "offline", "http://m.zk.fm/new");
        assertEquals("file:///android_asset/www/index.html", web.getLastLoadedUrl());
        try (InputStream page = radio.getAssets().open("www/index.html")) {
            assertTrue(page.read() > 0);
        }
    }

    @Test
    public void radioActMenuReloadsSharesAndMoves() throws Exception {
        RadioAct radio = Robolectric.buildActivity(RadioAct.class).setup().get();
        ShadowWebView web = shadowOf(radio.webView);
        // Refresh reloads the web view once.
        shadowOf(radio).clickMenuItem(R.id.menu_refresh);
        assertEquals(1, web.getReloadInvocations());
        // Share sends the address of the last finished page, so a page must finish before sharing.
        web.getWebViewClient().onPageFinished(radio.webView, "http://m.zk.fm/top");
        shadowOf(radio).clickMenuItem(R.id.menu_share);
        Intent share = shadowOf(radio).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://m.zk.fm/top", share.getStringExtra(Intent.EXTRA_TEXT));
        // With no forward history, forward only shows a toast.
        shadowOf(radio).clickMenuItem(R.id.menu_forward);
        assertEquals("Can't go further!", ShadowToast.getTextOfLatestToast());
        web.setCanGoBack(true);
        // Back goes back while history allows it and otherwise finishes RadioAct.
        shadowOf(radio).clickMenuItem(R.id.menu_back);
        assertEquals(1, web.getGoBackInvocations());
        web.setCanGoBack(false);
        shadowOf(radio).clickMenuItem(R.id.menu_back);
        assertTrue(radio.isFinishing());
    }

    @Test
    public void radioActDownloadQueuesRequestOrAsksForPermission() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RadioAct radio = Robolectric.buildActivity(RadioAct.class).setup().get();
        DownloadListener download = shadowOf(radio.webView).getDownloadListener();
        DownloadManager manager = (DownloadManager) app.getSystemService(Application.DOWNLOAD_SERVICE);
        String url = "http://m.zk.fm/download/song.mp3";
        // Without the storage permission, a download shows a toast, asks for permission with
        // request code 1 and queues nothing.
        download.onDownloadStart(url, "agent", "", "audio/mpeg", 10);
        assertEquals("У вас нет разрешений для загрузки файлов", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(radio).getLastRequestedPermission().requestCode);
        assertEquals(0, shadowOf(manager).getRequestCount());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Once permission is granted, the same download is queued, titled with the link's last
        // path segment.
        download.onDownloadStart(url, "agent", "", "audio/mpeg", 10);
        assertEquals("song.mp3", shadowOf(shadowOf(manager).getRequest(0)).getTitle());
    }

    @Test
    public void policyShowsPrivacyPageForZeroAndRightsHoldersOtherwise() {
        // Position "0" gives the privacy page and "1" the rights-holders page; each page's title
        // also appears in the HTML loaded into the web view.
        String[][] pages = {{"0", "Политика конфиденциальности"}, {"1", "Правообладателям"}};
        for (String[] page : pages) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), Policy.class).putExtra("position", page[0]);
            Policy policy = Robolectric.buildActivity(Policy.class, intent).setup().get();
            assertEquals(page[1], policy.getTitle().toString());
            assertTrue(shadowOf(policy.<android.webkit.WebView>findViewById(R.id.webview)).getLastLoadData().data.contains(page[1]));
        }
    }
}
