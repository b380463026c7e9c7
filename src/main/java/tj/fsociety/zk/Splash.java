/*
 * Launch screen that chooses the next activity from a remote JSON config and blocks outdated
 * builds behind an update dialog. checkVersion first uses the response cached in SharedPreferences
 * if it was saved today. Otherwise it fetches the JSON on a background thread, caches it only if
 * it parses with a lastversion field, and passes it to openNextScreen either way. openNextScreen
 * starts PlanB when planB is true, and PlanA otherwise or on any JSON error, including the empty
 * body of a failed request. When lastversion exceeds 71, it shows only the update dialog and stays
 * on the splash.
 */
package tj.fsociety.zk;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.zk.fm.R;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class Splash extends AppCompatActivity {

    public void openNextScreen(String result){
        // PlanA is the default and is replaced only when planB parses as true.
        Class toLaunch = PlanA.class;

        try {
            JSONObject jo = new JSONObject(result);
            // getInt throws if lastversion is missing, and getBoolean throws if planB is missing;
            // either throw skips the version check and opens PlanA.
            int lastversion = jo.getInt("lastversion");

            if (jo.getBoolean("planB")){
                toLaunch = PlanB.class;
            }

            // a newer version than 71 is published
            if (lastversion > 71) {
                showUpdateDialog();
            } else {
                startActivity(new Intent(this, toLaunch));
                this.finish();
            }

        } catch (JSONException e) {
            // Any unparsable or incomplete response still leaves the splash, opening the default
            // PlanA.
            startActivity(new Intent(this, toLaunch));
            this.finish();
        }
    }

    public void saveResponse(String result){
        SharedPreferences pref = this.getSharedPreferences("zk", MODE_PRIVATE);
        SharedPreferences.Editor e = pref.edit();

        e.putString("response", result);
        // The date is stored to the day only, so a response saved at 23:59 stops being reused a
        // minute later.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");

        String currentDateandTime = sdf.format(Calendar.getInstance().getTime());

        e.putString("date", currentDateandTime);

        // apply writes in the background, so the cache may land after the next screen has started.
        e.apply();
    }

    @SuppressLint("StaticFieldLeak")
    public void checkVersion(){
        String response;
        // A cached response from today skips the network entirely and is handled synchronously.
        if ((response = getCachedResponse()) != null){
            openNextScreen(response);
            return;
        }

        AsyncTask<Void, Void, Void> request = new AsyncTask<Void, Void, Void>() {
            // Stays empty when the request fails, which openNextScreen then treats as a JSON
            // error.
            String result = "";

            @Override
            protected Void doInBackground(Void... params) {
                // Connect, write and read are each capped at 10 seconds, which bounds how long an
                // unreachable server holds the splash.
                OkHttpClient httpClient = new OkHttpClient.Builder()
                        .connectTimeout(10, TimeUnit.SECONDS)
                        .writeTimeout(10, TimeUnit.SECONDS)
                        .readTimeout(10, TimeUnit.SECONDS)
                        .build();

                Request request = new Request.Builder()
                        .url("http://updates.example/zk.json")
                        .get()
                        .build();
                try {
                    // An IOException leaves result empty instead of failing the task.
                    result = httpClient.newCall(request).execute().body().string();
                } catch (IOException e) { }

                return null;
            }

            @Override
            protected void onPostExecute(Void s) {

                Log.e("check_version", result);

                // Parsing here only validates the body; a response without lastversion throws
                // before saveResponse, so it is never cached.
                try {
                    JSONObject jo = new JSONObject(result);
                    int lastversion = jo.getInt("lastversion");
                    saveResponse(result);
                } catch (Exception e) {}

                // onPostExecute runs on the main thread, which allows starting activities and
                // showing the dialog.
                openNextScreen(result);

                super.onPostExecute(s);
            }
        };

        request.execute();
    }

    /**
     * Returns the stored response only if its saved date equals today; otherwise, or when nothing
     * is stored, it returns null.
     */
    public String getCachedResponse(){
        SharedPreferences pref = this.getSharedPreferences("zk", MODE_PRIVATE );
        String savedDate = pref.getString("date", "");
        String response = pref.getString("response", null);
        SimpleDateFormat df = new SimpleDateFormat("yyyy.MM.dd");

        String today = df.format(Calendar.getInstance().getTime());

        if (savedDate.equals(today)){
            return response;
        }

        return null;
    }

    /**
     * Opens the store app via a market: link, and falls back to the web store URL when no app
     * handles that scheme.
     */
    public void showUpdateDialog(){
        new android.support.v7.app.AlertDialog.Builder(this, R.style.AlertDialogTheme)
                .setMessage("Ваша версия приложения устарела, требуется обновление")
                .setPositiveButton("Обновить", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String appPackageName = getPackageName();
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (android.content.ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                    }
                }).create().show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        checkVersion();
    }
}
