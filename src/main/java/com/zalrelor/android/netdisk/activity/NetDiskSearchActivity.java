/*
 * Searches the net disk by typed text, lists the results, and opens or downloads the chosen file.
 * search() shows a loading layout and asks Controller to search. Results come back through the
 * NetDiskCallback, which is registered with ProxyListener in onCreate and removed in onDestroy.
 * The callback switches to the UI thread, refills the shared data list behind mListAdapter, and
 * refreshes the search-history list used for autocomplete. Clicking an image opens the image
 * viewer; other file types open a local copy or download on a worker thread, with
 * downloadFileListener reporting progress and downloadFileDirectlyCallback reporting the result.
 */
package com.zalrelor.android.netdisk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.coolwind.R;
import com.android.view.basic.dialog.AlertDialog;
import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.netdisk.bean.CommonFileInfoBean;
import com.zalrelor.android.netdisk.controller.Controller;
import com.zalrelor.android.netdisk.controller.NetDiskCallback;
import com.zalrelor.android.netdisk.controller.ProxyListener;
import com.zalrelor.android.netdisk.exception.NetDiskErrorCode;
import com.zalrelor.android.netdisk.internet.FileDownloadListener;
import com.zalrelor.android.netdisk.provider.NetDiskDataManager;
import com.zalrelor.android.netdisk.utils.DialogUtils;
import com.zalrelor.android.netdisk.utils.FileType;
import com.zalrelor.android.netdisk.utils.SystemUtils;
import com.zalrelor.android.netdisk.view.BaseListView;
import com.zalrelor.android.netdisk.view.BaseListViewAdapter;
import com.zalrelor.android.netdisk.view.CustomSearchBox;
import com.zalrelor.android.netdisk.view.CustomTitleBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NetDiskSearchActivity extends Activity {
	private CustomTitleBar customTitleBar;
	Button webcutBtn;
	CustomSearchBox customSearchBox;
	TextView searchResultTextView;
	TextView tipTextView;
	BaseListView baseListView;
	LinearLayout loadingLayout;

	BaseListViewAdapter mListAdapter;
	/**
	 * The list mListAdapter displays; searchCallback replaces its contents and clickListItem
	 * indexes it by row position, so indexes match the visible rows.
	 */
	ArrayList<CommonFileInfoBean> data = new ArrayList<CommonFileInfoBean>();
	private ArrayList<String> searchHistoryList = new ArrayList<String>();
	private ArrayAdapter<String> autoCompleteAdapter;
	/**
	 * Created by clickListItem before a download starts, and read from the download thread in
	 * onProgress.
	 */
	AlertDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zalrelor_netdisk_search_layout);
		// The singleton keeps this callback until onDestroy removes it; until then search and
		// download results reach this activity.
		ProxyListener.getInstance(getApplicationContext()).addCallback(callback);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checked again on every resume, so the button updates after the user returns from the
		// settings screen that webcutBtn opens.
		if (SystemUtils.isNetworkAvailable(getApplicationContext())) {
			webcutBtn.setVisibility(View.GONE);
		} else {
			webcutBtn.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		// The callback is removed before releaseMemory nulls the list and adapter; the null checks
		// in searchCallback cover results already queued to the UI thread.
		ProxyListener.getInstance(getApplicationContext()).remove(callback);
		releaseMemory();
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
		// Every exit path goes through finish, including the title bar and the back key, so each
		// one gets the same slide animation.
		overridePendingTransition(R.anim.zalrelor_cc_push_left_in_new, R.anim.zalrelor_cc_push_left_out_new);
	}

	private void init() {
		customTitleBar = (CustomTitleBar) findViewById(R.id.netdisk_search_layout_customTitleBar);
		webcutBtn = (Button) findViewById(R.id.btn_webcut);
		customSearchBox = (CustomSearchBox) findViewById(R.id.zalrelor_netdisk_search_layout_customSearchBox);
		searchResultTextView = (TextView) findViewById(R.id.netdisk_search_layout_searchResult_textView);
		tipTextView = (TextView) findViewById(R.id.netdisk_search_layout_tip_text);
		baseListView = (BaseListView) findViewById(R.id.netdisk_search_layout_listview);
		loadingLayout = (LinearLayout) findViewById(R.id.netdisk_search_layout_loading);

		// The result count starts at 0 and is formatted into the same string that searchCallback
		// later fills with data.size().
		searchResultTextView.setText(getResources().getString(R.string.zalrelor_netdisk_textview_search_result,
				0));
		customTitleBar.getLeftLayout().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				NetDiskSearchActivity.this.finish();
			}
		});
		customTitleBar.getTextView1().setText(R.string.zalrelor_netdisk_btn_text_search);
		webcutBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// If the wireless settings screen cannot be started, the accessibility settings
				// screen is tried; a second failure is only logged.
				try {
					Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
					NetDiskSearchActivity.this.startActivity(intent);
				} catch (Throwable throwable) {
					try {
						Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
						NetDiskSearchActivity.this.startActivity(intent);
					} catch (Throwable throwable1) {
						Log.error("", "Throwable: ", throwable1);
					}
				}
				NetDiskSearchActivity.this.overridePendingTransition(R.anim.zalrelor_cc_push_left_in_new,
						R.anim.zalrelor_cc_push_left_out_new);
			}
		});

		customSearchBox.getRightButton().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = customSearchBox.getEditText().getText().toString();
				search(text);
			}
		});

		customSearchBox.getEditText().setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Acting only on ACTION_DOWN runs the search once per Enter press, not again on
				// key up. Returning false lets the text field still handle the key itself.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
						String text = customSearchBox.getEditText().getText().toString();
						search(text);
					} else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
						customSearchBox.getEditText().clearFocus();
					}
				}
				return false;
			}
		});

		// At this point autoCompleteAdapter is still null, so only searchHistoryList is filled;
		// the adapter is then built over that list.
		getSearchHistory();
		autoCompleteAdapter = new ArrayAdapter<String>(getApplicationContext(),
				R.layout.zalrelor_netdisk_auto_complete_list_item, searchHistoryList);
		customSearchBox.getEditText().setAdapter(autoCompleteAdapter);
		customSearchBox.getEditText().setDropDownAnchor(customSearchBox.getId());
		customSearchBox.getEditText().setDropDownWidth(350);

		mListAdapter = new BaseListViewAdapter(this, data);
		mListAdapter.setListView(baseListView);
		mListAdapter.setItemLayoutType(1);
		mListAdapter.setListType(1);
		baseListView.setAdapter(mListAdapter);
		baseListView.setOnItemClickListener(new BaseListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				clickListItem(position);
			}
		});
	}

	final void getSearchHistory() {
		// Both null checks matter after releaseMemory, which nulls searchHistoryList, because a
		// delayed call from searchCallback can still arrive.
		if (searchHistoryList != null) {
			searchHistoryList.clear();
			searchHistoryList.addAll(NetDiskDataManager.getInstance().getSearchHistoryTexts(getApplicationContext()));
		}
		if (autoCompleteAdapter != null && searchHistoryList != null) {
			// the adapter may be backed by searchHistoryList itself, so copy it before clearing
			ArrayList<String> historyTexts = new ArrayList<String>(searchHistoryList);
			autoCompleteAdapter.clear();
			for (String searchInput : historyTexts) {
				autoCompleteAdapter.add(searchInput);
			}
		}
	}

	final void clickListItem(int position) {
		int dataSize = data.size();
		// Positions past the current results are ignored, for example a click that lands after a
		// new search has shrunk the list.
		if (dataSize > 0 && position < dataSize) {

			CommonFileInfoBean commonFileInfoBean = data.get(position);
			if (commonFileInfoBean == null) {
				return;
			}
			// isDir() returns an int; only entries where it is 0 are handled, and any other value
			// makes the click do nothing.
			if (commonFileInfoBean.isDir() == 0) {
				// The viewer gets only the paths of type-1 entries, so POSITION is the clicked
				// path's index within that list. For results [doc, imgA, imgB], clicking imgB at
				// row 2 sends [imgA, imgB] with POSITION 1. With duplicate paths, indexOf returns
				// the first match.
				if (commonFileInfoBean.getFileType() == 1) {
					ArrayList<String> serverPathList = new ArrayList<String>();
					for (CommonFileInfoBean serverPathInfo : data) {
						if (1 == serverPathInfo.getFileType()) {
							serverPathList.add(serverPathInfo.getServerPath());
						}
					}
					Intent intent = new Intent(this, NetImageViewerActivity.class);
					intent.putExtra("SERVER_PATHS", serverPathList);
					intent.putExtra("POSITION", serverPathList.indexOf(commonFileInfoBean.getServerPath()));
					intent.putExtra("TYPE_OF_LOAD_IMG", 2);
					startActivity(intent);
					overridePendingTransition(R.anim.zalrelor_cc_push_left_in_new, R.anim.zalrelor_cc_push_left_out_new);
				} else if (commonFileInfoBean.getFileType() == 2
						|| commonFileInfoBean.getFileType() == 3
						|| commonFileInfoBean.getFileType() == 4
						|| commonFileInfoBean.getFileType() == 5
						|| commonFileInfoBean.getFileType() == 6) {
					// Types 2 to 6 open a local copy when FileType finds one; otherwise a progress
					// dialog is shown and the file is downloaded.
					if (data != null && position < data.size()) {
						String fileServerPath = data.get(position).getServerPath();
						File fileExist = FileType.getInstance().fileIsExist(getApplicationContext(), fileServerPath);
						if (fileExist != null) {
							FileType.getInstance().openFile(this, fileExist);
						} else {
							// download
							progressDialog = DialogUtils.getInstance().createProgressDialog(
									NetDiskSearchActivity.this, R.string.zalrelor_netdisk_dialog_msg_downloading, false);
							progressDialog
									.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {
										@Override
										public void onCancel(android.content.DialogInterface dialog) {
											downloadFileListener.stopDownloading();
										}
									});
							// Clearing the stop flag first keeps a cancel from an earlier dialog
							// from stopping this new download.
							downloadFileListener.resetStopFlag();
							downloadFile(fileServerPath);
						}
					}
				}
			}
		}
	}

	private void downloadFile(final String serverPath) {
		// Without a network, no download thread starts and the settings button is shown instead.
		if (SystemUtils.isNetworkAvailable(getApplicationContext())) {
			webcutBtn.setVisibility(View.GONE);
			// The download runs off the UI thread. Passing this class's name lets
			// downloadFileDirectlyCallback pick out downloads started here.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Controller.getInstance().downloadFileDirectly(
								getApplicationContext(), serverPath,
								NetDiskSearchActivity.this.getClass().getName(), downloadFileListener);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		} else {
			webcutBtn.setVisibility(View.VISIBLE);
		}
	}

	FileDownloadListener downloadFileListener = new FileDownloadListener() {
		@Override
		public void onProgress(String serverPath, long receivedBytes, long totalBytes) {
			// Casting to double avoids integer division. For example, 512 of 2048 bytes gives 0.25
			// × 100 = 25. If totalBytes is 0, the division gives Infinity, or NaN when 0 bytes are
			// received, and the int cast turns these into Integer.MAX_VALUE or 0.
			final int progressRate = (int) ((double) receivedBytes / totalBytes * 100.0);
			if (progressDialog != null && progressDialog.isShowing()) {
				// onProgress is called from the download thread, so the dialog text is updated on
				// the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progressDialog.setMessage(progressRate + "%");
					}
				});
			}
		}

		@Override
		public void finishDownload(String netDiskPath, boolean downloadSucceeded) {

		}

		@Override
		public void downloadResult(String sourcePath, int result) {

		}
	};

	/**
	 * Empties and nulls the list, adapter and history. Later code that reads these fields checks
	 * them for null.
	 */
	private void releaseMemory() {
		baseListView = null;
		if (mListAdapter != null) {
			mListAdapter.clearData();
			mListAdapter = null;
		}
		if (data != null) {
			data.clear();
			data = null;
		}
		if (searchHistoryList != null) {
			searchHistoryList.clear();
			searchHistoryList = null;
		}
	}

	/**
	 * The input is trimmed before the second emptiness check, so "  " becomes "" and shows the
	 * empty-input toast. The soft keyboard is hidden whichever branch runs.
	 */
	final void search(String searchInput) {
		if (SystemUtils.isNetworkAvailable(getApplicationContext())) {
			webcutBtn.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(searchInput)) {
				searchInput = searchInput.trim();
				if (!TextUtils.isEmpty(searchInput)) {
					if (tipTextView != null) {
						tipTextView.setVisibility(View.GONE);
					}
					if (baseListView != null) {
						baseListView.setVisibility(View.GONE);
					}
					if (loadingLayout != null) {
						loadingLayout.setVisibility(View.VISIBLE);
					}
					// The call returns without results; they arrive later in
					// callback.searchCallback, which hides loadingLayout again.
					Controller.getInstance().search(getApplicationContext(), searchInput);
				} else {
					Toast.makeText(this, this.getString(R.string.zalrelor_netdisk_search_failed_empty_input), Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, this.getString(R.string.zalrelor_netdisk_search_failed_empty_input), Toast.LENGTH_SHORT).show();
			}
		} else {
			webcutBtn.setVisibility(View.VISIBLE);
		}

		DialogUtils.getInstance().hideSoftKeyboard(this);
	}

	private NetDiskCallback callback = new NetDiskCallback() {
		@Override
		public boolean searchCallback(final NetDiskErrorCode error, final List<CommonFileInfoBean> searchResult) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Only error code 0 counts as success. A null error or any other code hides
					// the loading layout and shows the list again.
					if (error != null && error.getErrorCode() == 0) {
						if (searchResult != null && data != null) {
							data.clear();
							data.addAll(searchResult);
							if (mListAdapter != null) {
								mListAdapter.notifyDataSetChanged();
							}
							if (loadingLayout != null) {
								loadingLayout.setVisibility(View.GONE);
							}
							if (baseListView != null) {
								baseListView.setVisibility(View.VISIBLE);
							}
							searchResultTextView.setVisibility(View.VISIBLE);
							searchResultTextView.setText(getResources().getString(
									R.string.zalrelor_netdisk_textview_search_result, data.size()));
							if (data.size() == 0) {
								tipTextView.setVisibility(View.VISIBLE);
							} else {
								tipTextView.setVisibility(View.GONE);
							}
						}
						// The history refresh is posted 50 ms later through a Handler created on
						// the UI thread, since this Runnable runs there.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								getSearchHistory();
							}
						}, 50);
					} else {
						if (loadingLayout != null) {
							loadingLayout.setVisibility(View.GONE);
						}
						if (baseListView != null) {
							baseListView.setVisibility(View.VISIBLE);
						}
					}
				}
			});
			// The UI work is only queued above; the return value is whatever the base class
			// returns.
			return super.searchCallback(error, searchResult);
		}

		@Override
		public boolean downloadFileDirectlyCallback(final String netDiskFilePath, final String localFilePath,
				String className, final NetDiskErrorCode error) {

			// Only downloads started by this activity are handled, matched on the class name
			// passed in downloadFile. error is read only when both paths are non-null, because the
			// && stops at the first null.
			if (NetDiskSearchActivity.this.getClass().getName().equals(className)) {
				DialogUtils.getInstance().cancelProgressDialog();
				if (netDiskFilePath != null && localFilePath != null && error.getErrorCode() == 0) {
					FileType.getInstance().openFile(NetDiskSearchActivity.this, new File(localFilePath));
				} else {
					// The failure toast is posted to the UI thread because this callback may run
					// on the download thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(
									getApplicationContext(),
									R.string.zalrelor_netdisk_toast_msg_download_failed,
									Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
			return super.downloadFileDirectlyCallback(netDiskFilePath, localFilePath, className, error);
		}

		@Override
		public void syncNetStateBar(final boolean isShow) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (null == webcutBtn) {
						return;
					}

					if (!isShow) {
						webcutBtn.setVisibility(View.GONE);
					} else {
						webcutBtn.setVisibility(View.VISIBLE);
					}
				}
			});
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// finish() applies the slide animation; the event is still passed on to the superclass
		// afterwards.
		if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
