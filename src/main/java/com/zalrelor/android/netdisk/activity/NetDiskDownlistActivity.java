package com.zalrelor.android.netdisk.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.coolwind.R;
import com.android.view.basic.dialog.AlertDialog;
import com.zalrelor.android.netdisk.bean.DownloadListFileInfoBean;
import com.zalrelor.android.netdisk.bitmaputil.ImageFetcher;
import com.zalrelor.android.netdisk.controller.Controller;
import com.zalrelor.android.netdisk.controller.NetDiskCallback;
import com.zalrelor.android.netdisk.controller.ProxyListener;
import com.zalrelor.android.netdisk.model.NetOperationImpl;
import com.zalrelor.android.netdisk.provider.NetDiskDataManager;
import com.zalrelor.android.netdisk.utils.FileType;
import com.zalrelor.android.netdisk.utils.SystemUtils;
import com.zalrelor.android.netdisk.view.BaseListView;
import com.zalrelor.android.netdisk.view.BaseListViewAdapter;
import com.zalrelor.android.netdisk.view.CustomActionBar;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The transfer list: a download tab and an upload tab, each with the running tasks first and the
 * finished ones after. Tasks can be paused, resumed, retried and deleted. Started with a shared
 * image (ACTION_SEND), it binds the storage account if needed and uploads the image.
 */
public class NetDiskDownlistActivity extends FragmentActivity {

	static final String ROOT_PATH = "/apps/\u9177\u4e91";

	/** 0 is the download tab, 1 the upload tab. */
	int type = 0;
	boolean MultipleChoiceMode = false;
	boolean isAllSelected = false;

	ArrayList<DownloadListFileInfoBean> transportingData = new ArrayList<DownloadListFileInfoBean>();
	ArrayList<DownloadListFileInfoBean> transportedData = new ArrayList<DownloadListFileInfoBean>();
	ArrayList<DownloadListFileInfoBean> dataDownLoad = new ArrayList<DownloadListFileInfoBean>();
	ArrayList<DownloadListFileInfoBean> dataUpLoad = new ArrayList<DownloadListFileInfoBean>();
	ArrayList<String> selectedList = new ArrayList<String>();
	HashMap<String, Boolean> checkedItems = new HashMap<String, Boolean>();

	BaseListViewAdapter downloadListAdapter;
	BaseListViewAdapter uploadListAdapter;
	BaseListView downloadBaseListView;
	BaseListView uploadBaseListView;
	ViewPager netdisk_transport_viewpaper;
	CustomActionBar customActionBar;
	Button choiceButton;
	Button webcutBtn;
	ImageFetcher mImageFetcher;
	AlertDialog mCommonDialog;
	AlertDialog progressDialog;
	private TextView tab1;
	private TextView tab2;
	private View bottomLine;

	Handler handler = new NetDiskDownlistActivity$21(this);
	NetDiskCallback callback = new NetDiskDownlistActivity$1(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zalrelor_netdisk_transport_layout);
		mImageFetcher = new ImageFetcher(getApplicationContext(),
				getResources().getDimensionPixelSize(R.dimen.zalrelor_image_list_thumbnail_size));
		mImageFetcher.setImageSource(ImageFetcher.SOURCE_LOCAL);

		customActionBar = (CustomActionBar) findViewById(R.id.netdisk_transport_layout_customActionBar);
		customActionBar.setCenterText(R.string.zalrelor_netdisk_title_text_downlist);
		customActionBar.setLeftLayoutClickListener(new NetDiskDownlistActivity$8(this));
		customActionBar.setRightText(R.string.zalrelor_netdisk_actionbar_text_2);
		customActionBar.setRightTextViewClickListener(new NetDiskDownlistActivity$9(this));
		findViewById(R.id.netdisk_home_layout_deleteView).setOnClickListener(new NetDiskDownlistActivity$7(this));
		webcutBtn = (Button) findViewById(R.id.btn_webcut);
		webcutBtn.setOnClickListener(new NetDiskDownlistActivity$6(this));
		choiceButton = (Button) findViewById(R.id.netdisk_transport_choice_button);
		choiceButton.setOnClickListener(new NetDiskDownlistActivity$10(this));

		tab1 = (TextView) findViewById(R.id.netdisk_transport_tab_t1);
		tab2 = (TextView) findViewById(R.id.netdisk_transport_tab_t2);
		bottomLine = findViewById(R.id.iv_bottom_line);
		findViewById(R.id.netdisk_transport_tab_r1).setOnClickListener(new NetDiskDownlistActivity$20(this));
		findViewById(R.id.netdisk_transport_tab_r2).setOnClickListener(new NetDiskDownlistActivity$20(this));

