/*
 * List adapter that draws each String[] track entry as a row and downloads it through the system
 * DownloadManager. getView inflates a fresh row for every position and highlights the row at
 * selectedPosition. It wires the download icon to downloadFile, passing element 2 as the URL and
 * elements 0 and 1 joined as the title. downloadFile first checks write-storage permission via
 * PlanA.hasPermissions. Without it, the method only requests the permission and returns, so the
 * user has to tap again once the permission is granted.
 */
package tj.fsociety.zk;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zk.fm.R;

import java.util.List;

public class DownloadListAdapter extends BaseAdapter {

    private final Activity activity;
    private final List<String[]> datasource;

    /**
     * Index of the highlighted row; it starts at 0, so the first row is highlighted until this is
     * changed.
     */
    public int selectedPosition=0;

    public DownloadListAdapter(Activity activity, List<String[]> datasource) {
        super();
        this.activity = activity;
        this.datasource = datasource;
    }

    /**
     * Redrawing is enough to move the highlight, because every row is re-inflated and the old
     * selected row comes back with layout defaults.
     */
    public void setSelectedPosition(int index) {
        selectedPosition = index;
        this.notifyDataSetChanged();
    }

    public void downloadFile(String url, String title){

        final String[] permissions = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        // Nothing is queued on this path; the download is dropped and must be started again after
        // the grant.
        if (!PlanA.hasPermissions(activity, permissions)) {
            ActivityCompat.requestPermissions(activity, permissions, 1);
            return;
        }

        Log.e("url", url);

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setMimeType("audio/MP3");
        request.setDescription("Загрузка Файла...");
        request.setTitle(title);
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The title passes through toFileName so that slashes in it cannot create subdirectories
        // under Downloads.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, toFileName(title));
        DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        dm.enqueue(request);
        Toast.makeText(activity, "Загрузка Файла", Toast.LENGTH_LONG).show();

    }

    /**
     * Replaces both slash kinds with underscores and maps the bare names . and .. to _; e.g.
     * "AC/DC Song.mp3" becomes "AC_DC Song.mp3".
     */
    private static String toFileName(String name) {
        String fileName = name.replace('/', '_').replace('\\', '_');
        if (fileName.equals(".") || fileName.equals("..")) {
            return "_";
        }
        return fileName;
    }

    @Override
    public int getCount() {
        return datasource.size();
    }

    /**
     * No item objects or ids are exposed; getView reads rows from datasource by position.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }
    @Override
    public long getItemId(int position) {
        return 0;
    }
    @Override
    public View getView(final int position, View rowView, ViewGroup parent) {

        View view;
        // A new row is inflated on every call and rowView is ignored, so only the selected row
        // needs explicit recoloring.
        view = activity.getLayoutInflater().inflate(R.layout.rowtrackplanb, null, true);

        TextView time = (TextView) view.findViewById(R.id.radius);
        TextView name = (TextView) view.findViewById(R.id.name);
        TextView artist = (TextView) view.findViewById(R.id.address);
        final ImageView down = (ImageView) view.findViewById(R.id.downloadbut);
        down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Element 2 is the URL; the title is element 0, a space, element 1 and ".mp3",
                // e.g. {"Song","Band",url,…} gives "Song Band.mp3".
                downloadFile(
                        datasource.get(position)[2],
                        (datasource.get(position)[0] + " " + datasource.get(position)[1]) + ".mp3"
                );
            }
        });

        if (position == selectedPosition) {
            down.setImageResource(R.drawable.download);
            view.setBackgroundResource(R.color.colorPrimaryDark);
            name.setTextColor(Color.WHITE);
            artist.setTextColor(Color.WHITE);
            time.setTextColor(Color.WHITE);
        }

        name.setText(datasource.get(position)[0]);
        artist.setText(datasource.get(position)[1]);
        // Element 4 fills the time view, so every entry needs at least five elements.
        time.setText(datasource.get(position)[4]);
        return view;
    }

}
