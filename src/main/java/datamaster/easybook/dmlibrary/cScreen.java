/*
 * Base class for one app screen. Subclasses override the no-op hooks (name, layout ids, menu,
 * Ready, Refresh, Command, Timer, Update and the rest), and cScreenController calls them as
 * screens are set, pushed, popped, clicked or ticked. SetMi must run before any helper, because
 * the helpers reach views and system services through Mi and the controller through Sc. The
 * protected helpers look views up by resource id in the current content view. Most setters and
 * getters catch any failure, log it and carry on with a default, so a missing or wrongly typed
 * view does not throw. The navigation and timer helpers only forward to the controller.
 */
package datamaster.easybook.dmlibrary;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

public class cScreen
{
/**
 * Controller that owns this screen, set by SetMi and used by the key, timer and navigation
 * helpers.
 */
public cScreenController Sc;
/**
 * Previous screen in the back stack. PushNewScreen sets it to the screen being left, and PopScreen
 * returns to it; it is null on a screen that was never pushed.
 */
public cScreen ParentScreen;
/**
 * Main activity, which SetMi stores here and in App; every view lookup, resource and system
 * service goes through it.
 */
public DMCore Mi;


/**
 * Same object as Mi, typed as a plain Activity for subclasses.
 */
protected Activity App;

    // _______________________________________________________________________________________________________________
    //
    //                                                                          ANYTHING IN HERE CAN BE OVERWRITTEN
    // _______________________________________________________________________________________________________________


public void SetMi(DMCore Main, cScreenController Sco)
    {
    // Both fields get the same object, so DMCore must be an Activity subclass for this assignment
    // to compile.
    App=Mi=Main;
    Sc=Sco;
    }

    /**
     * Becomes the action bar title, and the controller logs it when this screen becomes current.
     */
    public String ScrName()  //Override
        {
    
        return "Null";
        }

    /**
     * Layout resource id passed to setContentView. It is used in portrait, and in landscape when
     * landscapelayout returns 0.
     */
    public int layout()  //Override
        {
        return 0;
        }
/**
 * Returning 0 makes landscape reuse layout().
 */
public int landscapelayout() //Override
    {
    return 0;
    }


    /**
     * A 0 here makes the controller fall back to its DefaultMenu.
     */
    public int menu()  //Override
       {
       return 0;
       }

    /**
     * Called each time the screen becomes current, including when popping back to it, after its
     * layout is set and before Refresh.
     */
    public void Ready()
        {
        }

    /**
     * Called after Ready, after each configuration change, and through doRefresh from any thread.
     */
    public void Refresh()
        {
        }

    /**
     * Called by the controller after the layout is re-inflated on a configuration change, and
     * before Refresh.
     */
    public void ScreenChanged()
        {
        }

    /**
     * Called on the outgoing screen before the next one is bound, also when popping back to a
     * parent.
     */
    public void Finish()
        {
        }
    //***************************************************************************************************************

    public void Command(int Rid)
        {
        }

    public void StatusChange(int Rid)
        {
        }

    /**
     * Runs on the UI thread for each tick of the controller's timer while this screen is current.
     */
    public void Timer()
        {
        }


    /**
     * Key is the key code from a listened view, or -2 after Enter or D-pad centre, which also
     * sends Command(-2). Rid is the id of the listened view.
     */
    public void KeyPress(int Key, int Rid)
        {
        }


    /**
     * PopScreen checks this first; returning true keeps this screen and skips the pop.
     */
    public boolean Returning()
        {
        return false;
        }
    //---------------------------------------------------------------------------------------------------------------
    //
    //  SYSTEM SETTINGS
    //---------------------------------------------------------------------------------------------------------------


    public void Update(stat Status)
        {
        }

    /**
     * Forwarded by the controller's UpdateData with the status and a reference number.
     */
    public void UpdateData(stat Status, int RefInteger)
        {
        }


/**
 * Runs Refresh directly when already on the main thread and otherwise posts it there, since views
 * may only be touched from the UI thread.
 */
protected void doRefresh()
        {
        boolean main = false;
        // Looper.isCurrentThread exists from API 23 only, so older versions compare thread objects
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) //noinspection ResourceType
            {
            if (Looper.getMainLooper().isCurrentThread()) main = true;
            }
            else if (Thread.currentThread() == Looper.getMainLooper().getThread()) main = true;

