package com.gallavio.android;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.gallavio.android.controller.AndroidController;
import com.gallavio.sync.source.app.AppSyncSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The engine's start: every available source is set up, registered and wired to the UI controller. */
@RunWith(RobolectricTestRunner.class)
public class AppInitializerTest {

    @Test
    public void initSetsUpTheSourcesAndTheController() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        final AppInitializer initializer = App.getInstance().getAppInitializer(context);
        // The launcher starts the engine from its worker thread.
        final Throwable[] failure = new Throwable[1];
        Thread worker = new Thread(() -> {
            try {
                initializer.initController();
            } catch (Throwable t) {
                failure[0] = t;
            }
        });
        worker.start();
        worker.join();
        if (failure[0] != null) {
            throw new AssertionError(failure[0]);
        }
        initializer.init();

        assertTrue(initializer.isInitialized());
        assertTrue(AndroidController.isInitialized());
        AndroidController controller = initializer.getController();
        assertSame(controller, AndroidController.getInstance());
        assertNotNull(controller.getCcSynchronizationController());
        assertSame(controller, initializer.getConfiguration().getController());

        AppSyncSource sms = initializer.getAppSyncSourceManager().getSource("sms");
        assertNotNull("the sms source is not registered", sms);
        assertNotNull(sms.getUISyncSourceController());
        assertSame(sms.getUISyncSourceController(), sms.getSyncSource().getListener());
        assertTrue(controller.computeNumberOfVisibleSources() > 0);
    }
}
