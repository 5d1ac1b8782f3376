/*
 * Singleton that starts the SDK's activities from the context stored by initialize, which must be
 * called before startActivity.
 */
package play.war.backoffice.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import play.war.backoffice.Constants;

/**
 * Starts the SDK's screens from the game's context, in the game activity's orientation.
 */
public class ActivityFactory {
    private static final ActivityFactory instance = new ActivityFactory();

    private Context context;

    public static ActivityFactory getInstance() {
        return instance;
    }

    public void initialize(Context context) {
        this.context = context;
    }

    public void startActivity(Intent intent) {
        // Only an Activity context has a requested orientation; any other context gives
        // unspecified, which SupportActivity then applies.
        int orientation = context instanceof Activity ? ((Activity) context).getRequestedOrientation() : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        intent.putExtra(Constants.OrientationKey, orientation);
        // NEW_TASK is needed because the stored context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
