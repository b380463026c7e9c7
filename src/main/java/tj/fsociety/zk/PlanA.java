/*
 * Runs the main screen of a music player: it reads paged track lists from web pages with Jsoup,
 * shows them in a ListView, streams the chosen row through one MediaPlayer, and lets the user keep
 * a saved playlist, download files or pick fixed radio streams. Navigation items, search
 * submission, scrolling and the retry dialog all funnel into loadTracks. loadTracks either fills
 * tracks at once (playlist, radio) or starts an AsyncTask that appends one page and advances
 * pageOffset. listGeneration is bumped under the activity lock on every list reset, so a page from
 * an older request is dropped. Playback runs playCurrent, then prepareAsync, onPrepared and the
 * 100 ms progressUpdater loop, and onCompletion moves on to the next row. A RemoteViews
 * notification mirrors the play state and is posted only while the activity is paused.
 */
package tj.fsociety.zk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.SearchView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.snappydb.DBFactory;
import com.snappydb.SnappydbException;
import com.zk.fm.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * Every MediaPlayer created in playCurrent reports preparation and completion back to this class.
 * togglePlaylist and downloadItem implement TrackActionListener and take a row position in tracks.
 */
public class PlanA extends AppCompatActivity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, NavigationView.OnNavigationItemSelectedListener, TrackActionListener {
    public static String userAgent = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/67.0.3396.99 Safari/537.36";
    Toolbar toolbar;
    NavigationView navigationView;
    // current track url
    String currentUrl="http://dll.zk.fm/music/9/8b/hiti_2018_-_dan_balan__matteo_-_allegro_ventigo_(zf.fm).mp3";
    /**
     * Navigation entries built in onCreate; onNavigationItemSelected matches a menu item id
     * against them to pick the category path that loadTracks appends to baseUrl.
     */
    List<NavItem> menuItems;
    /**
     * Rows shown by the list and the source for playback. Each String[] holds, by index: the text
     * before and after the title separator, the stream URL, an image URL (empty for fetched rows),
     * duration and bitrate joined by two newlines, and an id. songAdapter wraps this same list, so
     * it is cleared and refilled in place, never replaced.
     */
    ArrayList<String[]> tracks;
    /**
     * Saved entries, stored in the database under "playlist". Entries are matched by element 5,
     * and showPlaylist puts the same array objects into tracks.
     */
    ArrayList<String[]> playlist;
    /**
     * At most one player exists at a time: playCurrent releases the previous one before creating
     * the next. It is null until the first track is chosen and again after releasePlayer.
     */
    MediaPlayer player;
    ListView listView;
    ProgressBar loadingFooter;
    SeekBar seekBar;
    TextView durationView;
    TextView currentTimeView;
    RemoteViews notificationViews;
    NotificationManager notificationManager;
    Notification notification;
    String baseUrl = "http://muzmo.ru";
    /**
     * Path and query appended after baseUrl and "/". The values "playlist" and "radio" are filled
     * locally by loadTracks instead of being fetched.
     */
    String category = "new.php?sort=0";
    /**
     * Cleared while the seek bar is dragged, so the updater stops moving the thumb under the
     * user's finger.
     */
    Boolean progressUpdating = true;
    Boolean searchMode = false;
    /**
     * Last buffering percentage reported by the current player's listener.
     */
    int bufferPercent = 0;
    /**
     * Number of entries already received for the current list; it is sent as the start parameter
     * of the next page request.
     */
    int pageOffset = 0;
    /**
     * Incremented on every list reset. A loading task keeps the value it started with and ignores
     * its own results once this has changed.
     */
    int listGeneration = 0;
    /**
     * True only from onPrepared until the next playCurrent; seeking and auto-advance check it.
     */
    Boolean isPrepared = false;
    /**
     * Position in tracks of the row being played or about to be played. The list click, playNext
     * and togglePlaylist move it.
     */
    int currentIndex = 0;
    /**
     * Set by the first back press and cleared 2 seconds later; a second press inside that window
     * finishes the activity.
     */
    Boolean exitPressed = false;
    Boolean playlistMode = false;
    /**
     * Scroll end that last triggered loading, so onScroll asks for one page per new end instead of
     * on every scroll event at the bottom.
     */
    int lastScrollEnd;
    Boolean radioMode = false;
    /**
     * True between onPause and onResume; play state changes repost the notification only then.
     */
    Boolean inBackground = false;
    TrackListAdapter songAdapter;
    /**
     * Drawable ids for the bottom play button. The theme methods swap them, so updatePlayButton
     * picks the icon for the current theme.
     */
    int playIconRes = R.drawable.play;
    int pauseIconRes = R.drawable.pause;