		LayoutInflater inflater = LayoutInflater.from(this);
		final View downloadPage = inflater.inflate(R.layout.zalrelor_netdisk_transport_viewpaper_download, null);
		final View uploadPage = inflater.inflate(R.layout.zalrelor_netdisk_transport_viewpaper_upload, null);
		downloadBaseListView = (BaseListView) downloadPage.findViewById(R.id.netdisk_transport_download_listview);
		uploadBaseListView = (BaseListView) uploadPage.findViewById(R.id.netdisk_transport_upload_listview);
		downloadListAdapter = initList(downloadBaseListView, dataDownLoad);
		uploadListAdapter = initList(uploadBaseListView, dataUpLoad);
		downloadBaseListView.setOnItemClickListener(new NetDiskDownlistActivity$11(this));
		uploadBaseListView.setOnItemClickListener(new NetDiskDownlistActivity$12(this));

		netdisk_transport_viewpaper = (ViewPager) findViewById(R.id.netdisk_transport_viewpaper);
		netdisk_transport_viewpaper.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return 2;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View page = position == 0 ? downloadPage : uploadPage;
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		netdisk_transport_viewpaper.setOnPageChangeListener(new NetDiskDownlistActivity$13(this));

		ProxyListener.getInstance(getApplicationContext()).addCallback(callback);

