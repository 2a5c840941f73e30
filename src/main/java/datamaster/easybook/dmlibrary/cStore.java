/*
 * Wraps one private SharedPreferences file, named at construction, with typed load and save
 * helpers. Loads return a default for an absent key: 0, "" or false. Saves use commit, which
 * writes synchronously before returning, so calling them on the UI thread blocks it for the write.
 */
package datamaster.easybook.dmlibrary;

import android.content.SharedPreferences;

public class cStore
    {
    private String PrefName;
    private DMCore Mi;


    public cStore(DMCore MainAct,String prefName)
        {
        Mi = MainAct;
        PrefName=prefName;
        }



    /**
     * An absent key gives 0, so a stored 0 cannot be told apart from no value. A key stored as
     * another type throws ClassCastException.
     */
    public int LoadIntValue(String Key)
        {
        SharedPreferences prefs = Mi.getApplicationContext().getSharedPreferences(PrefName, Mi.MODE_PRIVATE);
        return(prefs.getInt(Key, 0));
        }

    public String LoadValue(String Key)
        {
        SharedPreferences prefs = Mi.getApplicationContext().getSharedPreferences(PrefName, Mi.MODE_PRIVATE);
        return(prefs.getString(Key, ""));
        }

    public boolean LoadBoolValue(String Key)
        {
        SharedPreferences prefs = Mi.getApplicationContext().getSharedPreferences(PrefName, Mi.MODE_PRIVATE);
        return(prefs.getBoolean(Key, false));
        }


    /**
     * Each save opens the preferences and commits one key on its own, and commit's boolean result
     * is ignored.
     */
    public void SaveValue(String Key,  int Value)
        {
        SharedPreferences prefs = Mi.getApplicationContext().getSharedPreferences(PrefName, Mi.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putInt(Key, Value);
        prefsEditor.commit();
        }

    public void SaveValue(String Key,  boolean Bol)
        {
        SharedPreferences prefs = Mi.getApplicationContext().getSharedPreferences(PrefName, Mi.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putBoolean(Key,Bol);
        prefsEditor.commit();
        }


    public void SaveValue(String Key, String Value)
        {
        SharedPreferences prefs = Mi.getApplicationContext().getSharedPreferences(PrefName, Mi.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString(Key, Value);
        prefsEditor.commit();
        }



    }
