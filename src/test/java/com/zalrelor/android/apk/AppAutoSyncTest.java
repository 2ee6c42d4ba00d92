package com.zalrelor.android.apk;

import static org.junit.Assert.assertEquals;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;


import com.zalrelor.android.recover.server.RecoveryServer;
import com.zalrelor.android.recover.server.RecoveryTestSupport;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppAutoSyncTest extends RecoveryTestSupport.WithServer {

	/** Two installed user apps are backed up to the server and come back in the restore list; system apps are left out. */
	@Test
	public void backsUpInstalledAppsAndListsThemForRestore() throws Exception {
		install("com.example.notes", "Notes", "1.2", 12, 0);
		install("com.example.maps", "Maps", "3.0", 30, 0);
		install("com.example.system", "System thing", "1.0", 1, ApplicationInfo.FLAG_SYSTEM);

		final AppAutoSync sync = new AppAutoSync();
		sync.autoSync(context);
		RecoveryTestSupport.waitFor("the restore list", 15000, new Callable<Boolean>() {
			public Boolean call() {
				List<String> l = packages(sync.data);
				return l.contains("com.example.notes") && l.contains("com.example.maps");
			}
		});
		assertEquals(false, packages(sync.data).contains("com.example.system"));
		List<String> stored = new ArrayList<String>();
		for (RecoveryServer.StoredApp a : server.getApps(RecoveryTestSupport.USER)) {
			stored.add(a.packageName);
		}
		assertEquals(true, stored.contains("com.example.notes") && stored.contains("com.example.maps"));
		assertEquals(false, stored.contains("com.example.system"));
		for (AppInfoAppendBean b : sync.data) {
			if ("com.example.notes".equals(b.getPackageClass())) {
				assertEquals("Notes", b.getAppName());
				assertEquals("1.2", b.getAppVersion());
			}
		}
	}

	private static List<String> packages(List<AppInfoAppendBean> data) {
		List<String> l = new ArrayList<String>();
		synchronized (data) {
			for (AppInfoAppendBean b : new ArrayList<AppInfoAppendBean>(data)) {
				if ("false".equals(b.getDownload())) {
					l.add(b.getPackageClass());
				}
			}
		}
		return l;
	}

	private void install(String pkg, String label, String version, int code, int flags) {
		PackageInfo pi = new PackageInfo();
		pi.packageName = pkg;
		pi.versionName = version;
		pi.versionCode = code;
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = pkg;
		pi.applicationInfo.flags = flags;
		pi.applicationInfo.nonLocalizedLabel = label;
		pi.applicationInfo.sourceDir = "/data/app/" + pkg + ".apk";
		shadowOf(context.getPackageManager()).installPackage(pi);
	}
}
