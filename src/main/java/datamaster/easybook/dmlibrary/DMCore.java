/*
 * Base activity that keeps the screen on, builds the device info and screen controller when
 * created, and routes menu commands, view clicks and status updates to that controller. Outside
 * code or subclasses may fill the telephony, SMS, dialer and location fields. Permission requests
 * started through CheckSecurity come back through onRequestPermissionsResult, which hands the
 * request code and result to each of those helpers that is set. Full-screen mode is remembered in
 * a flag and applied again when the activity resumes or regains focus. VAL and VALF pull a leading
 * number out of text and return 0 when nothing parses.
 */
package datamaster.easybook.dmlibrary;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

public class DMCore extends AppCompatActivity {
    public cColours Col = new cColours();
    public cDevice Dev;
    public cSMSConnect SMSConnect;
    public cDialer Dialer;
    public cTelephone Tel;
    public cLocationManager LocationManager;
    public cPacketClient Link;
    public cScreenController SC;
    private boolean hiddenSUI;

    /**
     * Shared listener: each callback first runs this activity's hook (doUpdate or doUpdateData,
     * which subclasses reach by overriding Update or UpdateData) and then forwards the same status
     * to SC. SC must therefore exist, so onCreate must already have run.
     */
    protected iUpdate UpdateListener = new iUpdate() {
        @Override
        public void Update(stat status) {
            doUpdate(status);
            SC.Update(status);
        }

        @Override
        public void UpdateData(stat status, int value) {
            doUpdateData(status, value);
            SC.UpdateData(status, value);

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Log.e("Core", "OnCreate-***********************************");

        Dev = new cDevice(this);
        // The menu, click, configuration and update paths all call SC, so none of them may run
        // before this assignment.
        SC = new cScreenController(this);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A GetMenu value of 0 means the screen has no menu, and returning false suppresses the
        // options menu entirely.
        if (SC.GetMenu() == 0) return false;
        getMenuInflater().inflate(R.menu.mainmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        int id = item.getItemId();

        // The action bar home/up button is passed on as command -1. Every other item id is passed
        // through unchanged, and the press is always reported as handled.
        if(id== android.R.id.home ) {
            SC.Command(-1);
        } else {
              SC.Command(id);
        }

        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Android delivers this callback only for changes the manifest declares the activity
        // handles itself. For other changes the activity is recreated and onCreate runs again.
        SC.ScreenChanged();


        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            Toast.makeText(this, "landscape", Toast.LENGTH_SHORT).show();

        }
        else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            Toast.makeText(this, "portrait", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops SMS handling while paused; SMSClient.onResume sets it up again.
        if(SMSConnect!=null) SMSConnect.Stop();
    }

    @Override
    protected void onResume() {
        Log.e("Core", "OnResume-Pre");
        super.onResume();
        Log.e("Core", "OnResume-Post");

        // The system can show the bars again while the activity is away, so full-screen mode is
        // applied again on resume if it was requested.
        if(hiddenSUI) hideSystemUI();

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Regaining focus, for example after a dialog closes, is another point where the hidden
        // bars are restored.
        if(hiddenSUI) hideSystemUI();
    }

    /**
     * The public View-argument signature lets layouts name this as an onClick handler. The clicked
     * view is handed on to the screen controller.
     */
    public void Click(View arg0) {
        SC.Click(arg0);
    }

    public void doUpdate(stat sta) {
        Update(sta);
    }

    /**
     * Empty hook for subclasses, called through doUpdate for every status the update listener
     * receives.
     */
    public void Update(stat sta) {

    }

    public void doUpdateData(stat sta, int ref) {
        UpdateData(sta, ref);
    }

    /**
     * Empty hook for subclasses, reached through doUpdateData with the status and its integer
     * value.
     */
    public void UpdateData(stat sta, int ref) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        // Only grantResults[0] is checked because CheckSecurity requests one permission at a time.
        // An empty array, as happens when the request is cancelled, counts as denied.
        boolean PermissionGranted = false;

        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Permission Granted
            PermissionGranted = true;
        }

        // Every helper that is set receives the result. Each compares requestCode with its own
        // constant (for example 997 in cDialer) and ignores other codes.
        if (SMSConnect!=null) SMSConnect.SecurityPassed(requestCode,PermissionGranted);
        if (LocationManager!=null) LocationManager.SecurityPassed(requestCode,PermissionGranted);
        if (Dialer!=null) Dialer.SecurityPassed(requestCode,PermissionGranted);


    }