		Intent intent = getIntent();
		if (intent != null && Intent.ACTION_SEND.equals(intent.getAction())) {
			type = 1;
			new Thread(new NetDiskDownlistActivity$5(this, intent)).start();
		}
		netdisk_transport_viewpaper.setCurrentItem(type);
		changeButtomButton();
		changeRightLayout();
		lineAnimation(type);
		setImageBackground(type);
		loadDataFromLocal(type);
	}

	private BaseListViewAdapter initList(BaseListView listView, ArrayList<DownloadListFileInfoBean> data) {
		BaseListViewAdapter adapter = new BaseListViewAdapter(this, data, mImageFetcher);
		adapter.setListView(listView);
		adapter.setItemLayoutType(BaseListViewAdapter.TYPE_LAYOUT_LISTVIEW);
		adapter.setListType(BaseListViewAdapter.TYPE_LIST_DOWN);
		adapter.setCheckedItems(checkedItems);
		adapter.setOnItemImgButtonClickListener(new NetDiskDownlistActivity$14(this, data));
		adapter.setOnItemCheckedChangeListener(new NetDiskDownlistActivity$15(this, data));
		listView.setAdapter(adapter);
		listView.setOnExitMultiChoiceModeListener(new NetDiskDownlistActivity$16(this));
		listView.setOnScrollListener(new NetDiskDownlistActivity$17(this));
		return adapter;
	}

	@Override
	protected void onDestroy() {
		ProxyListener.getInstance(getApplicationContext()).remove(callback);
		if (mImageFetcher != null) {
			mImageFetcher.closeCache();
		}
		super.onDestroy();
	}

	/** Reads the tasks of one tab from the store: running ones first, each group under its header row. */
	final void loadDataFromLocal(int taskType) {
		List<DownloadListFileInfoBean> tasks = NetDiskDataManager.getInstance().getTasks(getApplicationContext(), taskType);
		transportingData.clear();
		transportedData.clear();
		if (tasks != null) {
			for (DownloadListFileInfoBean bean : tasks) {
				bean.setType(taskType);
				bean.setItemType(0);
				if (bean.getTaskStatus() == 3) {
					transportedData.add(bean);
				} else {
					transportingData.add(bean);
				}
			}
		}
		if (!transportingData.isEmpty()) {
			transportingData.add(0, header(taskType == 0 ? "downloading" : "uploading", getResources().getString(
					taskType == 0 ? R.string.zalrelor_netdisk_textview_downloading : R.string.zalrelor_netdisk_textview_uploading,
					transportingData.size())));
		}
		if (!transportedData.isEmpty()) {
			transportedData.add(0, header(taskType == 0 ? "downloaded" : "uploaded", getResources().getString(
					taskType == 0 ? R.string.zalrelor_netdisk_textview_downloaded : R.string.zalrelor_netdisk_textview_uploaded,
					transportedData.size())));
		}
		ArrayList<DownloadListFileInfoBean> data = taskType == 0 ? dataDownLoad : dataUpLoad;
		data.clear();
		data.addAll(transportingData);
		data.addAll(transportedData);
		if (transportingData.isEmpty()) {
			hideChoiceButton();
		} else {
			showChoiceButton();
		}
		refresh();
	}

	private static DownloadListFileInfoBean header(String key, String title) {
		DownloadListFileInfoBean bean = new DownloadListFileInfoBean();
		bean.setServerPath(key);
		bean.setFileName(title);
		bean.setItemType(1);
		return bean;
	}

	/** Redraws both lists. */
	final void refresh() {
		if (downloadListAdapter != null) {
			downloadListAdapter.notifyDataSetChanged();
		}
		if (uploadListAdapter != null) {
			uploadListAdapter.notifyDataSetChanged();
		}
	}

	final void showChoiceButton() {
		if (choiceButton != null) {
			choiceButton.setVisibility(View.VISIBLE);
		}
	}

	final void hideChoiceButton() {
		if (choiceButton != null) {
			choiceButton.setVisibility(View.GONE);
		}
	}

	final void beginTransportCallbackProcess(int taskType, String path) {
		runOnUiThread(new NetDiskDownlistActivity$2(this, path));
	}

	final void transportRateCallbackProcess(int taskType, String path, long current, long total) {
		runOnUiThread(new NetDiskDownlistActivity$3(this, path, current, total));
	}

	final void transportResultCallbackProcess(int taskType, String path, int result) {
		runOnUiThread(new NetDiskDownlistActivity$4(this, path, result, taskType));
	}

	/** Downloads are keyed by server path, uploads by local path. */
	final void setTaskStatusByPath(String path, int status) {
		for (DownloadListFileInfoBean bean : transportingData) {
			String key = bean.getType() == 0 ? bean.getServerPath() : bean.getLocalPath();
			if (bean.getItemType() == 0 && path.equalsIgnoreCase(key)) {
				bean.setTaskStatus(status);
			}
		}
	}

	final void enterMultiChoiceMode(BaseListViewAdapter adapter, BaseListView listView) {
		MultipleChoiceMode = true;
		customActionBar.switchMultipleChoiceMode(true);
		findViewById(R.id.netdisk_home_layout_deleteView).setVisibility(View.VISIBLE);
		if (listView != null) {
			listView.setItemLongClick(true);
		}
		if (adapter != null) {
			adapter.setLongClickMode(true);
			adapter.notifyDataSetChanged();
		}
	}

	final void exitMultiChoiceMode() {
		MultipleChoiceMode = false;
		isAllSelected = false;
		selectedList.clear();
		checkedItems.clear();
		customActionBar.switchMultipleChoiceMode(false);
		customActionBar.setRightText(R.string.zalrelor_netdisk_actionbar_text_2);
		findViewById(R.id.netdisk_home_layout_deleteView).setVisibility(View.GONE);
		for (BaseListView listView : new BaseListView[] {downloadBaseListView, uploadBaseListView}) {
			listView.setItemLongClick(false);
		}
		for (BaseListViewAdapter adapter : new BaseListViewAdapter[] {downloadListAdapter, uploadListAdapter}) {
			adapter.setLongClickMode(false);
			adapter.notifyDataSetChanged();
		}
	}

	/** The pause/continue-all button names what it will do on the shown tab. */
	final void changeButtomButton() {
		boolean anyRunning = false;
		for (DownloadListFileInfoBean bean : transportingData) {
			anyRunning |= bean.getItemType() == 0 && (bean.getTaskStatus() == 0 || bean.getTaskStatus() == 1);
		}
		if (type == 0) {
			choiceButton.setText(anyRunning || transportingData.isEmpty() ? R.string.zalrelor_netdisk_textview_task_status_pause_download
					: R.string.zalrelor_netdisk_textview_task_status_continue_download);
		} else {
			choiceButton.setText(anyRunning || transportingData.isEmpty() ? R.string.zalrelor_netdisk_textview_task_status_pause_upload
					: R.string.zalrelor_netdisk_textview_task_status_continue_upload);
		}
	}

	/** The select-all action only makes sense when the shown tab has tasks. */
	final void changeRightLayout() {
		customActionBar.setRightLayoutVisibility(!(type == 0 ? dataDownLoad : dataUpLoad).isEmpty());
	}

	/** Moves the underline below the chosen tab. */
	final void lineAnimation(int position) {
		if (bottomLine != null && bottomLine.getWidth() > 0) {
			bottomLine.animate().translationX(position * bottomLine.getWidth()).setDuration(200).start();
		}
	}

	final void setImageBackground(int position) {
		int on = getResources().getColor(R.color.zalrelor_netdisk_tab_text_selected);
		int off = getResources().getColor(R.color.zalrelor_netdisk_tab_text_normal);
		tab1.setTextColor(position == 0 ? on : off);
		tab2.setTextColor(position == 1 ? on : off);
	}

	/** Opens a finished task's file; other rows do nothing. */
	final void clickListItem(int position, ArrayList<DownloadListFileInfoBean> data) {
		if (MultipleChoiceMode || position >= data.size()) {
			return;
		}
		DownloadListFileInfoBean bean = data.get(position);
		if (bean.getItemType() != 0 || bean.getTaskStatus() != 3 || TextUtils.isEmpty(bean.getLocalPath())) {
			return;
		}
		File file = new File(bean.getLocalPath());
		if (file.exists()) {
			FileType.getInstance().openFile(this, file);
		}
	}

	final void checkedChanged(int position, boolean isChecked, ArrayList<DownloadListFileInfoBean> data) {
		if (position >= data.size() || data.get(position).getItemType() != 0) {
			return;
		}
		DownloadListFileInfoBean bean = data.get(position);
		String key = bean.getType() == 0 ? bean.getServerPath() : bean.getLocalPath();
		checkedItems.put(key, isChecked);
		if (isChecked) {
			if (!selectedList.contains(key)) {
				selectedList.add(key);
			}
		} else {
			selectedList.remove(key);
		}
		customActionBar.setCenterText(getResources().getString(R.string.zalrelor_netdisk_actionbar_text_1, selectedList.size()));
	}

	final void stopDownload(String serverPath) {
		Controller.getInstance().stopDownloading(getApplicationContext(), serverPath);
	}

	final void stopUpload(String localPath) {
		Controller.getInstance().stopUploading(getApplicationContext(), localPath);
	}

	final void downloadFiles(String serverPath) {
		Controller.getInstance().downloadFile(getApplicationContext(), serverPath);
	}

	final void uploadFiles(String localPath, String serverPath) {
		Controller.getInstance().uploadFile(getApplicationContext(), localPath, serverPath, null);
	}

	public void showCommonDialog(int titleResId, int msgResId, int positiveTextResId, int negativeResId) {
		mCommonDialog = new AlertDialog.Builder(this).setTitle(titleResId).setMessage(msgResId)
				.setPositiveButton(positiveTextResId, new NetDiskDownlistActivity$19(this))
				.setNegativeButton(negativeResId, new NetDiskDownlistActivity$18(this)).create();
		mCommonDialog.setCanceledOnTouchOutside(false);
		mCommonDialog.show();
	}

	final void deleteSelectTasks(Activity context, ArrayList<String> list) {
		new Thread(new NetDiskDownlistActivity$22(this, new ArrayList<String>(list), context.getApplicationContext())).start();
	}

	/** The local files of a shared image or images. */
	final ArrayList<String> uploadSharePicture(Intent intent) {
		ArrayList<String> files = new ArrayList<String>();
		Object stream = intent.getParcelableExtra(Intent.EXTRA_STREAM);
		if (stream instanceof Uri && "file".equals(((Uri) stream).getScheme())) {
			files.add(((Uri) stream).getPath());
		} else if (stream instanceof Uri && "content".equals(((Uri) stream).getScheme())) {
			// A gallery shares its media row: the row's file is uploaded.
			Cursor cursor = getContentResolver().query((Uri) stream,
					new String[] {MediaStore.Images.Media.DATA}, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst() && cursor.getString(0) != null) {
					files.add(cursor.getString(0));
				}
				cursor.close();
			}
		}
		return files;
	}

	/**
	 * Uploads the shared files into the root folder; without a bound storage account the account
	 * is bound first (behind a progress dialog), and without a network only a toast is shown.
	 */
	final void checkBind(Activity context, ArrayList<String> filePathList) {
		if (!SystemUtils.isNetworkAvailable(context)) {
			runOnUiThread(new NetDiskDownlistActivity$23(this, context));
			return;
		}
		if (!TextUtils.isEmpty(NetOperationImpl.getInstance().getAccessToken(context))) {
			for (String path : filePathList) {
				uploadFiles(path, ROOT_PATH + "/" + new File(path).getName());
			}
			return;
		}
		runOnUiThread(new NetDiskDownlistActivity$24(this, context));
		new Thread(new NetDiskDownlistActivity$25(this, context, filePathList)).start();
	}
}