    private Handler handler = new Handler();
    /**
     * Self-reposting loop, every 100 ms, that copies the player position to the seek bar and both
     * time labels. It is started by onPrepared and again after a seek drag, and removes itself on
     * its next run once progressUpdating is false.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if(progressUpdating == false){
                handler.removeCallbacks(progressUpdater);
                return;
            }

            // Any exception, for example while player is null between tracks, is swallowed and the
            // loop still reposts itself.
            try {
                seekBar.setProgress(player.getCurrentPosition());

                // Formats as mm:ss: 185000 ms gives 3 minutes and 185 − 180 = 5 seconds, so
                // "03:05".
                int currentTime = player.getCurrentPosition();
                String curDur_text = String.format("%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(currentTime),
                        TimeUnit.MILLISECONDS.toSeconds(currentTime) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(currentTime))
                );
                currentTimeView.setText(curDur_text);

                // The total length is formatted the same way as the position and read again on
                // every tick.
                int fixedTime = player.getDuration();
                String finDur_text = String.format("%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(fixedTime),
                        TimeUnit.MILLISECONDS.toSeconds(fixedTime) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(fixedTime))
                );

                durationView.setText(finDur_text);
            } catch (Exception e) {
            }
            handler.postDelayed(this, 100);
        }
    };

    /**
     * Returns false as soon as one permission is not granted; with no permissions given it returns
     * true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private AdView adView;
    /**
     * Builds the custom notification but does not post it. Its RemoteViews shows songname and has
     * play and next buttons that send broadcasts with the two action strings. updatePlayButton and
     * onPause repost this same object after changing notificationViews in place.
     */
    private void buildNotification(String songname) {
        notification = new Notification(R.mipmap.ic_launcher, null, System.currentTimeMillis());
        notificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationViews = new RemoteViews(getPackageName(), R.layout.notifaction_controll);
        notificationViews.setTextViewText(R.id.songname, songname);

        Intent notificationIntent = new Intent(this, PlanA.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                notificationIntent,
                0);

        notification.contentView = notificationViews;
        notification.contentIntent = contentIntent;
        // Auto-cancel removes the notification when its body is tapped, which brings this activity
        // back as single top.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        Intent playIntent =new Intent("tj.fsociety.zk.ACTION_PLAY");
        // Both broadcasts use request code 100, but their intents differ in action, so each button
        // keeps its own PendingIntent.
        PendingIntent pendingIntentPlaying = PendingIntent.getBroadcast(this, 100, playIntent, 0);
        notificationViews.setOnClickPendingIntent(R.id.play_notify,pendingIntentPlaying);
        Intent nextIntent=new Intent("tj.fsociety.zk.ACTION_NEXT");
        PendingIntent pendingIntentNext = PendingIntent.getBroadcast(this, 100, nextIntent, 0);
        notificationViews.setOnClickPendingIntent(R.id.next_notify,pendingIntentNext);
    }