    // ****************** PERMISSIONS ****************

    public boolean CheckSecurity(int RequestedPermission, String ThePermission) {

        // Returns true only when the permission is already held. On API 23 and later, if it is not
        // held, a request is started and false is returned, so the caller must wait for
        // onRequestPermissionsResult with the same RequestedPermission code. Below API 23
        // permissions are granted at install, so this returns true.
        if (Build.VERSION.SDK_INT >= 23) {
            //Marshmallow+
            if (checkSelfPermission(ThePermission)!= PackageManager.PERMISSION_GRANTED) {
                Log.w("CORE","REQ RequestedPermission");
                requestPermissions(new String[]{ThePermission}, RequestedPermission);
                return false;
            } else {
                //Permission Granted!
                Log.w("CORE","SEC PASS");
                return true;
            }
        } else {
            // pre-Marshmallow
            Log.w("CORE","SEC PASS");
            return true;
        }

    }


    /**
     * Collects the digits at the start of the trimmed text and parses them. For example, " 42abc"
     * gives 42. Text with no leading digit parses an empty string, which throws, so "abc" gives 0;
     * null input or a value beyond the int range also gives 0. A sign is not collected, so "-5"
     * gives 0 as well.
     */
    int VAL(String theString) {
        // Get leading Numerals from String.
        int r;
        String sVal;
        sVal = "";

        try {

            String trimmed=theString.trim();
            for (int i = 0; i < trimmed.length(); i++) {
                char c = trimmed.charAt(i);
                if ((c>='0') && (c<='9')) {
                    sVal=sVal+c;
                } else break;
            }
            r=Integer.valueOf(sVal);
        } catch (Exception e) {
            Log.e("Easybook","VAL " + theString + " -> EXCP");
            r=0;
        }
        return r;
    }

    /**
     * Works like VAL but also keeps '-' and '.' anywhere in the leading run, so "-3.5kg" gives
     * -3.5. Any run that Float cannot parse yields 0.
     */
    float VALF(String theString) {
        // Get leading Numerals, sign and decimal point from String.
        float r;
        String sVal;
        sVal = "";

        try {

            String trimmed=theString.trim();
            for (int i = 0; i < trimmed.length(); i++) {
                char c = trimmed.charAt(i);
                if ((c>='0') && (c<='9')||(c=='-')||(c=='.')) {
                    sVal=sVal+c;
                } else break;
            }
            r=Float.valueOf(sVal);
        } catch (Exception e) {
            Log.e("Easybook","VAL " + theString + " -> EXCP");
            r=0;
        }
        return r;
    }

    /**
     * Starts the app's launch activity as a new task with CLEAR_TOP, then ends the whole process.
     * Static state such as the cColours and cDevice fields therefore starts over. If there is no
     * package name or launch intent, the method only logs and returns.
     */
    public void RestartApp(){
        String PackName = getBaseContext().getPackageName();
        if (PackName==null) {
            Log.e("Core","Is null PackName");
            return;
        }
        Intent i = getPackageManager().getLaunchIntentForPackage(PackName);
        if (i==null) {
            Log.e("Core","Is null " + PackName);
            return;
        }
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        System.exit(0);
    }

    public void hideSystemUI() {
        // Full-Screeen Mode - Hide System GUI
        hiddenSUI = true;
        // The LAYOUT_* flags keep content laid out as if the bars were gone, so hiding or showing
        // the bars does not resize it. IMMERSIVE keeps the bars hidden while the user interacts,
        // until they swipe in from an edge.
        getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_IMMERSIVE
                );
    }

    public void showSystemUI() {
        // Show the system bars
        hiddenSUI = false;
        // Keeps the LAYOUT_* flags from hideSystemUI so content does not jump when the bars
        // return. Clearing hiddenSUI stops resume and focus changes from hiding the bars again.
        getWindow().getDecorView().setSystemUiVisibility(

                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                );
    }

}
