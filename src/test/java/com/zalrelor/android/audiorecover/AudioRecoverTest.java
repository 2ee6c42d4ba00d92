package com.zalrelor.android.audiorecover;

import static org.junit.Assert.assertArrayEquals;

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

	@Before
	public void setUp() throws Exception {
		RecoveryTestSupport.pointHostAt("sync.cloud.example", server.getPort());
	}

	@After
	public void tearDown() throws Exception {
		// the task table outlives the test (the app's database stays open), so it is emptied
		AudioRecoverController.getInstance(context).getTaskListManager().removeAll();
		AudioRecoverController.getInstance(context).dispose();
	}

	/** Two recordings on the server are listed; the checked one is downloaded with its bytes and completes. */
	@Test
	public void listsRecordingsAndRecoversTheCheckedOne() throws Exception {
		final byte[] first = "first recording".getBytes("UTF-8");
		server.addAudio("/Sound/rec1.amr", "rec1", "amr", first);
		server.addAudio("/Sound/rec2.amr", "rec2", "amr", "second".getBytes("UTF-8"));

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
		assertArrayEquals(first, Files.readAllBytes(new File(done[0].localAbsPath).toPath()));
	}
}
