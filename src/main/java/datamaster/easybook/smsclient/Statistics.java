/*
 * Counts sent and received messages per day, per month and in total. It keeps the last seven
 * weekday totals and twelve month totals, and enforces an optional send limit, all persisted in
 * the "Stats" store. The constructor loads the saved state, then checks for a date change. IncTX
 * and IncRX update the live counters, and CheckDateChange moves the live day and month counts into
 * slot arrays indexed by Calendar weekday 1..7 and month 1..12 when the weekday changes. SaveData
 * and LoadData must use the same key names. The limit settings are written by SetLimit and by the
 * settings screen, and read back only in LoadData.
 */
package datamaster.easybook.smsclient;

import android.util.Log;

import datamaster.easybook.dmlibrary.DMCore;
import datamaster.easybook.dmlibrary.cStore;

import java.util.Calendar;

public class Statistics
{
    public int Limit;
    public boolean StopOnLimit;
    public int ResetDay;
    public int ResetCurMonth;
    public boolean LimitReached;
    /**
     * Sends counted since the last limit reset; IncTX compares this against Limit.
     */
    public int ResetMonthTX;

    public int MonthTX;
    public int MonthRX;
    public int TotalTX;
    public int TotalRX;
    int CurWDay;
    int CurDay;
    int CurMonth;
    /**
     * Slot indexes derived by AuxDates for the statistics screen.
     */
    int LastWeek;
    int Yesterday;
    int LastMonth;
    public int DayRX;
    public int DayTX;

    cStore data;
    /**
     * Sized 8 and 13 so that weekday 1..7 and month 1..12 index the arrays directly. Slot 0 is
     * never saved or loaded.
     */
    int WDaysRX[] = new int[8];
    int MonthsRX[] = new int[13];
    int WDaysTX[] = new int[8];
    int MonthsTX[] = new int[13];

    public boolean IncTX()
    {
        // The date check runs first, so a send after midnight archives the old day's count before
        // it is counted in the new day.
        CheckDateChange();
        TotalTX++;
        MonthTX++;
        DayTX++;
        // Post-increment means a save happens on every 12th call. Calls 1 to 11 see 0 to 10, call
        // 12 sees 11, and SaveData resets the counter to 0.
        if (AutoSaveTotal++>10)
            SaveData();

        // A Limit of 0 or less disables the check. LimitReached is set even when StopOnLimit is
        // false, but true is returned only when both apply.
        if ( Limit > 0)
        {
            // Counts this send first, so with Limit 100 the 101st send after a reset is blocked.
            if (++ResetMonthTX>Limit)
            {
                LimitReached=true;
                if ( StopOnLimit) return true;
            }
        }

        return false;
    }
    /**
     * Makes no date check and no autosave, so these counts are persisted only at the next
     * SaveData.
     */
    public void IncRX()
    {
        TotalRX++;
        MonthRX++;
        DayRX++;
    }

    /**
     * n must be 0..7, or the array access throws ArrayIndexOutOfBoundsException.
     */
    public int GetWeekDayTX( int n )
    {
        return WDaysTX[n];
    }
    public int GetWeekDayRX( int n )
    {
        return WDaysRX[n];
    }
    public int GetMonthTX( int n )
    {
        return MonthsTX[n];
    }
    public int GetMonthRX( int n )
    {
        return MonthsRX[n];
    }

    public Statistics( DMCore core)
    {
        data=new cStore(core,"Stats");
        LoadData();
        // Runs after LoadData, so a start on a later day archives the saved day's counts.
        CheckDateChange();
    }

    private boolean CheckDateChange()
    {
        Calendar cal = Calendar.getInstance();
        // months are kept 1..12 to match the stored slots
        int iMonth = cal.get(Calendar.MONTH) + 1;
        int iDay = cal.get(Calendar.DAY_OF_MONTH);
        int iWDay = cal.get(Calendar.DAY_OF_WEEK);


        // A new day is detected only by a weekday change. With a loaded CurWDay of 0, the first
        // call always counts as a new day, and the closing counts go to the unsaved slot 0.
        if ( iWDay != CurWDay) // new day
        {
           WDaysRX[CurWDay]=DayRX;
           WDaysTX[CurWDay]=DayTX;
           DayRX=DayTX=0;

           // The month rollover is checked only inside a day change.
           if ( iMonth != CurMonth ) // new Month
           {
               MonthsRX[CurMonth]=MonthRX;
               MonthsTX[CurMonth]=MonthTX;
               MonthRX=MonthTX=0;
           }

            // CurDay still holds the day being closed here. The limit resets only when that day
            // was ResetDay and CurMonth differs from ResetCurMonth.
            if ( CurDay == ResetDay ) // limit reset day
            {
                if ( CurMonth != ResetCurMonth)
                {
                    LimitReached=false;
                    ResetMonthTX=0;
                }
            }

            CurWDay=LastWeek=iWDay;
            CurMonth=iMonth;
            CurDay=iDay;
            // Saved at once, so a restart does not archive the same day again.
            SaveData();

            AuxDates();

            return true;
        }
        else
            return false;
    }
    private void AuxDates()
    {
        // January (1) gives LastMonth 12, and Sunday (weekday 1) gives Yesterday 7. LastWeek
        // equals today's weekday, because that slot still holds the same weekday from a week ago
        // until today closes.
        LastMonth=CurMonth-1;if ( LastMonth == 0 ) LastMonth=12;
        Yesterday=CurWDay-1; if ( Yesterday < 1 ) Yesterday=7;
        LastWeek=CurWDay;
    }

