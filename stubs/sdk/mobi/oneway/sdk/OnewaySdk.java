// Stand-in for the Oneway ad SDK (an ad service, not rebuilt here): it logs what it is configured with.
package mobi.oneway.sdk;

import android.app.Activity;
import android.util.Log;

public class OnewaySdk {

    public static void configure(Activity activity, String publishId) {
        Log.i("OnewaySdk", "configure publishId=" + publishId + " activity=" + activity.getClass().getName());
    }
}