        if (main) Refresh();
        else Mi.runOnUiThread(new Runnable() { @Override public void run() { Refresh(); } });
        }
    
    //---------------------------------------------------------------------------------------------------------------
    //
    //  Library Extentions
    //---------------------------------------------------------------------------------------------------------------
    //---------------------------------------------------------------------------------------------------------------
    //  setBackBox - SET R.id.xxx BACKGROUND to R.drawable.xxx
    //---------------------------------------------------------------------------------------------------------------
    protected void setBackBox(int Rid , int RIDBackground)
        {
        // Any failure is caught and logged, and the background stays unchanged; this covers an id
        // not in the layout and a view that is not a LinearLayout.
        try
            {
            Drawable MDraw = Mi.getResources().getDrawable(RIDBackground);
            LinearLayout TV=(LinearLayout) (Mi.findViewById(Rid));
            TV.setBackground(MDraw);
            }
        catch(Exception E)
            {
            Log.e("Easybook","ERROR set BackBox "+E.toString());
            }
        }
    
    //---------------------------------------------------------------------------------------------------------------
    //  setText
    //---------------------------------------------------------------------------------------------------------------
    protected void setText(int Rid , String Text)
        {
        // A missing view, or one that is not a TextView, is logged and otherwise ignored.
        try
            {
            TextView TV=(TextView) (Mi.findViewById(Rid));
            TV.setText(Text);
            }
        catch(Exception E)
            {
            Log.e("Easybook","ERROR setText "+E.toString());
            }
        }
    
    //---------------------------------------------------------------------------------------------------------------
    //  setText Colour
    //---------------------------------------------------------------------------------------------------------------
    protected void setTextColour(int Rid , int Col)
        {
        // Col is a packed ARGB colour int, not a colour resource id.
        try
            {
            TextView TV=(TextView) (Mi.findViewById(Rid));
            TV.setTextColor(Col);
            }
        catch(Exception E)
            {
            Log.e("Easybook","ERROR setText Col "+E.toString());
            }
        }
    //---------------------------------------------------------------------------------------------------------------
    //  setImage
    //---------------------------------------------------------------------------------------------------------------
    protected void setIcon(int Rid , int Image)
        {
        ImageView IV;
        try
            {
            // setImageResource takes a drawable resource id, so Image must be one.
            IV= (ImageView) Mi.findViewById(Rid);
            IV.setImageResource(Image);
            }
        catch (Exception E)
            { Log.e("Easybook","ERROR setImage "+E.toString()); }
        }
    //--------------------------------------------------------------------------------------------------------------
    //  setSwitch
    //--------------------------------------------------------------------------------------------------------------
    protected void setSwitch(int Rid, boolean Value)
        {
        // Failures are swallowed without any log, unlike the other setters.
        try
            {
            Switch Swi=(Switch) Mi.findViewById(Rid);
            Swi.setChecked(Value);
            }
        catch (Exception E)
            {
            // Fail Silent
            }
            return;
        }
    //---------------------------------------------------------------------------------------------------------------
    //   getSwitch
    //---------------------------------------------------------------------------------------------------------------
    protected boolean getSwitch(int Rid)
        {
        boolean Data;
        // A missing or non-Switch view reads as false, the same as an unchecked switch.
        try
            {
            Switch Swi=(Switch) Mi.findViewById(Rid);
            Data=Swi.isChecked();
            }
        catch (Exception E)
            {
            Data=false;
            }
        return Data;
        }
    
    
    //---------------------------------------------------------------------------------------------------------------
    //  getEditTextInt  - GET EDIT BOX INTEGER  - BLANK RETURNS ZERO
    //---------------------------------------------------------------------------------------------------------------
    protected int getIntEditText(int Rid)
        {
        int Value;
        // Blank, non-numeric or out-of-range text gives 0, and so does a missing view, because
        // getEditText returns "". A 0 therefore cannot be told apart from a failure. For example
        // "42" gives 42, but " 42" gives 0 because parseInt does not trim.
        try
            {
            String S = getEditText(Rid);
            Value = Integer.parseInt(S);
            }
        catch (Exception E)
            {
            Value = 0;
            }
        return Value;
        }
    
    //---------------------------------------------------------------------------------------------------------------
    //  getEditText
    //---------------------------------------------------------------------------------------------------------------
    protected String getEditText(int Rid)
        {
        // Starts as "" so that a failed lookup returns an empty string, never null.
        String Data ="";
        try
            {
            EditText Et= (EditText) Mi.findViewById(Rid);
            Data = Et.getText().toString();
            
            }
        catch(Exception E)
            {
            Log.e("Easybook","ERROR getText "+E.toString());
            }
        return Data;
        }
    
    /**
     * Works like getEditText but accepts any TextView, so it can also read labels and buttons.
     */
    protected String getText(int Rid)
        {
        String Data ="";
        try
            {
            TextView Tv= (TextView) Mi.findViewById(Rid);
            Data = Tv.getText().toString();
            
            }
        catch(Exception E)
            {
            Log.e("Easybook","ERROR getText "+E.toString());
            }
        return Data;
        }

    //---------------------------------------------------------------------------------------------------------------
    //  setKeyListener
    //---------------------------------------------------------------------------------------------------------------
    protected void setKeyListener(int RId)
        {
        // Sends the view's key events to this screen's KeyPress and Command through the
        // controller. The view must exist and be a TextView, or this throws.
        Sc.KeyListen(RId);
        }
    
    //---------------------------------------------------------------------------------------------------------------
    //  setFocus
    //---------------------------------------------------------------------------------------------------------------
    protected void setFocus(int Rid)
        {
        // There is no try here: a missing view throws a NullPointerException, and a view that is
        // not an EditText throws a ClassCastException.
        EditText Et =  (EditText) Mi.findViewById(Rid);
        if (Et.requestFocus())
            {
            // The soft keyboard is forced visible only when the view actually took focus.
            Mi.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            InputMethodManager imm = (InputMethodManager) Mi.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(Et, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    
    //---------------------------------------------------------------------------------------------------------------
    //  hide
    //---------------------------------------------------------------------------------------------------------------
    protected void hide(int Rid)
        {
        View QV=Mi.findViewById(Rid);
        // A missing id is ignored, so the same call works on layouts that lack the view.
        if (QV==null) return; // Check Exists
        // GONE also frees the view's space in the layout; show restores it with VISIBLE.
        QV.setVisibility(View.GONE);
        }
    
    //---------------------------------------------------------------------------------------------------------------
    //  show
    //---------------------------------------------------------------------------------------------------------------
    protected void show(int Rid)
        {
        View QV=Mi.findViewById(Rid);
        if (QV==null) return; // Check Exists
        QV.setVisibility(View.VISIBLE);
        }
    
    //---------------------------------------------------------------------------------------------------------------
    //  setTimer
    //---------------------------------------------------------------------------------------------------------------
    protected void setTimer(int timesec)
        {
        // Converts seconds to milliseconds, so 5 gives 5000. Values above 2147483 overflow int.
        // The controller repeats at this period and replaces any running timer.
        Sc.StartTimer(timesec*1000);
        }
    
    
    protected void setmSTimer(int milliSec)
        {
        Sc.StartTimer(milliSec);
        }

    /**
     * Unlike PushScreen, this leaves the new screen's ParentScreen as it is.
     */
    protected void setScreen(cScreen Screen)
        {
        Sc.SetNewScreen(Screen);
        }
    
    
    /**
     * The controller records its current screen as Screen's parent, so PopScreen can return to it.
     */
    protected void PushScreen(cScreen Screen)
        {
        Sc.PushNewScreen(Screen);
        }

    //---------------------------------------------------------------------------------------------------------------
    //  HideKb
    //---------------------------------------------------------------------------------------------------------------
    protected void HideKb(int RId)
        {
        // A view in the window supplies the token. If the id is missing or is not a TextView, the
        // keyboard stays up and a message is logged.
        try
            {
            InputMethodManager imm = (InputMethodManager) Mi.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(((TextView)Mi.findViewById(RId)).getWindowToken(), 0);
            }
        catch (Exception E)
            {
            Log.e("Easybook", "*** NO HIDE KB ****");
            }
        }

    /**
     * The argument is in dp and the result is in pixels, rounded. At density 2.0, 10 gives
     * (int)(20.5) = 20.
     */
    protected int dp(int dps)
    {
    final float scale = Mi.getResources().getDisplayMetrics().density;
    return (int) (dps * scale + 0.5f);
    }



}