    public void SaveData()
    {
        // Restarts the IncTX autosave count.
        AutoSaveTotal=0;
        data.SaveValue("TotalTX",TotalTX);
        data.SaveValue("TotalRX",TotalRX);

        data.SaveValue("MonthTX",MonthTX);
        data.SaveValue("MonthRX",MonthRX);

        data.SaveValue("DayTX",DayTX);
        data.SaveValue("DayRX",DayRX);

        data.SaveValue("CurWDay",CurWDay);
        data.SaveValue("CurDay",CurDay);
        data.SaveValue("CurMonth",CurMonth);

        data.SaveValue("ResetMonthTX",ResetMonthTX);
        data.SaveValue("LimitReached",LimitReached);

        for ( int i = 1 ; i < 8 ; i++)
        {
            data.SaveValue("WDaysTX"+i,WDaysTX[i]);
            data.SaveValue("WDaysRX"+i,WDaysRX[i]);
            Log.w("Core","WDaysTX"+i +" >>> "+WDaysTX[i]);
        }
        for ( int i = 1 ; i < 13 ; i++)
        {
            data.SaveValue("MonthsTX"+i,MonthsTX[i]);
            data.SaveValue("MonthsRX"+i,MonthsRX[i]);
        }
    }

    private void LoadData()
    {
        TotalTX=data.LoadIntValue("TotalTX");
        TotalRX=data.LoadIntValue("TotalRX");

        MonthTX=data.LoadIntValue("MonthTX");
        MonthRX=data.LoadIntValue("MonthRX");

        DayTX=data.LoadIntValue("DayTX");
        DayRX=data.LoadIntValue("DayRX");

        CurWDay=data.LoadIntValue("CurWDay");
        CurDay=data.LoadIntValue("CurDay");
        CurMonth=data.LoadIntValue("CurMonth");

        ResetMonthTX=data.LoadIntValue("ResetMonthTX");
        LimitReached=data.LoadBoolValue("LimitReached");

        // AuxDates needs only CurWDay and CurMonth, which are already loaded.
        AuxDates();

        for ( int i = 1 ; i < 8 ; i++)
        {
            WDaysTX[i]=data.LoadIntValue("WDaysTX"+i);
            WDaysRX[i]=data.LoadIntValue("WDaysRX"+i);
            Log.w("Core","WDaysTX"+i +" <<< "+WDaysTX[i]);
        }
        for ( int i = 1 ; i < 13 ; i++)
        {
            MonthsTX[i]=data.LoadIntValue("MonthsTX"+i);
            MonthsRX[i]=data.LoadIntValue("MonthsRX"+i);
        }
        Limit=data.LoadIntValue("Limit");
        StopOnLimit=data.LoadBoolValue("StopOnLimit");
        ResetDay=data.LoadIntValue("ResetDay");
        ResetCurMonth=data.LoadIntValue("ResetCurMonth");
        // A missing or zero reset day becomes 1.
        if ( ResetDay < 1 ) ResetDay=1;


    }
    /**
     * Updates the limit fields immediately, and stores them together with the current ResetDay and
     * ResetCurMonth fields unchanged.
     */
    public void SetLimit( int Limit, boolean StopOnLimit, int when)
    {
        this.Limit=Limit;
        this.StopOnLimit=StopOnLimit;
        data.SaveValue("Limit",Limit);
        data.SaveValue("StopOnLimit",StopOnLimit);
        data.SaveValue("ResetDay",ResetDay);
        data.SaveValue("ResetCurMonth",ResetCurMonth);
    }
    /**
     * The number of IncTX calls since the last SaveData. It is not persisted.
     */
    private int AutoSaveTotal;
}
