/*
 * List adapter for track rows backed by String[] entries; its Activity must be a PlanA. Each row
 * shows a name, an artist, a Glide-loaded image from element 3 and a time from element 4. The row
 * is tinted with the accent color when it is at selectedPosition. The overflow icon opens a popup
 * whose first item toggles playlist membership and whose second downloads, both forwarded to PlanA
 * by position. The icon is hidden in PlanA's radioMode, and the first item's label follows
 * playlistMode.
 */
package tj.fsociety.zk;

import android.app.Activity;
import android.graphics.Color;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zk.fm.R;

import java.util.List;

public class TrackListAdapter extends BaseAdapter {

    private final PlanA activity;
    private final List<String[]> datasource;

    public int selectedPosition=0;

    public TrackListAdapter(Activity activity, List<String[]> datasource) {
        super();
        // The cast throws ClassCastException for any activity that is not a PlanA.
        this.activity = (PlanA) activity;
        this.datasource = datasource;
    }

    /**
     * Does not redraw the list, so the caller has to refresh the adapter for the highlight to
     * move.
     */
    public void setSelectedPosition(int index) {
        selectedPosition = index;
    }

    public void showPopupMenu(final ImageView view, final int position)
    {
        PopupMenu popup = new PopupMenu(activity, view);
        if (activity.playlistMode) {
            // Item id 1 is used in both modes; only the label changes, and both labels call
            // togglePlaylist.
            popup.getMenu().add(1,1,0, "Удалить");
        } else {
            popup.getMenu().add(1,1,0, "Добавить в плейлист");
        }
        popup.getMenu().add(1,2,0,"Скачать");
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch(item.getItemId())
                {
                    case 1:
                        if (activity instanceof PlanA) {
                            activity.togglePlaylist(position);
                        }
                        return true;
                    case 2:
                        if (activity instanceof PlanA) {
                            activity.downloadItem(position);
                        }
                        return true;
                    default:
                }
                return onMenuItemClick(item);
            }
        });
        popup.show();
    }
    @Override
    public int getCount() {
        return datasource.size();
    }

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
        // Each row is inflated anew, so colors are reset explicitly below before the selection
        // override.
        view = activity.getLayoutInflater().inflate(R.layout.rowtrack, null, true);

        final ImageView pop = (ImageView) view.findViewById(R.id.pop);

        if (activity.radioMode) {
            pop.setVisibility(View.GONE);
        }

        pop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupMenu(pop, position);
            }
        });

        TextView time = (TextView) view.findViewById(R.id.radius);
        TextView name = (TextView) view.findViewById(R.id.name);
        TextView artist = (TextView) view.findViewById(R.id.address);

        // Non-selected rows take the shared gray from AppState; the selected row is switched to
        // white on the accent color.
        name.setTextColor(AppState.textColor);
        artist.setTextColor(AppState.textColor);
        time.setTextColor(AppState.textColor);

        if (position == selectedPosition) {
            view.setBackgroundColor(AppState.accentColor);
            name.setTextColor(Color.WHITE);
            artist.setTextColor(Color.WHITE);
            time.setTextColor(Color.WHITE);
        }

        name.setText(datasource.get(position)[0]);
        artist.setText(datasource.get(position)[1]);

        ImageView img = (ImageView) view.findViewById(R.id.img);
        // Element 3 is the image source; the launcher icon is shown until Glide finishes loading.
        Glide.with(this.activity)
                .load(this.datasource.get(position)[3])
                .placeholder(R.drawable.ic_launcher)
                .into(img);

        time.setText(datasource.get(position)[4]);
        return view;
    }

}
