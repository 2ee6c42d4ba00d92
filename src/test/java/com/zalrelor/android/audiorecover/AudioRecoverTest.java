package com.zalrelor.android.audiorecover;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.android.coolwind.R;
import com.zalrelor.android.audiorecover.bean.TaskInfo;
import com.zalrelor.android.audiorecover.controller.AudioRecoverController;
import com.zalrelor.android.audiorecover.ui.AudioGridActivity;
import com.zalrelor.android.recover.server.RecoveryTestSupport;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AudioRecoverTest extends RecoveryTestSupport.WithServer {

	private com.zalrelor.android.netdisk.server.StorageServer files;

	@Before
	public void setUp() throws Exception {
		RecoveryTestSupport.pointHostAt("sync.cloud.example", server.getPort());
	}

	@After
	public void tearDown() throws Exception {
		RecoveryTestSupport.stopCloudDisk(files);
		// the task table outlives the test (the app's database stays open), so it is emptied
		AudioRecoverController.getInstance(context).getTaskListManager().removeAll();
		AudioRecoverController.getInstance(context).dispose();
	}

	/**
	 * The recording screen's backup sends the phone's two recordings to the cloud disk and the sync server; the
	 * recovery grid lists them, and the checked one is downloaded with its bytes and completes.
	 */
	@Test
	public void backedUpRecordingsAreListedAndTheCheckedOneRecovered() throws Exception {
		File dir = new File(Files.createTempDirectory("phone").toFile(), "Recordings");
		dir.mkdirs();
		files = RecoveryTestSupport.startCloudDisk(context, server, dir.getParentFile());
		for (int i = 1; i <= 2; i++) {
			File memo = new File(dir, "memo" + i + ".amr");
			Files.write(memo.toPath(), ("recording " + i).getBytes("UTF-8"));
			android.content.ContentValues v = new android.content.ContentValues();
			v.put("_data", memo.getPath());
			v.put("title", "memo" + i);
			v.put("_size", memo.length());
			v.put("_display_name", memo.getName());
			v.put("mime_type", "audio/amr");
			context.getContentResolver().insert(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
		}
		final org.robolectric.android.controller.ActivityController<com.zalrelor.android.sync.view.SyncAudioActivity> audio =
				Robolectric.buildActivity(com.zalrelor.android.sync.view.SyncAudioActivity.class).setup();
		final com.zalrelor.android.sync.view.SyncAudioActivity screen = audio.get();
		final java.lang.reflect.Field source = screen.getClass().getDeclaredField("mSyncSourceSnapshot");
		source.setAccessible(true);
		RecoveryTestSupport.waitFor("the screen's source", 30000, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return source.get(screen) != null;
			}
		});
		android.view.ViewGroup bar = (android.view.ViewGroup) screen.findViewById(R.id.zalrelor_common_bottom_bar_container);
		bar.getChildAt(bar.getChildCount() - 1).performClick();
		RecoveryTestSupport.waitFor("the recordings on the server", 30000, new Callable<Boolean>() {
			public Boolean call() {
				return sync.count(RecoveryTestSupport.USER, "audio") == 2;
			}
		});

		final AudioGridActivity grid = Robolectric.buildActivity(AudioGridActivity.class).setup().get();
		RecoveryTestSupport.recoverFirstOfTwo(grid);

		final TaskInfo[] done = new TaskInfo[1];
		RecoveryTestSupport.waitFor("the recovered recording", 10000, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				List<TaskInfo> tasks = AudioRecoverController.getInstance(context).getTaskListManager().getTasks();
				for (TaskInfo t : tasks) {
					if (t.taskStatus == TaskInfo.TaskStatus.SUCESS) {
						done[0] = t;
					}
				}
				return done[0] != null;
			}
		});
		assertArrayEquals("recording 1".getBytes("UTF-8"), Files.readAllBytes(new File(done[0].localAbsPath).toPath()));

		// leaving the audio screen stops the idle worker: the finished recovery keeps its status and its file
		audio.destroy();
		Thread.sleep(500);
		assertEquals(TaskInfo.TaskStatus.SUCESS, done[0].taskStatus);
		assertTrue(new File(done[0].localAbsPath).exists());
	}
}