    /**
     * Requests lasting music focus once, from onCreate. The listener only pauses the player and
     * updates the button.
     */
    private void setupAudioFocus() {
        AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
        		try{
	                // A transient or a lasting loss pauses. Other focus changes are ignored, and
	                // playback is not resumed when focus returns.
	                if ((focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT
	                        || focusChange == AudioManager.AUDIOFOCUS_LOSS) && player!=null) {
	                	updatePlayButton(false);
	                    player.pause();
	                }
                }catch(Exception e){

                }
            }
        };

        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        am.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    /**
     * Fetches the next page only for fetched lists, not for the playlist or radio. In search mode
     * more than 13 rows must already be loaded: a search that returned 10 results counts as
     * complete, and scrolling to its end sends no further request.
     */
    private void loadMoreIfNeeded(){
        if(!category.equals("playlist") && !category.equals("radio") && ( searchMode && tracks.size()>13 || !searchMode) ){
            loadTracks();
        }
    }

    /**
     * Recolours the bars, drawer and list, switches the bottom button icons, and writes the dark
     * colours into the static AppState fields, which outlive this activity instance. onCreate can
     * call it before songAdapter exists, hence the null check. player is also null at that point,
     * so the play icon is shown.
     */
    private void applyDarkTheme(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.darkColorPrimaryDark));
        }
        toolbar.setBackgroundColor(getResources().getColor(R.color.darkColorPrimary));
        navigationView.setBackgroundResource(R.color.darkColorPrimary);
        navigationView.setItemTextColor(ColorStateList.valueOf(Color.WHITE));
        navigationView.setItemIconTintList(ColorStateList.valueOf(Color.parseColor("#949494")));

        AppState.textColor = Color.WHITE;
        AppState.accentColor = Color.parseColor("#5A5A5A");
        ((ImageView)findViewById(R.id.butnext)).setImageResource(R.drawable.blnext);
        ((ImageView)findViewById(R.id.butdownload)).setImageResource(R.drawable.bldownload);

        pauseIconRes = R.drawable.blpause; // current pause icon
        playIconRes = R.drawable.blplay; // current play icon
        // update current play button
        updatePlayButton(player!=null && player.isPlaying());

        ListView list = (ListView)findViewById(R.id.list);
        LinearLayout bottom = (LinearLayout)findViewById(R.id.bottom);

        list.setBackgroundColor(getResources().getColor(R.color.darkColorPrimary));
        bottom.setBackgroundColor(getResources().getColor(R.color.darkColorPrimaryDark));

        if(songAdapter!=null)
            // refresh current items
            songAdapter.notifyDataSetChanged();
    }

    /**
     * Counterpart of applyDarkTheme with the light colours and icons. The theme switch calls one
     * or the other and then saves the choice.
     */
    private void applyLightTheme(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = PlanA.this.getWindow();
                window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        navigationView.setBackgroundColor(Color.WHITE);
        navigationView.setItemTextColor(ColorStateList.valueOf(Color.BLACK));
        navigationView.setItemIconTintList(ColorStateList.valueOf(Color.parseColor("#6D6D6D")));

        AppState.textColor = Color.parseColor("#6D6D6D");
        AppState.accentColor = Color.parseColor("#3466D5");

        ((ImageView)findViewById(R.id.butnext)).setImageResource(R.drawable.next);
        ((ImageView)findViewById(R.id.butdownload)).setImageResource(R.drawable.download);
        pauseIconRes = R.drawable.pause; // current pause icon
        playIconRes = R.drawable.play; // current play icon
        // update current play button
        updatePlayButton(player!=null && player.isPlaying());

        ListView list = (ListView)findViewById(R.id.list);
        LinearLayout bottom = (LinearLayout)findViewById(R.id.bottom);


        list.setBackgroundColor(Color.WHITE);
        bottom.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

        if(songAdapter!=null)
            // refresh current items
            songAdapter.notifyDataSetChanged();
    }

    /**
     * Downloads the row at currentIndex, named from its first two fields plus ".mp3". It does
     * nothing when the list is empty or currentIndex is past its end, which can happen because a
     * list reset leaves currentIndex unchanged.
     */
    public void DownloadClick(View v){
        if((tracks==null)) return;
        if(tracks.size()<1) return;
        if(currentIndex>=tracks.size()) return;
        currentUrl=tracks.get(currentIndex)[2];
        downloadTrack(currentUrl, tracks.get(currentIndex)[0]+" "+tracks.get(currentIndex)[1]+".mp3");
    }

    public void NextClick(View v) {
        playNext();
    }

    /**
     * Toggles the existing player. With no player yet it starts the row at currentIndex, which is
     * 0 before any row was tapped.
     */
    public void PlayClick(View v) {
        if (player!= null) {
            boolean isPlaying = false;
            if (player.isPlaying() == false) {
                player.start();
                isPlaying = true;
            } else {
                player.pause();
                isPlaying = false;
            }
            updatePlayButton(isPlaying);
        } else {
            if (tracks!=null && tracks.size() != 0){
                playCurrent();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan);
        // The database is opened before loadPlaylist runs below; if reading from it fails,
        // loadPlaylist falls back to an empty list.
        AppState.activity=this;
        try{
            AppState.db = DBFactory.open(this);
        } catch(SnappydbException e){
        }
        try {
            // A failure here leaves the notification fields unset. Every later use of them is
            // wrapped in a try block.
            buildNotification(getString(R.string.app_name));
        } catch (Exception e){
        }
        // attach duration view
        durationView = (TextView)findViewById(R.id.fixed_time);
        // attach current time view
        currentTimeView = (TextView)findViewById(R.id.mus_time);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // This must run after toolbar and navigationView are assigned, because applyDarkTheme
        // recolours both.
        if(isDarkMode()) applyDarkTheme();

        // The drawer menu's first four items must carry submenus; the group value of each NavItem
        // below selects which submenu it joins, 1 to 4 in order.
        Menu musicMenu = navigationView.getMenu().getItem(0).getSubMenu();
        Menu popularMenu = navigationView.getMenu().getItem(1).getSubMenu();
        Menu genreMenu = navigationView.getMenu().getItem(2).getSubMenu();
        Menu chartMenu = navigationView.getMenu().getItem(3).getSubMenu();

        // Each entry pairs a menu id with the path stored in its category field;
        // onNavigationItemSelected copies that path into category.
        menuItems = new ArrayList<>();
        menuItems.add(new NavItem(1, "Новинки", "new.php?sort=0", 1, R.drawable.new_music));
        menuItems.add(new NavItem(2, "Плейлист", "playlist", 1, R.drawable.playlist));
        menuItems.add(new NavItem(29, "Радио", "radio", 1, R.drawable.radio_menu));

        menuItems.add(new NavItem(3, "День", "top?sort=0", 2, R.drawable.popular));
        menuItems.add(new NavItem(4, "Неделя", "top?sort=1", 2, R.drawable.popular));
        menuItems.add(new NavItem(5, "Месяц", "top?sort=3", 2, R.drawable.popular));

        menuItems.add(new NavItem(6, "Поп", "genre?genre_id=2", 3, R.drawable.menunav));
        menuItems.add(new NavItem(7, "Рок", "genre?genre_id=6", 3, R.drawable.menunav));
        menuItems.add(new NavItem(8, "Рэп и хип-хоп", "genre?genre_id=3", 3, R.drawable.menunav));
        menuItems.add(new NavItem(9, "Альтернатива", "genre?genre_id=7", 3, R.drawable.menunav));
        menuItems.add(new NavItem(10, "Электроника", "genre?genre_id=8", 3, R.drawable.menunav));
        menuItems.add(new NavItem(11, "Шансон", "genre?genre_id=14", 3, R.drawable.menunav));
        menuItems.add(new NavItem(12, "Саундтреки", "genre?genre_id=4", 3, R.drawable.menunav));
        menuItems.add(new NavItem(13, "Метал", "genre?genre_id=10", 3, R.drawable.menunav));
        menuItems.add(new NavItem(14, "Классика", "genre?genre_id=28", 3, R.drawable.menunav));
        menuItems.add(new NavItem(15, "Танцевальная", "genre?genre_id=11", 3, R.drawable.menunav));
        menuItems.add(new NavItem(16, "Легкая", "genre?genre_id=16", 3, R.drawable.menunav));
        menuItems.add(new NavItem(17, "R’n’B", "genre?genre_id=19", 3, R.drawable.menunav));
        menuItems.add(new NavItem(18, "Джаз", "genre?genre_id=39", 3, R.drawable.menunav));
        menuItems.add(new NavItem(19, "Регги", "genre?genre_id=30", 3, R.drawable.menunav));
        menuItems.add(new NavItem(20, "Другое", "genre?genre_id=13", 3, R.drawable.menunav));

        menuItems.add(new NavItem(21, "HotCharts TOP-20", "charts/chart?idc=1", 4, R.drawable.top));
        menuItems.add(new NavItem(22, "Еврохит TOP-40", "charts/chart?idc=2", 4, R.drawable.top));
        menuItems.add(new NavItem(23, "Радио DFM: D-Чарт", "charts/chart?idc=3", 4, R.drawable.top));
        menuItems.add(new NavItem(24, "Big Love 20", "charts/chart?idc=5", 4, R.drawable.top));
        menuItems.add(new NavItem(25, "Shazam: Top 100", "charts/chart?idc=24", 4, R.drawable.top));
        menuItems.add(new NavItem(26, "SKY Парад", "charts/chart?idc=10", 4, R.drawable.top));
        menuItems.add(new NavItem(27, "Energy NRJ Hot 30", "charts/chart?idc=11", 4, R.drawable.top));
        menuItems.add(new NavItem(28, "SuperChart", "charts/chart?idc=22", 4, R.drawable.top));

        // Each added item is checkable, so the drawer can highlight the selected list.
        for(int i=0;i<menuItems.size();i++){
            if(menuItems.get(i).group == 1){
                musicMenu.add(0, menuItems.get(i).id, 0, menuItems.get(i).title)
                        .setIcon(menuItems.get(i).icon).setCheckable(true);
            }else if(menuItems.get(i).group == 2){
                popularMenu.add(0, menuItems.get(i).id, 0, menuItems.get(i).title)
                        .setIcon(menuItems.get(i).icon).setCheckable(true);
            }else if(menuItems.get(i).group == 3){
                genreMenu.add(0, menuItems.get(i).id, 0, menuItems.get(i).title)
                        .setIcon(menuItems.get(i).icon).setCheckable(true);
            }else if(menuItems.get(i).group == 4){
                chartMenu.add(0, menuItems.get(i).id, 0, menuItems.get(i).title)
                        .setIcon(menuItems.get(i).icon).setCheckable(true);
            }
        }

        getSupportActionBar().setElevation(0);
        searchMode = false;
        Bundle extras = new Bundle();
        extras.putString("max_ad_content_rating", "MA");

        // Asks for storage access up front. Request code 1 is also used by downloadTrack and is
        // answered in onRequestPermissionsResult.
        String[] perms = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
        if (!hasPermissions(this, perms)) {
            ActivityCompat.requestPermissions(this, perms, 1);
        }
        loadPlaylist();
        tracks = new ArrayList<>();
        listView = (ListView) findViewById(R.id.list);
        // The spinner footer is added before setAdapter, which older ListView versions require. It
        // is not selectable and is visible only while a page is loading.
        loadingFooter = (ProgressBar) getLayoutInflater().inflate(R.layout.progressfooter, null);
        loadingFooter.setVisibility(View.GONE);
        listView.addFooterView(loadingFooter, null, false);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // totalItemCount includes the footer, so the end is reached only when the footer
                // row is on screen. Example: 20 rows plus footer, first visible 12 and 9 visible
                // gives 21, equal to the total, so one page is requested and lastScrollEnd becomes
                // 21. Further events at 21 request nothing.
                int scrollEnd = firstVisibleItem + visibleItemCount;
                if (scrollEnd == totalItemCount) {
                    if (lastScrollEnd != scrollEnd) {
                        lastScrollEnd = scrollEnd;
                        loadMoreIfNeeded();
                    }
                }
            }
        });
        songAdapter = new TrackListAdapter(PlanA.this, tracks);
        listView.setAdapter(songAdapter);

        seekBar = (SeekBar) findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(new SeekBarListener());

        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer is not selectable, so a clicked position is always an index into
                // tracks.
                currentIndex = position;
                playCurrent();
            }
        });

        loadTracks();
        setupAudioFocus();
        // The saved state is applied before the listener is attached, so restoring the theme does
        // not run applyDarkTheme or saveDarkMode a second time.
        Switch themeSwitch = (Switch)navigationView.getHeaderView(0).findViewById(R.id.change_theme);
        if(isDarkMode())
            themeSwitch.setChecked(true);
        themeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    applyDarkTheme();
                else
                    applyLightTheme();
                saveDarkMode(isChecked);
            }
        });
    }

    /**
     * Linear scan comparing element 5, the id, of each saved entry.
     */
    public Boolean isInPlaylist(String trackId){
        Boolean res=false;
        for(int i=0;i<playlist.size();i++){
            if(playlist.get(i)[5].equals(trackId)){
                res=true;
                break;
            }
        }
        return res;
    }

    @Override
    public void togglePlaylist(int pos) {
        try {
            Toast toast;
            if (!isInPlaylist(tracks.get(pos)[5])) {
                // The same String[] object is now held by both lists.
                playlist.add(tracks.get(pos));
                toast = Toast.makeText(this, "Трек добавлен в плейлист", Toast.LENGTH_SHORT);
            } else if (category.equals("playlist")) {
                removeFromPlaylist(tracks.get(pos)[5]);
                currentIndex = 0;
                tracks.remove(pos);
                songAdapter.setSelectedPosition(0);
                songAdapter.notifyDataSetChanged();
                toast = Toast.makeText(this, "Трек удалён из плейлиста", Toast.LENGTH_SHORT);
            } else {
                toast = Toast.makeText(this, "Этот трек уже в Вашем плейлисте", Toast.LENGTH_SHORT);
            }
            toast.show();
            savePlaylist();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shows the pause icon while playing and the play icon otherwise. The bottom button uses the
     * theme-dependent ids and the notification uses the fixed light drawables. The notification is
     * reposted only while inBackground.
     */
    public void updatePlayButton(Boolean isPlaying) {
        ImageView playButton = (ImageView) findViewById(R.id.butplay);
        int newImg = 0;
        if (isPlaying){
            newImg = pauseIconRes;
            try{
                notificationViews.setImageViewResource(R.id.play_notify, R.drawable.pause);
                if(inBackground)
                    notificationManager.notify(1, notification);
            }catch(Exception e){
            }
        }else{
            newImg = playIconRes;
            try{
                notificationViews.setImageViewResource(R.id.play_notify, R.drawable.play);
                if(inBackground)
                    notificationManager.notify(1, notification);
            }catch(Exception e){
            }
        }

        playButton.setImageResource(newImg);
    }

    /**
     * Removes characters that are invalid in file names, then queues the URL with the system
     * DownloadManager into the public Downloads folder. Example: "A/B: C?.mp3" becomes "AB C.mp3".
     */
    public void downloadTrack(String url, String title) {
        title = title.replace("/","");
        title = title.replace("\"","");
        title = title.replace("*","");
        title = title.replace("<","");
        title = title.replace(">","");
        title = title.replace(":","");
        title = title.replace("?","");
        String[] perms = { Manifest.permission.WRITE_EXTERNAL_STORAGE };

        // Without permission it only asks for it and returns. Nothing is queued, so the user has
        // to start the download again after granting.
        if (!hasPermissions(this, perms)) {
            ActivityCompat.requestPermissions(this, perms, 1);
        } else {
            // Creates the Download folder under external storage when it is missing, before
            // DownloadManager writes into it.
            File folder = new File(Environment.getExternalStorageDirectory() +
                    "/Download");
            if (!folder.exists()) {
                folder.mkdirs();
            }
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            request.setMimeType("audio/MP3");
            request.setDescription("Загрузка Файла...");
            request.setTitle(title);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, title);
            DownloadManager manager = (DownloadManager) this .getSystemService(Context.DOWNLOAD_SERVICE);
            manager.enqueue(request);
            Toast.makeText(getApplicationContext(), "Загрузка Файла", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_share) {
            String appPackageName = getPackageName();
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Я использую приложения " + getString(R.string.app_name) + " и Вам рекомендую!");
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + appPackageName);
            startActivity(Intent.createChooser(sendIntent, "Поделиться"));
            return true;
        } else if (id == R.id.nav_send) {
            String appPackageName = getPackageName();
            try {
                // Tries the store app's market: scheme first and falls back to the web page when
                // no app handles that scheme.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }
            return true;

        }else if (id == R.id.politic){
            showPolicyDialog();
            return true;
        }
        // If no entry has this id, category keeps its previous value and that list is reloaded.
        for(int i=0; i<menuItems.size(); i++){
            if(menuItems.get(i).id == id)
                category = menuItems.get(i).category;
        }
        // pageOffset and listGeneration change together under the activity lock. The loading task
        // holds the same lock when it advances pageOffset, so an older task cannot add its page
        // count to the fresh offset.
        synchronized (this) {
            pageOffset = 0;
            listGeneration++;
        }
        // Reset so that onScroll can trigger loading again for the new, shorter list.
        lastScrollEnd = 0;
        tracks.clear();
        songAdapter.setSelectedPosition(-1);
        songAdapter.notifyDataSetChanged();
        loadTracks();
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void downloadItem(int pos) {
        downloadTrack(tracks.get(pos)[2], tracks.get(pos)[0] + " " + tracks.get(pos)[1] + ".mp3");
    }

    /**
     * Removes saved entries whose id equals trackId; the caller saves the list afterwards.
     */
    public void removeFromPlaylist(String trackId){
        for(int i=0;i<playlist.size();i++){
            if(playlist.get(i)[5].equals(trackId))
                playlist.remove(i);
        }
    }

    /**
     * Stored in the private preferences file "zk" under "dark" and read back by isDarkMode; apply
     * writes in the background.
     */
    public void saveDarkMode(boolean dark){
        SharedPreferences sp = getSharedPreferences("zk", MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        e.putBoolean("dark", dark);
        e.apply();
    }

    /**
     * Characters before the first sign go into the first part and later ones into the second;
     * every sign character is dropped and both parts are trimmed. Example with "-": "A - B-C"
     * gives "A" and "BC". Without a sign the second part is empty, and a null str is caught and
     * yields two empty strings.
     */
    public static String[] splitTitle(String str, String sign){
        String title = "", artist = "";
        Boolean state = true;
        try {
            for (int i = 0; i < str.length(); i++) {
                String ch = str.substring(i, i + 1);
                if (!ch.equals(sign)) {
                    if (state == true)
                        title += str.substring(i, i + 1);
                    else
                        artist += str.substring(i, i + 1);
                }else{
                    state = false;
                }
            }
        } catch (Exception e){
        }
        return new String[]{title.trim(),artist.trim()};
    }

    @SuppressLint("StaticFieldLeak")
    public void loadTracks(){
        if(category.equals("radio")){
            radioMode = true;
            loadRadioStations();
            return;
        }else if(category.equals("playlist")){
            playlistMode = true;
            showPlaylist();
            return;
        }
        radioMode = false;
        playlistMode = false;

        try {
            loadingFooter.setVisibility(View.VISIBLE);
        }catch(Exception e){
        }
        // The task records listGeneration when it is created on the main thread. After a reset,
        // the caller bumped that counter just before this call.
        new AsyncTask<Void, Void, Void>() {

            ArrayList<String[]> tmp_tracks;
            Boolean badQuery = false;
            Boolean gotRetry = false;
            int generation = listGeneration;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    tmp_tracks = new ArrayList<>();
                    // With pageOffset 30 and the default category, this requests baseUrl followed
                    // by "/new.php?sort=0&start=30".
                    Document document = Jsoup.connect(baseUrl + "/" + category +
                            "&start=" + pageOffset)
                            .timeout(10000).get();

                    // When the page carries this notice text, the results are treated as not ready
                    // yet. The task waits 2 seconds, and onPostExecute then starts another load
                    // instead of showing the retry dialog.
                    if(document.html().contains("Результаты поиска будут доступны в течении нескольких секунд")){
                        gotRetry = true;
                        try { Thread.sleep(2000);
                        } catch(Exception e){}
                    }

                    // get titles
                    Elements titles = document.select("td.play");
                    // Duration and bitrate come from the song-time cell at the same index as each
                    // play cell, so the two selections must line up.
                    Elements times = document.select("td.song-time");
                    int currentlyFound = titles.size();
                    // pageOffset moves forward by the number of entries on this page, unless the
                    // list was reset meanwhile. The next request then starts after them: with 0 and
                    // then 30 found, the second request asks for "&start=30".
                    synchronized (PlanA.this) {
                        if (generation == listGeneration)
                            pageOffset += currentlyFound;
                    }

                    for(int i=0; i< titles.size(); i++) {
                        // Relative file paths are made absolute by prefixing baseUrl.
                        String pth = titles.get(i).attr("data-file");
                        String trackId = titles.get(i).attr("id");
                        if(!pth.startsWith("http"))
                            pth = baseUrl+pth;

                        String data_title = titles.get(i).attr("data-title");
                        // Fields 0 and 1 of the row are the parts of data-title before and after
                        // its first "-".
                        String[] titles_artist = splitTitle(data_title, "-");
                        String duration = "--:--";
                        String bitrate = "";

                        // If the cell's nested structure is missing, the defaults "--:--" and an
                        // empty bitrate remain.
                        try {
                            duration = times.get(i).child(0).child(0).text();
                            bitrate = times.get(i).child(2).child(0).text();
                        } catch (Exception e) {}

                        tmp_tracks.add(
                                new String[]{
                                        titles_artist[0],
                                        titles_artist[1],
                                        pth,
                                        "",
                                        duration + "\n\n" + bitrate,
                                        trackId
                                }
                        );
                    }

                    // An empty page or an IOException, including the 10-second timeout, marks the
                    // query bad so the retry dialog appears.
                    if(currentlyFound==0)
                        badQuery = true;
                } catch (IOException e) {
                    badQuery = true;
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {

                try {
                    // The task may finish after the activity has started closing, or after the
                    // list was reset for another category or search. The views are then left alone.
                    if (!PlanA.this.isFinishing() && generation == listGeneration) {
                        loadingFooter.setVisibility(View.GONE);
                        // Rows are appended even when the page was empty or a retry follows.
                        tracks.addAll(tmp_tracks);
                        songAdapter.notifyDataSetChanged();
                        // A retry calls loadTracks again and returns before the bad-query check,
                        // so this path never shows the dialog.
                        if(gotRetry){
                            loadTracks();
                            super.onPostExecute(result);
                            return;
                        }
                        if (badQuery) {
                            showRetryDialog();
                        }
                    }
                } catch(Exception e){
                    Log.e("onPostExecute", "UI failed");
                }
                super.onPostExecute(result);
            }
        }.execute();
    }

    /**
     * Advances only while a next row exists. At the last row it does nothing, so playback stops at
     * the end of the list.
     */
    public void playNext(){
        if(tracks.size() > currentIndex+1){
            currentIndex++;
            playCurrent();
        }
    }

    /**
     * Stops a playing player, then releases it and sets player to null. Exceptions from either
     * step are swallowed, so a half-set-up player is still dropped.
     */
    public void releasePlayer() {
        if(player != null) {
            try {
                if (player.isPlaying()) {
                    player.stop();
                    player.reset();
                    player.release();
                }
            } catch (Exception e) {
            }
            try {
                player.release();
                player = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts the row at currentIndex. It highlights the row, replaces the player and prepares the
     * stream asynchronously; onPrepared starts playback and onCompletion advances. The button
     * shows pause right away, before preparation ends.
     */
    public void playCurrent(){
        if(currentIndex>=tracks.size()) return;
        songAdapter.setSelectedPosition(currentIndex);
        songAdapter.notifyDataSetChanged();
        // Cleared before the old player is released, so seeks and completions are ignored until
        // the new stream is ready.
        isPrepared = false;
        try {
            currentUrl=tracks.get(currentIndex)[2];

            releasePlayer();

            try{  notificationViews.setTextViewText(R.id.songname, tracks.get(currentIndex)[0] + " - " +tracks.get(currentIndex)[1]);     }catch(Exception e){}
            this.setTitle(tracks.get(currentIndex)[0]);
            player = new MediaPlayer();
            // setDataSource can throw IOException. The new player is then left unprepared and the
            // button keeps its previous icon.
            player.setDataSource(currentUrl);
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    bufferPercent = percent;
                }
            });
            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);
            player.prepareAsync();
            updatePlayButton(true);

        }catch (IOException e){
            e.printStackTrace();
        }
    }

    /**
     * Non-cancelable dialog. The positive button calls loadTracks again with the same category and
     * pageOffset; the negative one only closes it.
     */
    public void showRetryDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        builder.setMessage("Запрос вернул пустой результат, но Вы можете попробовать ещё раз!")
               .setCancelable(false)
               .setPositiveButton("Попробовать еще раз", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loadTracks();
                    }
                })
               .setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onBackPressed() {
        // Closes an open drawer instead of leaving the activity.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    // when media file finish playing
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // MediaPlayer also reports completion after an error that no error listener handled. The
        // isPrepared check keeps a stream that never prepared from skipping to the next row.
        if(isPrepared)
            playNext();
    }

    /**
     * Keeps the last position from the bar while dragging. On release it seeks only when the
     * player is prepared, then restarts the progress loop.
     */
    private class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
        Integer progress;
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            // i is in milliseconds, because onPrepared sets the bar's maximum to the track
            // duration.
            progress = i;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // The running progressUpdater sees this flag on its next tick and removes itself.
            progressUpdating = false;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            try {
                if (isPrepared)
                    player.seekTo(progress);
            } catch(Exception e){
            }
            handler.postDelayed(progressUpdater, 100);
            progressUpdating = true;
        }
    }
    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy(){
        try {
            // Removes the notification, stops the player and its progress updater, and closes the
            // database opened in onCreate.
            notificationManager.cancelAll();
        } catch (Exception e) { }
        releasePlayer();
        handler.removeCallbacks(progressUpdater);
        try {
            AppState.db.close();
        } catch(SnappydbException e) {}
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here. The first press shows a hint and arms exitPressed for 2000 ms; a
        // second press inside that window releases the player and finishes. Other keys get the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            if(exitPressed) {
                if (player != null)
                    player.release();
                finish();
                return true;
            }else{
                exitPressed = true;
                Toast.makeText(this, "Нажмите ещё раз для выхода!", Toast.LENGTH_SHORT).show();
                new Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            exitPressed = false;
                        }
                    }, 2000);
                return true;
            }
        }else
            return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // Posts the notification only if something is playing when the screen is left. player may
        // be null here, and the catch absorbs that case.
        inBackground = true;
        try {
            if (player.isPlaying())
                notificationManager.notify(1, notification);
        } catch (Exception e) {

        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Removes the notification once the activity is visible again.
        inBackground = false;
        try {
            notificationManager.cancelAll();
        } catch (Exception e) {
        }
        super.onResume();
    }

    // when media player ready to play
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Sets the seek bar range to the duration in milliseconds, then starts playback and the
        // 100 ms progress loop. A 185000 ms track gives a bar from 0 to 185000.
        isPrepared = true;
        seekBar.setMax(player.getDuration());
        mediaPlayer.start();
        handler.postDelayed(progressUpdater, 100);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Request code 1 comes from both onCreate and downloadTrack; the result is only shown as a
        // toast, and a download that was refused earlier is not resumed.
        switch (requestCode) {
            case 1: {
                String txt;
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    txt = "Загрузка файлов разрешен";
                else
                    txt = "Вы запретили загрузку файлов";
                Toast.makeText(this, txt, Toast.LENGTH_LONG).show();
            }
            return;
        }
    }

    public void showPlaylist(){
        // Replaces the visible rows with the saved entries; both lists then share the same array
        // objects.
        tracks.clear();
        songAdapter.notifyDataSetChanged();
        for(int i=0;i<playlist.size();i++)
            tracks.add(playlist.get(i));
        songAdapter.notifyDataSetChanged();
    }

    public Boolean isDarkMode(){
        SharedPreferences sp = getSharedPreferences("zk", MODE_PRIVATE);
        // Defaults to the light theme when no choice was saved.
        return sp.getBoolean("dark", false);
    }


    public void loadPlaylist(){
        ArrayList<String[]> tmp;
        try{
            // On any exception, for example a missing key or no usable database, the playlist
            // starts empty.
            tmp = AppState.db.getObject("playlist", ArrayList.class);
        }catch(Exception e){
            tmp = new ArrayList<>();
        }
        playlist = tmp;
    }

    public void savePlaylist(){
        try{
            // Writes the whole list under "playlist". Errors are ignored, so a failed write shows
            // up only as missing entries on the next start.
            AppState.db.put("playlist", playlist);
        }catch(Exception e){
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        final SearchView searchView = (SearchView) menu.findItem(R.id.menuSearch).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String paramString) {
                searchView.clearFocus();
                searchMode = true;
                synchronized (PlanA.this) {
                    pageOffset = 0;
                    listGeneration++;
                }
                tracks.clear();
                songAdapter.setSelectedPosition(-1);
                songAdapter.notifyDataSetChanged();
                category = "search?_pjax=%23mcont&q=" + Uri.encode(paramString);
                loadTracks();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String paramString) {
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Lists two pages. Notifications are cleared, and the chosen index is passed to Policy as the
     * string extra "position", "0" or "1".
     */
    public void showPolicyDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Пользовательское соглашение");
        String[] pageNames = {"Политика конфиденциальности", "Правообладателям"};


        builder.setItems(pageNames, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int position) {
                try {
                    notificationManager.cancelAll();
                } catch (Exception e) {
                }
                Intent intent = new Intent(PlanA.this, Policy.class);
                intent.putExtra("position", "" + position);
                startActivity(intent);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Replaces the rows with 15 fixed stations. Field 3 holds an image URL and field 5 a negative
     * id from -1 to -15, distinct for each station, so they can be saved to the playlist like
     * fetched rows.
     */
    public void loadRadioStations(){
        tracks.clear();
        songAdapter.notifyDataSetChanged();
        tracks.add(new String[]{
                "XIT FM",
                "Киев",
                "http://195.95.206.17/HitFM",
                "http://z1.fm/userdata/radio/20c36a401d69c001e5c39dccddc6a0d4.jpg",
                "",
                "-1"
        });
        tracks.add(new String[]{
                "Europa Plus",
                "Москва",
                "http://ep256.hostingradio.ru:8052/europaplus256.mp3",
                "http://z1.fm/userdata/radio/9dafb8fae7d990a8a8236660205c6b92.jpg",
                "",
                "-2"
        });
        tracks.add(new String[]{
                "Russian Mix",
                "Санкт-Петербург",
                "http://air.radiorecord.ru:8102/rus_320",
                "http://z1.fm/userdata/radio/9dd6987a6cb17cfa8bf92d0940515cfc.jpg",
                "",
                "-3"
        });
        tracks.add(new String[]{
                "Супердискотэка 90-х",
                "Санкт-Петербург",
                "http://online.radiorecord.ru:8102/sd90_128",
                "http://z1.fm/userdata/radio/745bbd94f784798b5c87c92c271b94a2.jpg",
                "",
                "-4"
        });
        tracks.add(new String[]{
                "Русское Радио",
                "Киев",
                "http://online-rusradio.tavrmedia.ua:8000/RusRadio",
                "http://z1.fm/userdata/radio/9b68b61093b18828eeb56f3e37f5cf83.jpg",
                "",
                "-5"
        });
        tracks.add(new String[]{
                "Kiss Fm",
                "Киев",
                "http://online-kissfm.tavrmedia.ua/KissFM",
                "http://z1.fm/userdata/radio/694e7fbc2a803dc542fc3796eae33983.jpg",
                "",
                "-6"
        });
        tracks.add(new String[]{
                "Nrj",
                "Москва",
                "http://ic2.101.ru:8000/v1_1",
                "http://z1.fm/userdata/radio/1e26fb4a082d0c8118756e6a1a732abe.jpg",
                "",
                "-7"
        });
        tracks.add(new String[]{
                "Русское Радио",
                "Москва",
                "http://rmgradio.gcdn.co/rr_m.mp3",
                "http://z1.fm/userdata/radio/d72b5868112abd62fffd886b11d4e0ea.jpg",
                "",
                "-8"
        });
        tracks.add(new String[]{
                "Record",
                "Санкт-Петербург",
                "http://online.radiorecord.ru:8101/rr_128",
                "http://z1.fm/userdata/radio/65f86ce09276af769efbb69aca52c41e.jpg",
                "",
                "-9"
        });
        tracks.add(new String[]{
                "Золотой Граммофон",
                "Москва",
                "http://icecast.russkoeradio.cdnvideo.ru/st31.mp3",
                "http://z1.fm/userdata/radio/0c380df825f691c7af83afadc027efd6.jpg",
                "",
                "-10"
        });
        tracks.add(new String[]{
                "Nrj",
                "Киев",
                "http://myradio.ua:8000/europaplusfm128.mp3",
                "http://z1.fm/userdata/radio/76d5481fadb964f0e259436204185300.jpg",
                "",
                "-11"
        });
        tracks.add(new String[]{
                "Люкс Фм",
                "Киев",
                "http://icecastdc.luxnet.ua/lux",
                "http://z1.fm/userdata/radio/89a595c0e3a45971e7cdf51ef223a42d.jpg",
                "",
                "-12"
        });
        tracks.add(new String[]{
                "Dfm Russian Dance",
                "Москва",
                "http://icecast.radiodfm.cdnvideo.ru/st03.mp3",
                "http://z1.fm/userdata/radio/7b0ca56823082e2edbd51632a5691914.jpg",
                "",
                "-13"
        });
        tracks.add(new String[]{
                "Record Rock",
                "Санкт-Петербург",
                "http://air.radiorecord.ru:8102/rock_320",
                "http://z1.fm/userdata/radio/5b6dd0bc2a1dbe0a0c78935532d2674f.jpg",
                "",
                "-14"
        });
        tracks.add(new String[]{
                "Авторадио",
                "Киев",
                "http://cast.radiogroup.com.ua:8000/avtoradio",
                "http://z1.fm/userdata/radio/8aef40b5d92529cc5af6128629ada190.jpg",
                "",
                "-15"
        });
        songAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The web item stops playback and clears notifications before opening RadioAct.
        if (id == R.id.web) {
            releasePlayer();
            try{
                notificationManager.cancelAll();
            }catch(Exception e) {}
            Intent intent = new Intent(this, RadioAct.class);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
