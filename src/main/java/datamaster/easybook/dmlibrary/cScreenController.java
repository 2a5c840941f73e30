/*
 * Owns the single current screen and drives its lifecycle. SetNewScreen finishes the old screen,
 * binds the new one, inflates its layout for the present orientation and sets the action bar
 * title, then calls Ready and Refresh. Push and Pop keep a back stack as a chain of ParentScreen
 * links, and the Up arrow follows whether a parent remains. Clicks, key events, status updates and
 * timer ticks are forwarded to whichever screen is current at that moment. A single repeating
 * Timer is kept; each tick hops to the UI thread and is dropped if its timer is no longer the live
 * one.
 */
package datamaster.easybook.dmlibrary;

import android.content.res.Configuration;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class cScreenController
    {
    private DMCore Mi;
    /**
     * Copied from the screen's ScrName each time a screen is set.
     */
    public String CurScreenName;
    /**
     * Current screen, null until the first SetNewScreen. GetMenu, the forwarders and ticks call it
     * unchecked, so a screen must be set before they run.
     */
    private cScreen CurScr;
    /**
     * Menu resource used when the current screen's menu() returns 0.
     */
    public int DefaultMenu;
    /**
     * The live timer, or null when stopped. TimerMethod compares it by identity to drop stale
     * ticks.
     */
    private Timer myTimer;
    private boolean TimerRun;
    private int TimerSetup;
    /**
     * Null until EnableActionBar is called, and every action bar call is skipped while it is null.
     */
    ActionBar ActBar;
    

    //**************************************************************************************************
    //   CONTROLLER
    //**************************************************************************************************

    private Runnable Timer_Tick = new Runnable() { public void run() { CurScr.Timer(); } };
    
    public cScreenController(DMCore MainAct)
        {
        Mi = MainAct;
        }

    public void EnableActionBar()
        {
        // Takes the support action bar from the activity, which can be null if the theme has none.
        EnableActionBar(Mi.getSupportActionBar());
        }
    
    public void EnableActionBar(ActionBar bar)
        {
        ActBar = bar;
        }
    
    public void NavUP()
        {
        // Up navigation behaves the same as a pop, so the current screen can still veto it through
        // Returning.
        PopScreen();
        }
    
    //---------------------------------------------------------------------------------------------------------------
    //  GetMenu
    //---------------------------------------------------------------------------------------------------------------
    public int GetMenu()
        {
        // For example, menu() returning 0 gives DefaultMenu, while any non-zero id wins.
        int M = CurScr.menu();
        if (M==0) M=DefaultMenu;
        return M;
        }
    
    //---------------------------------------------------------------------------------------------------------------
    //  ClearBackStack
    //
    //---------------------------------------------------------------------------------------------------------------
    public void ClearBackStack(int depth)
        {
        // Splices out the current screen's parent, so the next pop skips it. Depth 2 removes the
        // parent and the grandparent; depth 0 or 1 removes one. Once the chain runs out, further
        // levels change nothing.
        cScreen Backouts=CurScr.ParentScreen;
        if (Backouts!=null) CurScr.ParentScreen=Backouts.ParentScreen;
        if (depth >1) ClearBackStack(depth-1);
        }
    
    
    //---------------------------------------------------------------------------------------------------------------
    //  PopUpScreen
    //
    //---------------------------------------------------------------------------------------------------------------
    public void PopScreen()
        {
        // A screen that handles back itself returns true, and nothing changes.
        if (CurScr.Returning()) return;

        cScreen ParScr = CurScr.ParentScreen;
        boolean UpArrow=false;
        if (ParScr!=null)
            {
            // This makes the parent current, so CurScr below refers to the parent. The Up arrow
            // then depends on whether the parent has a parent of its own.
            SetNewScreen(ParScr);
            ParScr=CurScr.ParentScreen;
            if (ParScr!=null) UpArrow=true;
            if (ActBar!=null) ActBar.setDisplayHomeAsUpEnabled(true);
            }
        // With no parent, a pop keeps the current screen and only hides the Up arrow.
        if (ActBar!=null) ActBar.setDisplayHomeAsUpEnabled(UpArrow);
        }

    //---------------------------------------------------------------------------------------------------------------
    //  PushNewScreen
    //
    //---------------------------------------------------------------------------------------------------------------
    public void PushNewScreen(cScreen NextScr)
        {
        // The link is set before switching, so the chain is already in place when the new screen's
        // Ready runs.
        NextScr.ParentScreen=CurScr;
        SetNewScreen(NextScr);
        if (ActBar!=null) ActBar.setDisplayHomeAsUpEnabled(true);
        // Enable UP
        }
    
    
    //---------------------------------------------------------------------------------------------------------------
    //   ScreenChanged
    //---------------------------------------------------------------------------------------------------------------
    public void ScreenChanged()
        {
        // Re-inflating creates new views, so the screen must fill them again in ScreenChanged or
        // Refresh.
        doLayoutChange();
        CurScr.ScreenChanged();
        CurScr.Refresh();
        }
    //---------------------------------------------------------------------------------------------------------------
    //  doLayoutCHange
    //---------------------------------------------------------------------------------------------------------------
    public void doLayoutChange()
        {
        // Portrait always uses layout() and adds keep-screen-on. Landscape uses landscapelayout()
        // unless it returns 0. The keep-screen-on flag is never cleared in this class.
        if (Mi.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            {
            Mi.setContentView(CurScr.layout());
            Mi.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        
        else if (CurScr.landscapelayout() == 0) Mi.setContentView(CurScr.layout());
                                        else Mi.setContentView(CurScr.landscapelayout());
        }
    //---------------------------------------------------------------------------------------------------------------
    //  SetNewScreen
    //---------------------------------------------------------------------------------------------------------------
    public void SetNewScreen(cScreen ToNewScreen)
        {
        
        // The old screen's Finish runs before the new one is bound, while the old layout is still
        // shown.
        if (CurScr!=null) CurScr.Finish();
            ToNewScreen.SetMi(Mi,this);
        // The running timer was started for the old screen, and stopping it keeps its ticks from
        // reaching the new one.
        if (TimerRun) StopTimer(); // CHECK IF NEEDED
        CurScr = ToNewScreen;  // Swap to new
        

        CurScreenName=CurScr.ScrName();
        // The layout must be set before Ready, because Ready and Refresh look views up in it.
        doLayoutChange();
        
        if (ActBar!=null) ActBar.setTitle(CurScreenName);
        // Clears any subtitle a previous screen set.
        if (ActBar!=null) ActBar.setSubtitle("");

        
        Log.w("ME","#### New Screen "+CurScreenName+" ####");

        CurScr.Ready();
        CurScr.Refresh();
        }
    
    //---------------------------------------------------------------------------------------------------------------
    //  UPDATE
    //---------------------------------------------------------------------------------------------------------------
    public void Update(stat Status)
        {
        CurScr.Update(Status);
        }
    
    public void UpdateData(stat Status,int RefInteger)
        {
        CurScr.UpdateData(Status,RefInteger);
        }

    //---------------------------------------------------------------------------------------------------------------
    //  CMD
    //---------------------------------------------------------------------------------------------------------------
    public void Cmd(View v)
        {
        Click(v);
        }

    //---------------------------------------------------------------------------------------------------------------
    //  CLICK
    //---------------------------------------------------------------------------------------------------------------
    public void Click(View v)
        {
        // The clicked view's id becomes the command code passed to the current screen.
        int Rid=v.getId();
        Log.i("Easybook", "Button Pressed " + Rid);
        CurScr.Command(Rid);
        }
    
    
    //---------------------------------------------------------------------------------------------------------------
    //  Command
    //---------------------------------------------------------------------------------------------------------------
    public void Command(int Rid)
        {
        // Lets other code send a command id to the current screen without a view.
        CurScr.Command(Rid);
        }
   
    //---------------------------------------------------------------------------------------------------------------
    //  KeyListen
    //---------------------------------------------------------------------------------------------------------------
    public void KeyListen(final int Rid)
        {
        
        // Throws if the id is missing or is not a TextView. The listener reads CurScr only when a
        // key arrives, so it reaches whichever screen is current then.
        TextView Tv = (TextView) Mi.findViewById(Rid);
        Tv.setOnKeyListener(new View.OnKeyListener()
            {
            public boolean onKey(View v, int keyCode, KeyEvent event)
                {
                
                // Only key-down is handled, so each press is seen once.
                if (event.getAction() == KeyEvent.ACTION_DOWN)
                    {
                    
                    if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) || (keyCode == KeyEvent.KEYCODE_ENTER))
                        {
                        // Enter and D-pad centre become Command(-2) then KeyPress(-2), and the
                        // event is consumed. Other keys go to KeyPress with their own code and
                        // fall through to normal handling.
                        CurScr.Command(-2);
                        CurScr.KeyPress(-2, Rid);
                        return true;
                        }
                    CurScr.KeyPress(keyCode, Rid);
                    }
                
                return false;
                }
            });

        }
    
    //---------------------------------------------------------------------------------------------------------------
    //  StartTimer
    //---------------------------------------------------------------------------------------------------------------
    public void StartTimer(int TimerInt)   // mS
        {
        // Only one timer runs at a time, so any previous one is cancelled first.
        QStopTimer();
        Log.e("Easybook", "#### Start Timer #### INT=" + TimerInt);
        TimerRun=true;
        // ThisTimer is captured so that each tick can check it is still the current timer.
        final Timer ThisTimer = myTimer = new Timer();
        // The first tick comes after TimerInt ms, then one every TimerInt ms. A value of 0 or less
        // makes schedule throw IllegalArgumentException.
        myTimer.schedule(new TimerTask() { @Override public void run() { TimerMethod(ThisTimer); } }, TimerInt, TimerInt);
        }


    private void QStopTimer()
        {
        // myTimer is null when nothing runs, and the resulting exception is swallowed.
        try
            {
            Log.e("Easybook", "#### QStop TICK ####");
            myTimer.cancel();
            }
        catch (Exception E)
            {
            // Dont care TimerClick
            }
        TimerRun=false;
        myTimer=null;
        }

    //---------------------------------------------------------------------------------------------------------------
    //  StopTimer
    //---------------------------------------------------------------------------------------------------------------
    public void StopTimer()
        {
        // Same as QStopTimer but logs the exception, which also happens when no timer is running.
        try
            {
            Log.e("Easybook", "#### Stop TICK ####");
            myTimer.cancel();
            }
        catch (Exception E)
            {
            Log.e("Easybook", "####  Failed Stop TICK ####");
            }
        // Clearing myTimer makes any tick already posted to the UI thread fail the identity check
        // and be dropped.
        TimerRun=false;
        myTimer=null;
        }


    // Thread Called
    private void TimerMethod(final Timer FromTimer)
        {
        // Called on the Timer thread. The screen callback is posted to the UI thread, where a
        // tick whose timer has been stopped since is dropped.
        Mi.runOnUiThread(new Runnable() { public void run() { if (FromTimer==myTimer) Timer_Tick.run(); } });  }  // RUN ON MAIN EXECUTER

    }
