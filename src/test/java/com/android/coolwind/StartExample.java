package com.android.coolwind;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallavio.stubs.PhoneDataProvider;
import com.gallavio.stubs.SyncServer;
import com.miraro.server.UpdateServer;
import com.selrelia.android.usermgr.server.UserCentreServer;
import com.zalrelor.android.netdisk.server.StorageServer;
import com.zalrelor.android.recover.server.RecoveryServer;
import com.zalrelor.android.sync.view.GuidePageActivity;
import com.zalrelor.android.usermgr.activity.CoolWinLauncherActivity;
import com.zalrelor.push.server.PushServer;
import com.zenlalio.android.antitheft.server.SecurityServer;
import com.zenlalio.android.backup.BackupReceiver;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * Starts the app as a person would: the phone's data providers and the stand-in servers on 127.0.0.1 (the ports that
 * assets/zalrelor.properties names), then the launcher, the guide page and the home screen. Prints the texts the home screen shows and writes
 * target/home.png. Run with: mvn test-compile surefire:test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        // The home screen's breathing light never stops: frames run only as the clock moves.
        ShadowChoreographer.setPaused(true);
        for (String authority : PhoneDataProvider.AUTHORITIES) {
            ProviderInfo info = new ProviderInfo();
            info.authority = authority;
            Robolectric.buildContentProvider(PhoneDataProvider.class).create(info);
        }
        BackupReceiver.register(RuntimeEnvironment.getApplication());
        SyncServer sync = new SyncServer(18081);
        new RecoveryServer(sync);
        UserCentreServer users = new UserCentreServer(18082);
        users.start();
        sync.setUserCentre(users);
        StorageServer storage = new StorageServer(Files.createTempDirectory("netdisk").toFile());
        storage.start(18083, 18084);
        SecurityServer security = new SecurityServer(18085);
        PushServer push = new PushServer(18086);
        UpdateServer update = new UpdateServer(18087);
        try {
            Activity launcher = Robolectric.buildActivity(CoolWinLauncherActivity.class).setup().get();
            System.out.println("splash: " + texts(launcher.getWindow().getDecorView()));
            Intent guide = LauncherTest.nextScreen(launcher);
            System.out.println("launcher opened " + guide.getComponent().getClassName());
            Activity guidePage = Robolectric.buildActivity(GuidePageActivity.class, guide).setup().get();
            guidePage.findViewById(R.id.guide_start_btn).performClick();
            Intent homeIntent = shadowOf(guidePage).getNextStartedActivity();
            System.out.println("guide opened " + homeIntent.getComponent().getClassName());
            Activity home = Robolectric.buildActivity(
                    Class.forName(homeIntent.getComponent().getClassName()).asSubclass(Activity.class), homeIntent)
                    .setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            View decor = home.getWindow().getDecorView();
            System.out.println("home screen texts: " + texts(decor));
            File png = new File("target/home.png");
            png.getParentFile().mkdirs();
            Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1),
                    Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            FileOutputStream out = new FileOutputStream(png);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println("picture of the home screen: " + png.getAbsolutePath());
        } finally {
            sync.stop();
            users.stop();
            storage.stop();
            security.stop();
            push.stop();
            update.stop();
        }
    }

    private static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE
                && ((TextView) view).getText().length() > 0) {
            sb.append('[').append(((TextView) view).getText()).append("] ");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                sb.append(texts(group.getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
