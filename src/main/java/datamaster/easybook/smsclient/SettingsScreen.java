/*
 * Lets the user view and edit connection, label, text-encoding and sending-limit settings, which
 * are held in two stores: "SetUp" for connection values and "Stats" for limit values. Ready copies
 * the stored values into the fields and into the form. On Save, Command compares the form against
 * those fields, and if anything differs it writes every value back to both stores and restarts.
 * Ready must therefore run before Save is handled, because the fields are the baseline for
 * detecting changes.
 */
package datamaster.easybook.smsclient;

import datamaster.easybook.dmlibrary.cDevice;
import datamaster.easybook.dmlibrary.cScreen;
import datamaster.easybook.dmlibrary.cStore;

public class SettingsScreen extends cScreen
{
    /**
     * The values loaded in Ready, kept as the baseline that Save compares the form against.
     */
    String ConSetting;
    int ConPort;
    int ConChannel;
    private boolean UseCp1252;
    private int Limit;
    private int ResetDay;
    private boolean StopOnLimit;
    private boolean UseDelReport;
    private String sLabel;

    @Override
    public String ScrName() { return "Settings Ver "+cDevice.Version ; }
    @Override
    public void Ready()
    {
        cStore setup = new cStore(Mi,"SetUp");

        ConSetting = setup.LoadValue("IP");
        ConChannel = setup.LoadIntValue("CH");
        ConPort = setup.LoadIntValue("Port");

        // An empty stored address is replaced by a fixed default, so the form does not show a
        // blank address on first use.
        if ( ConSetting.length() == 0) ConSetting="192.168.10.51";
        sLabel=setup.LoadValue("Label");
        setText(R.id.edLabel,sLabel);
        setText( R.id.edPort,""+ConPort);
        setText( R.id.edIPAddress,ConSetting);
        setText( R.id.edChannel,""+ConChannel);
        UseCp1252 = setup.LoadBoolValue("UseCp1252");
        setSwitch(R.id.swUseCp1252,UseCp1252);

        cStore data=new cStore(Mi,"Stats");
        Limit=data.LoadIntValue("Limit");
        setText(R.id.edLimit,""+Limit);
        // A stored reset day of 0 is shown as 1, which matches the floor of 1 that
        // Statistics.LoadData applies.
        ResetDay=data.LoadIntValue("ResetDay"); if ( ResetDay==0 ) ResetDay=1;
        setText(R.id.edResetDay,""+ResetDay);
        StopOnLimit=data.LoadBoolValue("StopOnLimit");

        setSwitch(R.id.swBlock,StopOnLimit);
        // The store keeps the opposite of the switch, so the switch is on when DelReport is false.
        // Save writes the negation back, which keeps the round trip consistent.
        UseDelReport=!data.LoadBoolValue("DelReport");
        setSwitch(R.id.swDelReport,UseDelReport);

        Mi.showSystemUI();

    }
    @Override
    public int layout() { return R.layout.setting_s;  }
    @Override
    public void Command(int iControlId)
    {
        if (  iControlId == -1 ) Mi.SC.PopScreen();

        if ( iControlId == R.id.mnu_live ) Sc.SetNewScreen(new MainScreen());
        if ( iControlId == R.id.mnu_stats ) Sc.SetNewScreen(new ShowStats());
        if ( iControlId == R.id.mnu_restart) Mi.RestartApp();

        if ( iControlId == R.id.CmdSave )
        {
            boolean doit = false;

            String Setting = getEditText(R.id.edIPAddress);

            String sChannel=getEditText(R.id.edChannel);
            String sLabel=getEditText(R.id.edLabel);
            // parseInt throws NumberFormatException on empty or non-numeric text, which ends Save
            // before any value is written.
            int Channel = Integer.parseInt(sChannel);

            int Port=getIntEditText( R.id.edPort);

            if ( ConChannel != Channel ) doit=true;
            if ( !Setting.contentEquals(ConSetting) ) doit=true;
            if ( ConPort != Port ) doit=true;
            // This compares against the value already floored to 1. A stored 0 shown as an
            // unchanged 1 therefore does not count as a change.
            if ( ResetDay!= getIntEditText(R.id.edResetDay)) doit=true;
            if ( Limit != getIntEditText(R.id.edLimit) ) doit=true;
            if ( StopOnLimit != getSwitch(R.id.swBlock)) doit= true;
            if ( UseDelReport != getSwitch(R.id.swDelReport) ) doit=true;
            // The local sLabel shadows the field, so this.sLabel is the value loaded in Ready.
            if ( !sLabel.contentEquals(this.sLabel) ) doit=true;
            if ( UseCp1252 != getSwitch(R.id.swUseCp1252) ) doit=true;

            // Every value is written, not only the changed ones, and then the app restarts.
            // Statistics reads Limit, StopOnLimit and ResetDay only in LoadData from its
            // constructor, so an existing Statistics object does not see these keys until it is
            // built again.
            if ( doit )
            {
               cStore setup = new cStore(Mi,"SetUp");
                setup.SaveValue("IP",Setting);
                setup.SaveValue("CH",Channel);
                setup.SaveValue("Label",sLabel);
                setup.SaveValue("Port",Port);
                setup.SaveValue("UseCp1252",getSwitch(R.id.swUseCp1252));

                cStore data = new cStore(Mi, "Stats");
                data.SaveValue("Limit",getIntEditText(R.id.edLimit));
                data.SaveValue("StopOnLimit",getSwitch(R.id.swBlock));
                data.SaveValue("ResetDay",getIntEditText(R.id.edResetDay));

                data.SaveValue("DelReport",!getSwitch(R.id.swDelReport));

                Mi.RestartApp();
            }
        }
    }
}
