// Stand-in for the phone maker's backup app (the ROM's): answers com.zenlalio.android.backup.action.BACKUP<APP> for the call settings, system settings, quick dial and launcher, keeping each one's settings on the phone; registered by the tests and the start example.
package com.zenlalio.android.backup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.Properties;

/**
 * An app's settings are the phone's store of them (settings(context, application)). A request with opr_type 0 (backup)
 * writes them into folder_path as "&lt;application&gt;.xml", 1 (restore) puts that file's settings back in the store,
 * -1 (cancel) has nothing left to stop. Each is answered on its notify_action: return 1 done, 0 failed, -1 cancelled;
 * percent 100; application.
 */
public class BackupReceiver extends BroadcastReceiver {

    /** The apps whose settings it backs up: the ends of the actions it answers. */
    static final String[] APPS = {"BACKUPCALLSETTING", "BACKUPSETTINGS", "BACKUPQUICKDIAL", "BACKUPLAUNCH"};

    /** Listens for the four actions, as the installed app does. */
    public static void register(Context context) {
        BackupReceiver receiver = new BackupReceiver();
        for (String app : APPS) {
            context.registerReceiver(receiver, new IntentFilter("com.zenlalio.android.backup.action." + app));
        }
    }

    /** The phone's settings of an app ("callsetting", "systemsetting", "quickdial", "launch"). */
    public static SharedPreferences settings(Context context, String application) {
        return context.getSharedPreferences("com.zenlalio.android.backup." + application, Context.MODE_PRIVATE);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String application = intent.getStringExtra("application");
        File file = new File(intent.getStringExtra("folder_path"), application + ".xml");
        SharedPreferences settings = settings(context, application);
        Properties p = new Properties();
        int ret = 1;
        try {
            if (intent.getIntExtra("opr_type", -1) == 0) {
                for (Map.Entry<String, ?> e : settings.getAll().entrySet()) {
                    p.setProperty(e.getKey(), String.valueOf(e.getValue()));
                }
                file.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(file);
                p.storeToXML(out, application);
                out.close();
            } else if (intent.getIntExtra("opr_type", -1) == 1) {
                InputStream in = new FileInputStream(file);
                p.loadFromXML(in);
                in.close();
                SharedPreferences.Editor editor = settings.edit().clear();
                for (String key : p.stringPropertyNames()) {
                    editor.putString(key, p.getProperty(key));
                }
                editor.commit();
            } else {
                ret = -1;
            }
        } catch (IOException e) {
            ret = 0;
        }
        context.sendBroadcast(new Intent(intent.getStringExtra("notify_action")).putExtra("return", ret)
                .putExtra("percent", 100).putExtra("application", application));
    }
}
