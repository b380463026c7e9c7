/*
 * Static shared state: a SnappyDB handle, an Activity, and the text and accent colors used by list
 * rows.
 */
package tj.fsociety.zk;

import android.app.Activity;
import android.graphics.Color;

import com.snappydb.DB;

public class AppState {
    static DB db;
    static Activity activity;

    static int textColor = Color.parseColor("#6D6D6D");
    static int accentColor = Color.parseColor("#3466D5");
}
