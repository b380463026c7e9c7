package tj.fsociety.zk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the player notification's buttons: "play" does what PlanA's play button does, "next"
 * plays the next track, both on the PlanA that AppState keeps.
 */
public class NotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!(AppState.activity instanceof PlanA)) return;
        PlanA planA = (PlanA) AppState.activity;
        if ("tj.fsociety.zk.ACTION_PLAY".equals(intent.getAction())) {
            planA.PlayClick(null);
        } else if ("tj.fsociety.zk.ACTION_NEXT".equals(intent.getAction())) {
            planA.playNext();
        }
    }
}
