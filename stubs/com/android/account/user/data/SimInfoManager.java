// Stand-in for the phone system's (ROM) record of the SIM cards the account last saw, kept in the app's private preferences.
package com.android.account.user.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class SimInfoManager {

    private static SimInfoManager sInstance;
    private final SharedPreferences mPrefs;

    private SimInfoManager(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences("rom_sim_info", Context.MODE_PRIVATE);
    }

    public static synchronized SimInfoManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SimInfoManager(context);
        }
        return sInstance;
    }

    /** Remembers the serial numbers of the SIM cards (one per slot, "" for an empty slot). */
    public void saveSimCards(List<String> sims) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putInt("count", sims.size());
        for (int i = 0; i < sims.size(); i++) {
            editor.putString("sim" + i, sims.get(i) == null ? "" : sims.get(i));
        }
        editor.apply();
    }

    public List<String> getSimCards() {
        List<String> sims = new ArrayList<String>();
        int count = mPrefs.getInt("count", 0);
        for (int i = 0; i < count; i++) {
            sims.add(mPrefs.getString("sim" + i, ""));
        }
        return sims;
    }

    public void setSimChecked(boolean checked) {
        mPrefs.edit().putBoolean("checked", checked).apply();
    }

    public boolean isSimChecked() {
        return mPrefs.getBoolean("checked", false);
    }
}
