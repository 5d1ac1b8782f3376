package play.war.backoffice.utilities;

import android.content.Context;

import play.war.backoffice.OptionStorage;

/**
 * Keeps the install referrer.
 */
public class ReferrerReceiver {
    /**
     * True only when the stored referrer changed.
     */
    public static boolean setReferrer(Context context, String referrer) {
        return new OptionStorage(context).set(OptionStorage.REFERRER, referrer);
    }
}
