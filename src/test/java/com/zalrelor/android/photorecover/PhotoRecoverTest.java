package com.zalrelor.android.photorecover;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;


import com.android.coolwind.R;
import com.zalrelor.android.common.utils.CDataDefine;
import com.zalrelor.android.download.provider.DownloadTask;
import com.zalrelor.android.photorecover.controller.PhotoRecoverController;
import com.zalrelor.android.photorecover.controller.TaskDbManager;
import com.zalrelor.android.photorecover.ui.ImageGridActivity;
import com.zalrelor.android.photorecover.ui.TaskListActivity;
import com.zalrelor.android.recover.server.RecoveryTestSupport;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhotoRecoverTest extends RecoveryTestSupport.WithServer {

	private com.zalrelor.android.netdisk.server.StorageServer files;

	/** Two pictures in the gallery, backed up by the picture sync (to the cloud disk, indexed on the sync server). */
	private void backUpTwoPictures(byte[] first) throws Exception {
		File dir = Files.createTempDirectory("gallery").toFile();
		files = RecoveryTestSupport.startCloudDisk(context, server, dir);
		for (int i = 1; i <= 2; i++) {
			File picture = new File(dir, "IMG_" + i + ".jpg");
			Files.write(picture.toPath(), i == 1 ? first : "second".getBytes("UTF-8"));
			android.content.ContentValues v = new android.content.ContentValues();
			v.put("_data", picture.getPath());
			v.put("title", "IMG_" + i);
			v.put("_size", picture.length());
			v.put("_display_name", picture.getName());
			v.put("mime_type", "image/jpeg");
			v.put("bucket_display_name", context.getString(R.string.zalrelor_camera));
			context.getContentResolver().insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		}
		RecoveryTestSupport.backUp(context, "photo");
		assertEquals(2, sync.count(RecoveryTestSupport.USER, "photo"));
	}

	@After
	public void tearDown() throws Exception {
		RecoveryTestSupport.stopCloudDisk(files);
		// as is the record of what the picture sync uploaded (the next test's server is new)
		new com.zalrelor.android.dao.MappingsPreferences(context, "photo").clear();
		// the task table outlives the test (the app's database stays open), so it is emptied
		PhotoRecoverController.getInstance(context).getTaskListManager().removeAll();
		PhotoRecoverController.getInstance(context).dispose();
	}

	/** Two backed-up photos are listed in the grid; the checked one is downloaded with its bytes and completes in the task list. */
	@Test
	public void listsPhotosAndRecoversTheCheckedOne() throws Exception {
		final byte[] first = "first photo bytes".getBytes("UTF-8");
		backUpTwoPictures(first);

		final ImageGridActivity grid = recoverFirstPhoto();

		final File file = new File(CDataDefine.getExternalZalreLorDownCacheDir(context), "IMG_1.jpg");
		waitForRecovered("the recovered file");
		assertArrayEquals(first, Files.readAllBytes(file.toPath()));
		assertFalse(new File(CDataDefine.getExternalZalreLorDownCacheDir(context), "IMG_2.jpg").exists());

		// The grid hands over to the task list screen, which shows the completed group and the task.
		android.content.Intent next = org.robolectric.Shadows.shadowOf(grid).getNextStartedActivity();
		assertEquals(TaskListActivity.class.getName(), next.getComponent().getClassName());
		TaskListActivity list = Robolectric.buildActivity(TaskListActivity.class, next).setup().get();
		final android.widget.ListView rows = (android.widget.ListView) list.findViewById(R.id.task_list_id);
		RecoveryTestSupport.waitFor("the task list", 5000, new Callable<Boolean>() {
			public Boolean call() {
				return rows.getAdapter() != null && rows.getAdapter().getCount() == 2;
			}
		});
		android.view.View row = rows.getAdapter().getView(1, null, rows);
		assertEquals("IMG_1", ((android.widget.TextView) row.findViewById(R.id.recovery_displayname_id)).getText().toString());

		// The task list is kept: after a restart the completed task is read back from the database.
		PhotoRecoverController.getInstance(context).dispose();
		List<DownloadTask> again = PhotoRecoverController.getInstance(context).getTaskListManager().getTasks();
		assertEquals(2, again.size());
		DownloadTask task = again.get(1);
		assertEquals(DownloadTask.TaskState.SUCESS, task.state);
		assertEquals("IMG_1", task.name);
		assertEquals(file, new File(task.filePath));
		assertEquals(task.url, task.id);
	}

	/**
	 * Waits for the download's callback to store the task as completed, its last write: the next test's task list
	 * would otherwise get the row back after this one's tear-down empties the table.
	 */
	private void waitForRecovered(String what) throws Exception {
		RecoveryTestSupport.waitFor(what, 10000, new Callable<Boolean>() {
			public Boolean call() {
				return new TaskDbManager(context).getDownloadCompletedTask().size() == 1;
			}
		});
	}

	/** Opens the grid, waits for the two photos, checks the first and confirms the recovery. */
	private ImageGridActivity recoverFirstPhoto() throws Exception {
		// the photos screen (home screen 16, the More menu's photo row) opens the grid from its recovery row
		com.zalrelor.android.sync.view.PictureSyncActivity photos = Robolectric.buildActivity(
				com.zalrelor.android.sync.view.PictureSyncActivity.class, new android.content.Intent(context,
						com.zalrelor.android.sync.view.PictureSyncActivity.class)).setup().get();
		photos.findViewById(R.id.spl_pr_layout_id).performClick();
		android.content.Intent open = org.robolectric.Shadows.shadowOf(photos).getNextStartedActivity();
		ImageGridActivity grid = Robolectric.buildActivity(ImageGridActivity.class, open).setup().get();
		RecoveryTestSupport.recoverFirstOfTwo(grid);

		return grid;
	}

	/** A download that fails is retried once with the photo looked up again by its server path, and then completes. */
	@Test
	public void failedDownloadIsRetriedByServerPath() throws Exception {
		final byte[] first = "retried photo".getBytes("UTF-8");
		backUpTwoPictures(first);
		server.failNextDownloads(1);

		recoverFirstPhoto();
		final File file = new File(CDataDefine.getExternalZalreLorDownCacheDir(context), "IMG_1.jpg");
		waitForRecovered("the retried download");
		assertArrayEquals(first, Files.readAllBytes(file.toPath()));
	}
}
