/*
 * Shows sent and received counts for today, yesterday, the same weekday last week, this month,
 * last month and all time. The counts are read from the Statistics object held by the SMSClient
 * host. Ready and Refresh both call UpdateStats, which rewrites every count view. Command switches
 * to the other screens or restarts.
 */
package datamaster.easybook.smsclient;

import datamaster.easybook.dmlibrary.cScreen;
import datamaster.easybook.dmlibrary.stat;

public class ShowStats extends cScreen
{
    @Override
    public void Ready()
    {
        Mi.showSystemUI();
        UpdateStats();
    }
    @Override
    public void Update(stat s) { doRefresh(); }
    @Override
    public void Refresh() { UpdateStats(); }
    @Override
    public String ScrName()
    {
        return "Statistics";
    }
    @Override
    public int layout() { return R.layout.statistics; }

    @Override
    public void Command(int iControl)
    {
        if (  iControl == -1 ) Mi.SC.PopScreen();

        if ( iControl == R.id.mnu_live ) Sc.SetNewScreen(new MainScreen());
        if ( iControl == R.id.mnu_settings ) Sc.SetNewScreen(new SettingsScreen());
        if ( iControl == R.id.mnu_restart) Mi.RestartApp();
    }

    private void UpdateStats()
    {
        // The cast throws ClassCastException unless the screen's host object is an SMSClient.
        SMSClient mAct = (SMSClient) Mi;
        Statistics stats=mAct.SMSStats;

        // Today's counts come from the live DayRX and DayTX, because today's weekday slot is
        // filled only when the day closes.
        setText(R.id.tvTodayRX,""+stats.DayRX);
        setText(R.id.tvTodayTX,""+stats.DayTX);
        // Yesterday, LastWeek and LastMonth are slot indexes computed by Statistics.AuxDates.
        setText(R.id.tvYesterdayRX,""+stats.GetWeekDayRX(stats.Yesterday));
        setText(R.id.tvYesterdayTX,""+stats.GetWeekDayTX(stats.Yesterday));
        setText(R.id.tvLastTX,""+stats.GetWeekDayTX(stats.LastWeek));
        setText(R.id.tvLastRX,""+stats.GetWeekDayRX(stats.LastWeek));

        setText(R.id.tvTX,""+stats.TotalTX);
        setText(R.id.tvRX,""+stats.TotalRX);

        setText(R.id.tvMonthTX,""+stats.MonthTX);
        setText(R.id.tvMonthRX,""+stats.MonthRX);

        setText(R.id.tvLastMonthTX,""+stats.GetMonthTX(stats.LastMonth));
        setText(R.id.tvLastMonthRX,""+stats.GetMonthRX(stats.LastMonth));

    }
}
