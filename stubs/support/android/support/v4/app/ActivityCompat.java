// Stand-in for the Android support library's ActivityCompat (no registry here serves it):
// checkSelfPermission hands on to the platform's Context.checkSelfPermission.
package android.support.v4.app;

import android.content.Context;

public class ActivityCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
