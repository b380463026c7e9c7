/*
 * Activity hosting a WebView that browses the mobile site. It shows a loading layout and a
 * progress bar while pages load, and falls back to a bundled asset page on load errors. Once a
 * page is at least half loaded, injected JavaScript removes non-scrolling iframes from the first
 * 'trackss' element. Downloads started from the page go to DownloadManager after a write-storage
 * permission check. The options menu drives reload, share, forward and back; share sends
 * currentUrl, which is set each time a page finishes.
 */
package tj.fsociety.zk;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.zk.fm.R;

public class RadioAct extends AppCompatActivity {
    /**
     * Last fully loaded URL; it is null until the first onPageFinished, so sharing before then
     * sends no text.
     */
    String currentUrl;
    WebView webView;
    LinearLayout loadingLayout;
    private AdView adView;

    ProgressBar progressBar;

    /**
     * True only if every listed permission is granted; with no permissions passed, the loop is
     * skipped and it returns true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Moves forward in WebView history, or shows a toast when there is no forward entry.
     */
    private void goForward(){
        if (webView.canGoForward()) {
            webView.goForward();
        } else {
            Toast.makeText(this, "Can't go further!", Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public void onBackPressed() {
        // Walks the WebView history back first and closes the activity only when no earlier page
        // remains.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radio);

        Bundle extras = new Bundle();

        extras.putString("max_ad_content_rating", "MA");

        loadingLayout = (LinearLayout) findViewById(R.id.myLinearLayout);

        progressBar = (ProgressBar) findViewById(R.id.myProgressBar);

        webView = (WebView) findViewById(R.id.myWebView);

        // onProgressChanged reports values from 0 to 100, matching this maximum.
        progressBar.setMax(100);

        // Lets http subresources load inside https pages; the setting only exists from API 21 on,
        // hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

        }

        webView.loadUrl("http://m.zk.fm/");

        WebSettings s = webView.getSettings();

        // JavaScript must be on both for the site itself and for the javascript: URL injected in
        // onProgressChanged.
        s.setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // Hides the loading overlay that onPageStarted showed.
                RadioAct.this.loadingLayout.setVisibility(LinearLayout.GONE);

                super.onPageFinished(view, url);
                currentUrl = url;
            }

            @Override
            public void onPageStarted(WebView view, String urlNewString, Bitmap icon) {
                RadioAct.this.loadingLayout.setVisibility(LinearLayout.VISIBLE);
                super.onPageStarted(view, urlNewString, icon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Any reported error replaces the view's content with the bundled offline page.
                view.loadUrl("file:///android_asset/www/index.html");
            }

        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(final WebView view, int progress) {
                // Runs on every progress callback of 50 or more, so it may run several times per
                // page; repeats are harmless because removed iframes are no longer found. If the
                // page has no 'trackss' element, the [0] lookup throws inside the page script and
                // nothing is removed.
                if (progress >= 50) {
                    view.loadUrl("javascript:" +
                            "var ifr = (document.getElementsByClassName('trackss')[0]).getElementsByTagName('iframe');" +
                            "if(ifr.length>0){" +
                                "for(var i=0;i<ifr.length;i++){" +
                                    "if(ifr[i].getAttribute('scrolling')=='no'){" +
                                        "ifr[i].parentNode.removeChild(ifr[i]);" +
                                    "}" +
                                "}" +
                            "}");
                }
                super.onProgressChanged(view, progress);

                // Drives the native progress bar alongside the overlay toggled by the
                // WebViewClient.
                progressBar.setProgress(progress);
            }

            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                super.onReceivedIcon(view, icon);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

                final String[] permissions = {
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                };

                // Request code 1 is the one handled in onRequestPermissionsResult; this download
                // is not retried after a grant.
                if (!hasPermissions(RadioAct.this, permissions)) {
                    Toast.makeText(RadioAct.this, "У вас нет разрешений для загрузки файлов", Toast.LENGTH_LONG).show();
                    ActivityCompat.requestPermissions(RadioAct.this, permissions, 1);
                    return;
                }

                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

                request.setMimeType("audio/MP3");
                // Sends the WebView's user agent and the site as referer, so the file request
                // carries the same client identity and origin as the page.
                request.addRequestHeader("User-Agent", userAgent);
                request.addRequestHeader("Referer", "http://m.zk.fm/");
                request.setDescription("Downloading file...");
                // guessFileName builds a name from Content-Disposition, the URL and the MIME type;
                // the same value is used as the title and the file name.
                request.setTitle(URLUtil.guessFileName(url, contentDisposition, mimetype));
                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, contentDisposition, mimetype));
                DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                dm.enqueue(request);
                Toast.makeText(getApplicationContext(), "Downloading File", //To notify the Client that the file is being downloaded
                        Toast.LENGTH_LONG).show();

            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.super_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // Every case falls through to the super call below after acting.
        switch(item.getItemId()) {

            case R.id.menu_refresh:
                webView.reload();
                break;
            case R.id.menu_share:
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain")
                ; sendIntent.putExtra(Intent.EXTRA_TEXT, this.currentUrl);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Copied URL");
                startActivity(Intent.createChooser(sendIntent, "Share URL"));
                break;
            case R.id.menu_forward:
                goForward();
                break;
            case R.id.menu_back:
                // Reuses the back-key logic, so with no history left this closes the activity.
                onBackPressed();
                break;
            default:
        }

        // Every path returns super's result, even for items handled above.
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        String message;
        // Only request code 1 from the download listener produces a toast; an empty grantResults
        // counts as denied.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                message = "Загрузка файлов разрешен";
            } else {
                message = "Вы запретили загрузку файлов";
            }
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
