/*
 * Loads the site's first page of new tracks on a background task and shows each track as a row in
 * a DownloadListAdapter, where a tap marks the row as selected. onCreate builds the list and
 * adapter before loadTracks runs. That order matters because onPostExecute appends to tracks and
 * notifies the adapter on the main thread, so both must already exist.
 */
package tj.fsociety.zk;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zk.fm.R;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * The plain screen that Splash opens when the update answer asks for "planB": the site's first
 * page of new tracks, each row with its download icon.
 */
public class PlanB extends AppCompatActivity {
    /**
     * Prefix for the page request and for relative track links.
     */
    String baseUrl = "http://muzmo.ru";
    /**
     * Rows the adapter shows; they change only in onPostExecute, because doInBackground fills its
     * own list.
     */
    ArrayList<String[]> tracks = new ArrayList<>();
    DownloadListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_planb);
        ListView listView = (ListView) findViewById(R.id.list);
        adapter = new DownloadListAdapter(this, tracks);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap only marks the row; nothing plays here.
                adapter.setSelectedPosition(position);
            }
        });
        loadTracks();
    }

    @SuppressLint("StaticFieldLeak")
    public void loadTracks() {
        new AsyncTask<Void, Void, ArrayList<String[]>>() {
            @Override
            protected ArrayList<String[]> doInBackground(Void... params) {
                ArrayList<String[]> rows = new ArrayList<>();
                try {
                    // Ten-second timeout; an IOException leaves rows empty, so the list stays
                    // blank and no message is shown.
                    Document document = Jsoup.connect(baseUrl + "/new.php?sort=0&start=0")
                            .timeout(10000).get();
                    Elements titles = document.select("td.play");
                    Elements times = document.select("td.song-time");
                    // Play cells and time cells are paired by index, so the i-th time is taken to
                    // belong to the i-th title.
                    for (int i = 0; i < titles.size(); i++) {
                        String pth = titles.get(i).attr("data-file");
                        // A relative link such as /music/new/02.mp3 gets baseUrl in front; a link
                        // that is already absolute is kept as given.
                        if (!pth.startsWith("http"))
                            pth = baseUrl + pth;
                        // The row layout is PlanA's.
                        String[] titleArtist = PlanA.splitTitle(titles.get(i).attr("data-title"), "-");
                        String time = "--:--";
                        try {
                            // Reads two nested cells joined by a blank line, as in "3:17\n\n256
                            // kbps"; a missing cell or child throws and leaves "--:--".
                            time = times.get(i).child(0).child(0).text() + "\n\n" + times.get(i).child(2).child(0).text();
                        } catch (Exception e) {}
                        // Six strings per row: title, artist, absolute link, an empty string, time
                        // and the cell's id.
                        rows.add(new String[]{titleArtist[0], titleArtist[1],
                                pth, "", time, titles.get(i).attr("id")});
                    }
                } catch (IOException e) {
                }
                return rows;
            }

            @Override
            protected void onPostExecute(ArrayList<String[]> rows) {
                tracks.addAll(rows);
                adapter.notifyDataSetChanged();
            }
        }.execute();
    }
}
