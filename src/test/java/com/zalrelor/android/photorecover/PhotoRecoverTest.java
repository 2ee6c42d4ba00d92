package com.zalrelor.android.photorecover;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.GridView;

import org.robolectric.RuntimeEnvironment;

import com.android.coolwind.R;
import com.zalrelor.android.common.utils.CDataDefine;
import com.zalrelor.android.download.provider.DownloadTask;
import com.zalrelor.android.photorecover.controller.PhotoRecoverController;
import com.zalrelor.android.photorecover.ui.ImageGridActivity;
import com.zalrelor.android.recover.server.RecoveryServer;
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
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PhotoRecoverTest {

	private RecoveryServer server;
	private Context context;

	@Before
	public void setUp() throws Exception {
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		server = new RecoveryServer(0);
		RecoveryTestSupport.pointSyncHostAt(server.getPort());
		context = RuntimeEnvironment.getApplication();
		RecoveryTestSupport.login(context);
	}

	@After
	public void tearDown() {
		PhotoRecoverController.getInstance(context).dispose();
		server.stop();
	}

	/** Two photos on the server are listed in the grid; the checked one is downloaded with its bytes and completes in the task list. */
	@Test
	public void listsPhotosAndRecoversTheCheckedOne() throws Exception {
		final byte[] first = "first photo bytes".getBytes("UTF-8");
		server.addPhoto("/DCIM/Camera/IMG_1.jpg", "IMG_1.jpg", first);
		server.addPhoto("/DCIM/Camera/IMG_2.jpg", "IMG_2.jpg", "second".getBytes("UTF-8"));

		final ImageGridActivity grid = Robolectric.buildActivity(ImageGridActivity.class).setup().get();
		final GridView view = (GridView) grid.findViewById(R.id.photo_rec_gridview);
		RecoveryTestSupport.waitFor("the photo list", 10000, new Callable<Boolean>() {
			public Boolean call() {
				return view.getAdapter() != null && view.getAdapter().getCount() == 2;
			}
		});

		view.performItemClick(view.getAdapter().getView(0, null, view), 0, 0);
		grid.findViewById(R.id.recovery_photo_btn_id).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}

		final File file = new File(CDataDefine.getExternalZalreLorDownCacheDir(context), "IMG_1.jpg");
		RecoveryTestSupport.waitFor("the recovered file", 10000, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				List<DownloadTask> tasks = PhotoRecoverController.getInstance(context).getTaskListManager().getTasks();
				return tasks.size() == 2 && tasks.get(1).state == DownloadTask.TaskState.SUCESS;
			}
		});
		assertArrayEquals(first, Files.readAllBytes(file.toPath()));
		assertFalse(new File(CDataDefine.getExternalZalreLorDownCacheDir(context), "IMG_2.jpg").exists());
	}
}
