// Stand-in for the Android support library's AppCompatActivity (no registry here serves it):
// a plain Activity whose support action bar hands on to the platform's action bar.
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {

    public ActionBar getSupportActionBar() {
        android.app.ActionBar bar = getActionBar();
        // Gives a new wrapper on each call, unlike the support library, which returns one cached
        // bar.
        return bar == null ? null : new ActionBar(bar);
    }
}
