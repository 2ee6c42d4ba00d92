/*
 * Shows a paged list of deleted contacts fetched through RemoteApi, lets the user tick whole
 * deletion dates or single entries, and asks SyncAgent to run a recovery sync with a condition
 * string built from those ticks. Page loads are scheduled on mCCScheduledThreadPoolExecutor and
 * searches run on plain threads; both reach the screen only by posting messages to mHandler, which
 * makes all their view changes. Selection state is shared by four structures: the row flags in
 * dataItemList, guidItemList for single picks, summaryMap for whole dates and exceptItmeList for
 * entries left out of a picked date. CloudSyncListener starts the first load on init. When a
 * recovery sync ends, it either chains a date-based recovery after a guid-based one or closes the
 * screen. A separate search mode, entered and left by sliding animations, keeps its own result
 * list and picks.
 */
package com.zalrelor.android.sync.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.android.coolwind.R;
import com.zalrelor.android.client.SyncAgent;
import com.zalrelor.android.client.sync.DefaultSyncListener;
import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.common.utils.DensityUtil;
import com.zalrelor.android.common.utils.NetworkInfoUtil;
import com.zalrelor.android.recyclebin.contact.DataItem;
import com.zalrelor.android.recyclebin.contact.RemoteApi;
import com.zalrelor.android.sync.view.biz.RecoveryAdapter;
import com.zalrelor.android.sync.view.component.CustomListView;
import com.zalrelor.android.sync.biz.CCScheduledThreadPoolExecutor;
import com.gallavio.sync.SyncException;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

/**
 * Rows with dataType 1 carry a date and a count (delCount) and head the rows that share their
 * delDate, since changeSummarySelected walks forward from such a row over rows of the same date.
 */
public class ContactRecoveryActivity extends SyncBaseActivity implements OnClickListener {
  private static final String TAG = "ContactRecoveryActivity";

  Context mContext;

  Button mBottomBarButton;

  View loadingProgressLayout;
  TextView loadingProgressText;
  TextView resultToast;

  Button recvoerSearchBtn;
  View recvoerSearchBtnLayout;
  View resultLayout;
  CustomListView mNormalListView;
  CustomListView mSearchListView;
  View searchResultLayout;
  TextView searchResultToast;
  Button mSearchBtn;
  EditText mTextChangeEdit;
  Button mClearBtn;
  ImageView mSearchImageBg;

  RecoveryAdapter mRecoveryAdapter;
  RecoveryAdapter mSearchRecoveryAdapter;

  /**
   * Rows of the normal list, placeholder first; grown only by moveData.
   */
  List<DataItem> dataItemList;
  /**
   * Next page, already fetched from RemoteApi but not yet shown; the load paths drain it into
   * dataItemList before they query again.
   */
  private List<DataItem> waitItemList;
  /**
   * Single entries picked while their date is not picked as a whole; each is recovered by its
   * guid.
   */
  private List<DataItem> guidItemList;
  /**
   * Entries picked in the search list; emptied whenever a new search result arrives.
   */
  List<DataItem> searchGuidItemList;
  /**
   * Entries unticked under a date that is picked as a whole; their guids follow "except" in the
   * date condition, and each one lowers the count by one.
   */
  private List<DataItem> exceptItmeList;
  /**
   * Picked dates mapped to their delCount string; whether a date is here decides if a single click
   * under it goes to the except list or to the guid list.
   */
  private Map<String, String> summaryMap;

  List<DataItem> searchDataItemList;

  /**
   * Set only by recoverByGuid; tells onEndSync that a date-based recovery may still have to follow
   * the guid-based sync.
   */
  private boolean isGuidRecovery = false;

  RelativeLayout mBottomBtnLayout;

  /**
   * Created with 1 in initData; load() schedules every page fetch on it.
   */
  private CCScheduledThreadPoolExecutor mCCScheduledThreadPoolExecutor;

  /**
   * Made lazily by the first load or search; cancelled on back press while loading and on destroy.
   */
  RemoteApi mRemoteApi;

  View mTitleView;
  private View mMoveView;
  View mSearchView;

  private CloudSyncListener mCloudSyncListener;

  /**
   * what codes for mHandler; apart from the toast, the 1xx group drives the normal list and the
   * 2xx group the search list.
   */
  private static final int MSG_SHOW_TOAST = 100;
  private static final int MSG_REFRESH_NORMAL_LIST = 101;
  private static final int MSG_SHOW_NORMAL_RESULT = 102;
  private static final int MSG_SHOW_NORMAL_REV_BTN = 103;
  private static final int MSG_DISMISS_NORMAL_REV_BTN = 104;
  private static final int MSG_SHOW_NORMAL_REV_NUM = 105;
  private static final int MSG_LOAD_MORE_FINISH = 106;

  /**
   * arg1 values that pick the sub-action of MSG_SHOW_NORMAL_RESULT; the two *_ERROR values travel
   * in arg2.
   */
  private static final int ARG_MSG_SHOW_NORMAL_RESULT_SHOW_PROGRESS = 10201;
  private static final int ARG_MSG_SHOW_NORMAL_RESULT_DISMISS_PROGRESS = 10202;
  private static final int ARG_MSG_SHOW_NORMAL_RESULT_SHOW_RESULT = 10203;
  private static final int ARG_MSG_SHOW_NORMAL_RESULT_DISMISS_RESULT = 10204;
  private static final int ARG_SHOW_NORMAL_RESULT_NETWORK_ERROR = 10205;
  private static final int ARG_SHOW_NORMAL_RESULT_DATA_ERROR = 10206;

  private static final int MSG_REFRESH_SEARCH_LIST = 201;
  private static final int MSG_SHOW_SEARCH_RESULT = 202;
  private static final int MSG_SHOW_SEARCH_REV_BTN = 203;
  private static final int MSG_DISMISS_SEARCH_REV_BTN = 204;
  private static final int MSG_SHOW_SEARCH_REV_NUM = 205;

  private static final int MSG_SHOW_SEARCH_BG = 206;
  private static final int MSG_DISMISS_SEARCH_BG = 207;

  /**
   * arg1 values that pick the sub-action of MSG_SHOW_SEARCH_RESULT, with the error kinds in arg2.
   */
  private static final int ARG_MSG_SHOW_SEARCH_RESULT_SHOW_PROGRESS = 20201;
  private static final int ARG_MSG_SHOW_SEARCH_RESULT_DISMISS_PROGRESS = 20202;
  private static final int ARG_MSG_SHOW_SEARCH_RESULT_SHOW_RESULT = 20203;
  private static final int ARG_MSG_SHOW_SEARCH_RESULT_DISMISS_RESULT = 20204;
  private static final int ARG_SHOW_SEARCH_RESULT_NETWORK_ERROR = 20205;
  private static final int ARG_DISMISS_SEARCH_RESULT_DATA_ERROR = 20206;

  /**
   * Pattern getTimeStamp uses to parse a date key joined to a time of day.
   */
  private static final String DATA_FORMAT_1 = "yyyy-MM-dd HH:mm";

  @SuppressLint("NewApi")
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setBaseContentView(R.layout.zalrelor_sync_recycle_show_contact);

    mContext = getApplicationContext();

    // initView runs before initData because the listener registered in initData can start a load,
    // and that load posts messages that touch these views.
    initView();

    initData();

  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    // After the base teardown, releases the lists, stops the executor and cancels any remote call.
    unitData();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    switch (keyCode) {
    case KeyEvent.KEYCODE_BACK:
      // While the loading overlay is visible, back cancels the running remote call and then goes
      // on to the default back handling.
      if ((null != loadingProgressLayout) && (View.VISIBLE == loadingProgressLayout.getVisibility())) {
        if (null != mRemoteApi) {
          mRemoteApi.cancel();
        }
        return super.onKeyDown(keyCode, event);
      }
      // A hidden title means search mode is on. Back then slides the layout from getYDelta() to 0,
      // hides the search progress and result, and consumes the key instead of leaving the screen.
      if (null != mTitleView && View.INVISIBLE == mTitleView.getVisibility()) {
        moveView(mMoveView, 0, 0, (float) getYDelta(), 0, false);
        dismissSearchLoadingProgress();
        dismissSearchResult();
        return true;
      }
      break;

    default:
      break;
    }
    return super.onKeyDown(keyCode, event);
  }

  /**
   * Builds the recover button. It starts unclickable, and MSG_SHOW_NORMAL_REV_NUM enables it once
   * the count is above zero.
   */
  private void initBottomBar() {
    mBottomBarButton = new Button(this);
    mBottomBarButton.setClickable(false);
    mBottomBarButton.setText(getString(R.string.zalrelor_revocer_all));
    // Adds the button to the bottom bar and hides that bar until MSG_SHOW_NORMAL_REV_BTN.
    setBottomBarButton(mBottomBarButton);
    mBottomBarButton.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        recover();
      }
    });
  }

  /**
   * Finds the views, wires clicks to this activity's onClick and sets up both lists: the normal
   * list pages with load-more, the search list does not page.
   */
  @SuppressLint("ClickableViewAccessibility")
  protected void initView() {

    initBottomBar();
    // The base title is hidden because this screen uses its own title layout, mTitleView, and that
    // view's visibility also marks search mode.
    findTitleView().setVisibility(View.GONE);
    mMoveView = findViewById(R.id.move_layout_id);
    mTitleView = findViewById(R.id.reycle_common_title_layout_id);
    mSearchView = findViewById(R.id.search_list_layout_id);
    ImageView backView = (ImageView) findViewById(R.id.reycle_common_title_left_img);
    TextView mTitleTextView = (TextView) findViewById(R.id.reycle_common_abs_titile_middle_text);
    mNormalListView = (CustomListView) findViewById(R.id.custom_listview_id);
    Button reviewButton = (Button) findViewById(R.id.zalrelor_error_retry_btn_id);
    reviewButton.setVisibility(View.GONE);
    loadingProgressLayout = findViewById(R.id.zalrelor_load_data_layout_id);
    loadingProgressText = (TextView) findViewById(R.id.zalrelor_progress_text_id);
    resultToast = (TextView) findViewById(R.id.zalrelor_error_toast_id);

    recvoerSearchBtn = (Button) findViewById(R.id.search_recovery_btn_id);
    recvoerSearchBtnLayout = findViewById(R.id.search_recovery_layout_id);
    resultLayout = findViewById(R.id.zalrelor_result_layout_id);
    mSearchListView = (CustomListView) findViewById(R.id.search_listview_id);
    searchResultLayout = findViewById(R.id.search_bar_no_data_view_id);
    searchResultToast = (TextView) findViewById(R.id.search_bar_no_data_text_id);

    mSearchBtn = (Button) findViewById(R.id.search_right_btn);
    mTextChangeEdit = (EditText) findViewById(R.id.search_edit_text);
    mClearBtn = (Button) findViewById(R.id.search_clear_btn);
    mSearchImageBg = (ImageView) findViewById(R.id.translunt_img_id);
    mSearchImageBg.setOnClickListener(this);
    mClearBtn.setOnClickListener(this);
    mTextChangeEdit.addTextChangedListener(new TextWatcherImpl());
    mSearchBtn.setOnClickListener(this);
    backView.setOnClickListener(this);
    mTitleTextView.setText(getString(R.string.zalrelor_sync_contacts_recycle));
    reviewButton.setOnClickListener(this);

    loadingProgressLayout.setOnClickListener(this);

    recvoerSearchBtnLayout.setOnClickListener(this);

    recvoerSearchBtn.setOnClickListener(this);

    mNormalListView.setOnItemClickListener(new OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position - 1 is the index in dataItemList; index 0 is the empty placeholder item
        if (dataItemList.size() > (position - 1) && (position - 2) >= 0) {
          // A summary row (dataType 1) toggles its whole date through changeSummarySelected.
          if ((null != dataItemList.get(position - 1)) && (dataItemList.get(position - 1).dataType == 1)) {
            changeSummarySelected(dataItemList.get(position - 1).delDate, position - 1,
                !dataItemList.get(position - 1).isSelected);
          } else {
            // A single entry. Unticking puts it into exceptItmeList if its date is picked, and
            // otherwise takes it out of guidItemList; ticking does the reverse. The helpers check
            // summaryMap, so only one list changes. Example: date D is picked with delCount 3;
            // unticking one entry under D adds it to the except list and the count drops from 3 to
            // 2.
            if ((null != dataItemList.get(position - 1)) && dataItemList.get(position - 1).isSelected) {
              dataItemList.get(position - 1).isSelected = false;
              removeGuidItem(dataItemList.get(position - 1));
              addExceptItem(dataItemList.get(position - 1));
            } else {
              dataItemList.get(position - 1).isSelected = true;
              removeExceptItem(dataItemList.get(position - 1));
              addGuidItem(dataItemList.get(position - 1));
            }

            // Keeps the date's summary row tick in step with its entries once they all share one
            // state.
            checkToChangeDateItem(dataItemList.get(position - 1).delDate, dataItemList.get(position - 1).dataType,
                position - 1, dataItemList.get(position - 1).isSelected);

          }

          // The count is sent before the list redraw; both go through mHandler.
          setNormalNum();
          refreshNormalList();

        }

      }
    });

    // Only load-more paging is used; each request drains or fetches the next page through
    // load(MSG_LOAD_MORE_FINISH).
    mNormalListView.setCanRefresh(false);
    mNormalListView.setCanLoadMore(true);

    mNormalListView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {

      @Override
      public void onLoadMore() {
        load(MSG_LOAD_MORE_FINISH);
      }
    });

    mSearchListView.setCanRefresh(false);
    mSearchListView.setCanLoadMore(false);

    mSearchListView.setOnItemClickListener(new OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Uses the same one-row position shift as the normal list. Search rows have no date
        // summaries, so a click only toggles the entry and its place in searchGuidItemList.
        if (searchDataItemList.size() > (position - 1) && (position - 1) >= 0
            && null != searchDataItemList.get(position - 1)) {
          if (searchDataItemList.get(position - 1).isSelected) {
            searchDataItemList.get(position - 1).isSelected = false;
            searchGuidItemList.remove(searchDataItemList.get(position - 1));
          } else {
            searchDataItemList.get(position - 1).isSelected = true;
            searchGuidItemList.add(searchDataItemList.get(position - 1));
          }

          setSearchNum();
          refreshSearchList();
        }
      }
    });
    // Runs last because it resizes mTitleView and mSearchView, which must already be found.
    setStatusBarTransparent(backView, mTitleTextView);
  }
  
  /**
   * On API 19 and above, the window is laid out under a translucent status bar. The title area
   * grows to 72dp with a 24dp top margin on its inner container, and the search layout gets the
   * same 24dp margin. Below API 19 nothing changes.
   */
  @TargetApi(Build.VERSION_CODES.KITKAT) 
  private void setStatusBarTransparent(ImageView backView, TextView mTitleTextView){
      if (Build.VERSION.SDK_INT >= 19) {
          //获取window的decorview
          getWindow().getDecorView().setSystemUiVisibility(
           View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
          //设置透明状态栏
          getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
          //设置标题栏高度和页面顶部间距,顶部背景布局等
          LinearLayout.LayoutParams params=(LinearLayout.LayoutParams)mTitleView.getLayoutParams();
          params.height=DensityUtil.dip2px(getApplicationContext(), 72);
          mTitleView.setLayoutParams(params);
          //背景布局
          View mbgView=mTitleView.findViewById(R.id.zalrelor_bg_id);
          // The background and the inner container take RelativeLayout params, while mTitleView
          // itself takes LinearLayout params, so the casts differ.
          LayoutParams mparams = (LayoutParams) mbgView.getLayoutParams();
          mparams.height=DensityUtil.dip2px(getApplicationContext(), 72);
          mbgView.setLayoutParams(mparams);
          //标题栏容器布局
          View mtitleInnerView=mTitleView.findViewById(R.id.reycle_common_title_layout_container);
          mparams = (LayoutParams) mtitleInnerView.getLayoutParams();
          mparams.topMargin=DensityUtil.dip2px(getApplicationContext(), 24);
          mtitleInnerView.setLayoutParams(mparams);
          
          //搜索布局
          mparams = (LayoutParams) mSearchView.getLayoutParams();
          mparams.topMargin = DensityUtil.dip2px(mContext, 24);
          mSearchView.setLayoutParams(mparams);
          
      }
  }

  private void initData() {
    // Guarded so that a repeated call does not register a second listener.
    if (mCloudSyncListener == null) {
      mCloudSyncListener = new CloudSyncListener();
      mCloudSyncListener.register();
    }

    dataItemList = new ArrayList<DataItem>();

    waitItemList = new ArrayList<DataItem>();

    guidItemList = new ArrayList<DataItem>();

    exceptItmeList = new ArrayList<DataItem>();

    summaryMap = new HashMap<String, String>();

    searchGuidItemList = new ArrayList<DataItem>();

    mCCScheduledThreadPoolExecutor = new CCScheduledThreadPoolExecutor(1);

    // Called last: the lists and the executor above must exist before onInit can schedule a load.
    SyncAgent.getInstance(getApplicationContext()).init();

  }

  /**
   * Clears every list and map, stops the executor and cancels the remote call on a new thread, so
   * the cancel does not run on the main thread. The elapsed milliseconds are logged.
   */
  private void unitData() {

    long start = System.currentTimeMillis();

    if (mCloudSyncListener != null) {
      mCloudSyncListener.unRegister();
    }

    if (guidItemList != null) {
      guidItemList.clear();
    }
    if (waitItemList != null) {
      waitItemList.clear();
    }

    if (dataItemList != null) {
      dataItemList.clear();
    }
    if (exceptItmeList != null) {
      exceptItmeList.clear();
    }

    if (summaryMap != null) {
      summaryMap.clear();
    }
    if (searchDataItemList != null) {
      searchDataItemList.clear();
    }
    if (searchGuidItemList != null) {
      searchGuidItemList.clear();
    }

    if (mCCScheduledThreadPoolExecutor != null) {
      mCCScheduledThreadPoolExecutor.shutdown();
    }

    new Thread(new Runnable() {

      @Override
      public void run() {
        if (mRemoteApi != null) {
          mRemoteApi.cancel();
        }
      }
    }).start();

    Log.info(TAG, "" + (System.currentTimeMillis() - start));
  }

  /**
   * Receives SyncAgent callbacks. Only method 3 is acted on, which is the value passed as the
   * third argument to every synchronize call here.
   */
  class CloudSyncListener extends DefaultSyncListener {

    @Override
    public void onInit(int method, String authType) {
      // The first page of the normal list starts loading once SyncAgent reports init.
      load(MSG_REFRESH_NORMAL_LIST);
    }

    @Override
    public void onEndSync(int method, String source, int status, String reason, long bytesSent) {
      if (method == 3) {
        if (status == 200) {
          // A guid recovery that succeeded while dates are also picked goes on to recover those
          // dates. recoverByDate clears isGuidRecovery, so the next success takes the finish
          // branch.
          if (isGuidRecovery && checkSummary()) {

            try {
              recoverByDate();

            } catch (Exception e) {
              dismissNormalLoadingProgress();
              Log.error(TAG, "recoverByDate error!", e);
              showToast(mContext.getString(R.string.zalrelor_recoverfailed));
            }

          } else {
            // Nothing more is pending, so success is reported and the screen closes.
            showToast(mContext.getString(R.string.zalrelor_recoversuccess));

            dismissNormalLoadingProgress();

            finish();
          }

        } else {
          // Any status other than 200 leaves the screen open with the picks kept.
          dismissNormalLoadingProgress();

          showToast(mContext.getString(R.string.zalrelor_recoverfailed));
        }

      }

    }

    @Override
    public void onError(int method, String source, int status, String reason) {
      // For method 3, a sync error shows the error panel and a toast.
      if (method == 3) {
        showNormalResult(mContext.getString(R.string.zalrelor_process_error), ARG_SHOW_NORMAL_RESULT_DATA_ERROR);
        showToast(mContext.getString(R.string.zalrelor_process_error));
      }
    }

  }

  @Override
  public void onClick(View view) {
    // Dispatches by view id. The translucent background leaves search mode the same way back does.
    int id = view.getId();
    if (id == R.id.reycle_common_title_left_img) {
      finish();
    } else if (id == R.id.zalrelor_error_retry_btn_id) {
      load(MSG_REFRESH_NORMAL_LIST);
    } else if (id == R.id.translunt_img_id) {
      if (null != mTitleView && View.INVISIBLE == mTitleView.getVisibility()) {
        // Slides the layout back from getYDelta() to 0; the animation end handler restores the
        // normal-mode views.
        moveView(mMoveView, 0, 0, getYDelta(), 0, false);
      }
    } else if (id == R.id.search_right_btn) {
      search(mTextChangeEdit.getText().toString());

    } else if (id == R.id.search_clear_btn) {
      if (null != mTextChangeEdit) {
        mTextChangeEdit.setText("");
      }
    } else if (id == R.id.search_recovery_layout_id || id == R.id.search_recovery_btn_id) {
      recoverSearchResult();
    }

  }

  

  /**
   * Schedules one page job with no delay on the shared executor. msgId picks the first-page path
   * (MSG_REFRESH_NORMAL_LIST) or the load-more path (MSG_LOAD_MORE_FINISH).
   */
  final void load(final int msgId) {
    mCCScheduledThreadPoolExecutor.schedule(new Runnable() {
      public void run() {

        try {
          android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

          // With no network, the error panel and a toast are shown and no query is made.
          if (!NetworkInfoUtil.isAvalible(getApplicationContext())) {
            showNormalResult(mContext.getString(R.string.zalrelor_internet_failed), ARG_SHOW_NORMAL_RESULT_NETWORK_ERROR);
            showToast(mContext.getString(R.string.zalrelor_internet_failed));
            return;
          }

          if (MSG_REFRESH_NORMAL_LIST == msgId) {
            initLoadProcess();
          } else if (MSG_LOAD_MORE_FINISH == msgId) {
            loadMoreProcess();
          }

        } catch (SyncException se) {

          // On failure, both the overlay and the load-more footer are reset, whichever path ran. A
          // failed first page shows the error panel; a failed later page shows only a toast.
          dismissNormalLoadingProgress();
          loadMoreCompleted();

          if (MSG_REFRESH_NORMAL_LIST == msgId) {
            showNormalResult(mContext.getString(R.string.zalrelor_process_error), ARG_SHOW_NORMAL_RESULT_DATA_ERROR);
          } else if (MSG_LOAD_MORE_FINISH == msgId) {
            showToast(mContext.getString(R.string.zalrelor_process_error));
          }
          Log.error(TAG, se.getMessage(), se);
        } catch (JSONException je) {
          dismissNormalLoadingProgress();
          loadMoreCompleted();
          if (MSG_REFRESH_NORMAL_LIST == msgId) {
            showNormalResult(mContext.getString(R.string.zalrelor_process_error), ARG_SHOW_NORMAL_RESULT_DATA_ERROR);
          } else if (MSG_LOAD_MORE_FINISH == msgId) {
            showToast(mContext.getString(R.string.zalrelor_process_error));
          }
          Log.error(TAG, je.getMessage(), je);
        }

      }
    }, 0, TimeUnit.MILLISECONDS);
  }

  /**
   * Runs the same checks as recover, then starts a guid-only recovery of the search picks. An
   * exception while starting the sync hides the search overlay and toasts a failure.
   */
  private void recoverSearchResult() {

    if (getSearchNum() == 0) {
      showToast(mContext.getString(R.string.zalrelor_choice_data_to_rev));
      return;
    }

    if (!NetworkInfoUtil.isAvalible(getApplicationContext())) {
      showNormalResult(mContext.getString(R.string.zalrelor_internet_failed), ARG_SHOW_NORMAL_RESULT_NETWORK_ERROR);
      showToast(mContext.getString(R.string.zalrelor_internet_failed));
      return;
    }

    // Refuses to start while SyncAgent reports a contacts sync in progress.
    if (SyncAgent.getInstance(getApplicationContext()).isSynchronizing("contacts")) {
      showToast(mContext.getString(R.string.zalrelor_name_contacts)
          + mContext.getString(R.string.zalrelor_recoverletter));
      return;
    }

    showSearchLoadingProgress(mContext.getString(R.string.zalrelor_sync_reovering_now));
    try {
      recoverBySearchGuid();
    } catch (Exception e) {
      Log.error(TAG, "recoverSearchResult error!", e);
      showToast(mContext.getString(R.string.zalrelor_recoverfailed));
      dismissSearchLoadingProgress();
    }

  }

  /**
   * Entry point for the bottom button. Guids come first: when single picks exist they are
   * recovered first, and the picked dates follow from onEndSync; with no single picks, the dates
   * are recovered directly.
   */
  final void recover() {
    Log.info(TAG, "recover method called");

    if (getNum() == 0) {
      Log.info(TAG, "recover data but num is zero");
      showToast(mContext.getString(R.string.zalrelor_choice_data_to_rev));
      return;
    }

    if (!NetworkInfoUtil.isAvalible(getApplicationContext())) {
      showNormalResult(mContext.getString(R.string.zalrelor_internet_failed), ARG_SHOW_NORMAL_RESULT_NETWORK_ERROR);
      showToast(mContext.getString(R.string.zalrelor_internet_failed));
      return;
    }

    if (SyncAgent.getInstance(getApplicationContext()).isSynchronizing("contacts")) {
      showToast(mContext.getString(R.string.zalrelor_name_contacts)
          + mContext.getString(R.string.zalrelor_recoverletter));
      return;
    }

    // The overlay is shown before the sync starts; onEndSync or the failure paths below hide it.
    showNormalLoadingProgress(mContext.getString(R.string.zalrelor_sync_reovering_now));

    if (checkGuid()) {
      recoverByGuid();

    } else if (checkSummary()) {
      try {
        recoverByDate();

      } catch (Exception e) {
        Log.error(TAG, "recoverByDate error!", e);
        showToast(mContext.getString(R.string.zalrelor_recoverfailed));
        dismissNormalLoadingProgress();
      }
    } else {
      dismissNormalLoadingProgress();
    }
  }

  /**
   * Rejects null or empty text on the caller's thread, then queries on a new thread; every view
   * change goes through mHandler messages.
   */
  private void search(final String s) {
    Log.info(TAG, "search method called");

    if (null == s || s.equals("")) {
      Log.error(TAG, "search key is empty!");
      showToast(mContext.getString(R.string.zalrelor_input_something_to_search));
      return;
    }

    new Thread(new Runnable() {

      @Override
      public void run() {

        if (!NetworkInfoUtil.isAvalible(getApplicationContext())) {
          showNormalResult(mContext.getString(R.string.zalrelor_internet_failed), ARG_SHOW_NORMAL_RESULT_NETWORK_ERROR);
          showToast(mContext.getString(R.string.zalrelor_internet_failed));
          return;
        }
        // Hides the previous no-data panel and shows the overlay before the remote call.
        dismissSearchResult();
        showSearchLoadingProgress(getString(R.string.zalrelor_search_doing_please_wait));
        try {

          searchProcess(s);

          dismissSearchLoadingProgress();
          // Hiding the search background also posts the pick count and shows the search recover
          // button, through MSG_DISMISS_SEARCH_BG.
          dismissSearchBackgroundProgress();

          // A null or empty result shows the no-data panel; the list is refreshed in both cases.
          if (null == searchDataItemList || searchDataItemList.size() == 0) {
            showSearchResult(mContext.getString(R.string.zalrelor_no_data), ARG_DISMISS_SEARCH_RESULT_DATA_ERROR);
            refreshSearchList();
          } else {
            refreshSearchList();
          }

        } catch (Exception se) {

          dismissSearchLoadingProgress();
          // On any failure, the results and picks are emptied and the count and list are redrawn,
          // so getSearchNum is zero and recoverSearchResult stops at its first check.
          searchDataItemList = new ArrayList<DataItem>();
          if (null != searchGuidItemList) {
            searchGuidItemList.clear();
          }
          setSearchNum();
          refreshSearchList();
          showSearchResult(mContext.getString(R.string.zalrelor_process_error), ARG_DISMISS_SEARCH_RESULT_DATA_ERROR);
          Log.error(TAG, se.getMessage(), se);
        }

      }
    }).start();
  }

  /**
   * Replaces searchDataItemList with the rows that match the name or number text, then drops picks
   * made against the earlier result.
   */
  final void searchProcess(String s) throws SyncException, JSONException {
    if (null == mRemoteApi) {
      mRemoteApi = new RemoteApi(mContext);
    }

    searchDataItemList = mRemoteApi.queryByNameOrTel("contacts", "1", s);

    if (null != searchGuidItemList) {
      searchGuidItemList.clear();
    }
  }

  /**
   * True when at least one single entry is picked.
   */
  private boolean checkGuid() {
    if (null != guidItemList && guidItemList.size() > 0) {
      return true;
    }
    return false;
  }

  /**
   * True when at least one whole date is picked.
   */
  private boolean checkSummary() {
    if (null != summaryMap && summaryMap.size() > 0) {
      return true;
    }
    return false;
  }

  /**
   * Builds the condition "guid" followed by each non-empty guid and a comma, so guids a and b give
   * "guida,b,". It sets isGuidRecovery so onEndSync may chain the date recovery, then starts the
   * sync. Does nothing when no guid is picked.
   */
  private void recoverByGuid() {
    Log.info(TAG, "recoverByGuid method called!");

    StringBuffer sb = new StringBuffer();

    if (null != guidItemList && guidItemList.size() > 0) {
      sb.append("guid");
      for (DataItem item : guidItemList) {
        if (null != item.guid && !item.guid.equals("")) {
          sb.append(item.guid).append(",");
        }

      }
      this.isGuidRecovery = true;
      SyncAgent.getInstance(getApplicationContext()).setRecyclebinCondition(sb.toString());
      SyncAgent.getInstance(getApplicationContext()).synchronize("contacts", 1, 3, 0);
    }

  }

  /**
   * Uses the recoverByGuid condition format for the search picks, but clears isGuidRecovery so
   * that a success closes the screen instead of chaining a date recovery.
   */
  private void recoverBySearchGuid() {
    Log.info(TAG, "recoverBySearchGuid method called!");

    StringBuffer sb = new StringBuffer();

    if (null != searchGuidItemList && searchGuidItemList.size() > 0) {
      sb.append("guid");
      for (DataItem item : searchGuidItemList) {
        if (null != item.guid && !item.guid.equals("")) {
          sb.append(item.guid).append(",");
        }

      }
      this.isGuidRecovery = false;

      SyncAgent.getInstance(getApplicationContext()).setRecyclebinCondition(sb.toString());
      SyncAgent.getInstance(getApplicationContext()).synchronize("contacts", 1, 3, 0);
    }
  }

  /**
   * Builds "date", then each picked date's start-end millisecond range with a comma, then
   * "except", then each excluded guid with a comma. One date D and one excluded guid x give "date"
   * + range(D) + ",exceptx,". "except" is appended even when nothing is excluded. A date key that
   * does not parse throws ParseException before any sync starts.
   */
  private void recoverByDate() throws ParseException {
    Log.info(TAG, "recoverByDate method called!");

    StringBuffer sb = new StringBuffer();
    if (null != summaryMap && summaryMap.size() > 0) {
      sb.append("date");
      for (String date : summaryMap.keySet()) {
        if (null != date && !date.equals("")) {
          sb.append(getTimeStamp(date)).append(",");
        }

      }

      sb.append("except");

      if (null != exceptItmeList && exceptItmeList.size() != 0) {
        for (DataItem item : exceptItmeList) {
          sb.append(item.guid).append(",");
        }
      }
      // Cleared so that this sync's success callback closes the screen.
      this.isGuidRecovery = false;

      SyncAgent.getInstance(getApplicationContext()).setRecyclebinCondition(sb.toString());
      SyncAgent.getInstance(getApplicationContext()).synchronize("contacts", 1, 3, 0);
    }
  }

  /**
   * First-page path. A page already buffered in waitItemList is shown at once; otherwise one is
   * queried. After a page is shown, the next one is fetched into waitItemList, so the following
   * load-more can show it without a network wait. Finding nothing while the list is empty shows
   * the no-data panel.
   */
  final void initLoadProcess() throws SyncException, JSONException {
    Log.info(TAG, "initLoadProcess method called!");
    dismissNormalResult();
    showNormalLoadingProgress(mContext.getString(R.string.zalrelor_data_is_empty));
    if (null == mRemoteApi) {
      mRemoteApi = new RemoteApi(mContext);
    }

    if (null == dataItemList) {
      dataItemList = new ArrayList<DataItem>();
    }

    if (null == waitItemList) {
      waitItemList = new ArrayList<DataItem>();
    }

    if (waitItemList.size() > 0) {
      moveData();
      dismissNormalLoadingProgress();

      showNormalRevBtn();
      refreshNormalList();
    } else {
      // The second argument is one more than the rows held, placeholder included, as text: "1" on
      // an empty list, "22" after the placeholder and 20 rows.
      waitItemList = mRemoteApi.queryByNormal("contacts", "" + (dataItemList.size() + 1));

      if (null == waitItemList || waitItemList.size() == 0) {
        dismissNormalLoadingProgress();
        if (dataItemList.size() == 0) {
          showNormalResult(mContext.getString(R.string.zalrelor_no_data), ARG_SHOW_NORMAL_RESULT_DATA_ERROR);
        }

        Log.info(TAG, "waitItemList no data");
        return;
      } else {
        moveData();
        dismissNormalLoadingProgress();

        showNormalRevBtn();
        refreshNormalList();
      }
    }

    // Prefetch. It is reached only after a page was shown, because the empty case returned above.
    waitItemList = mRemoteApi.queryByNormal("contacts", "" + (dataItemList.size() + 1));
  }

  /**
   * Load-more path: works like initLoadProcess after a one-second pause, without the overlay or
   * the no-data panel. Each run ends the footer with loadMoreCompleted, either here or in load's
   * catch blocks.
   */
  final void loadMoreProcess() throws SyncException, JSONException {
    Log.info(TAG, "loadMoreProcess method called!");
    if (null == mRemoteApi) {
      mRemoteApi = new RemoteApi(mContext);
    }

    if (null == dataItemList) {
      dataItemList = new ArrayList<DataItem>();
    }

    if (null == waitItemList) {
      waitItemList = new ArrayList<DataItem>();
    }

    try {
      Thread.sleep(1000);
    } catch (InterruptedException e) {
      Log.error(TAG, "InterruptedException", e);
    }

    if (waitItemList.size() > 0) {
      moveData();
      refreshNormalList();
      loadMoreCompleted();

    } else {
      waitItemList = mRemoteApi.queryByNormal("contacts", "" + (dataItemList.size() + 1));

      if (null == waitItemList || waitItemList.size() == 0) {
        loadMoreCompleted();
        return;
      } else {
        moveData();
        refreshNormalList();
        loadMoreCompleted();

      }
    }

    // Prefetch of the following page, as in initLoadProcess.
    waitItemList = mRemoteApi.queryByNormal("contacts", "" + (dataItemList.size() + 1));
  }

  /**
   * Count shown on the recover button: single picks, plus each picked date's delCount, minus
   * entries left out of picked dates. Example: 2 single picks, one date with "5" and one exclusion
   * give 2 + 5 - 1 = 6. A delCount that is not an integer throws NumberFormatException.
   */
  private int getNum() {
    int num = 0;

    if (null != guidItemList) {
      num += guidItemList.size();
    }

    if (null != summaryMap && summaryMap.size() > 0) {
      for (String s : summaryMap.keySet()) {
        String n = summaryMap.get(s);
        if (null != n && !n.equals("")) {
          num += Integer.valueOf(n);
        }
      }
    }

    if (null != exceptItmeList) {
      num -= exceptItmeList.size();
    }

    return num;
  }

  /**
   * Counts only the entries in searchGuidItemList whose flag is still set.
   */
  private int getSearchNum() {
    int num = 0;

    if (null != searchGuidItemList && searchGuidItemList.size() > 0) {
      for (DataItem item : searchGuidItemList) {
        if (item.isSelected) {
          num++;
        }
      }
    }
    return num;
  }

  /**
   * Appends the buffered page to dataItemList, empties waitItemList and posts the new count. An
   * empty buffer only posts the count.
   */
  private void moveData() {

    if (null == waitItemList || waitItemList.size() <= 0) {
      setNormalNum();
      return;
    }

    int beforIsEmpty = 0;
    int waitListNum = waitItemList.size();

    boolean addSummary1 = true;

    // A page boundary can split a date. If the last shown row has the first buffered row's date
    // and is ticked, the first row is ticked too. If that first row is a summary row for the same
    // date, it is dropped because that date's summary is already shown.
    if (dataItemList.size() > 0) {
      if (dataItemList.get(dataItemList.size() - 1).delDate != null
          && dataItemList.get(dataItemList.size() - 1).delDate.equals(waitItemList.get(0).delDate)
          && dataItemList.get(dataItemList.size() - 1).isSelected) {
        waitItemList.get(0).isSelected = true;
      }
      if (dataItemList.get(dataItemList.size() - 1).delDate != null
          && dataItemList.get(dataItemList.size() - 1).delDate.equals(waitItemList.get(0).delDate)
          && waitItemList.get(0).dataType == 1) {
        addSummary1 = false;
      }
    } else {
      beforIsEmpty = 1;
    }

    // A placeholder row of dataType 0 goes in only when the list was empty before this page.
    if (beforIsEmpty == 1) {
      DataItem di = new DataItem();
      di.dataType = 0;
      dataItemList.add(di);
    }

    if (addSummary1) {
      dataItemList.add(waitItemList.get(0));
    }

    // Within the page, a tick carries forward along the rows of one date, so rows under a ticked
    // row of that date arrive ticked.
    for (int i = 1; i < waitListNum; i++) {
      if (waitItemList.get(i - 1).delDate.equals(waitItemList.get(i).delDate)
          && waitItemList.get(i - 1).isSelected) {

        waitItemList.get(i).isSelected = true;
      }

      dataItemList.add(waitItemList.get(i));
    }

    if (null != waitItemList) {
      waitItemList.clear();
    }

    setNormalNum();
  }

  /**
   * Sets the summary row at position, and every following row with the same delDate, to isCheck.
   * It takes those rows out of both pick lists, then adds or drops the date in summaryMap. The
   * removals run while summaryMap still holds the old state: when ticking, the date is absent, so
   * removeGuidItem acts and removeExceptItem does nothing; when unticking, the date is present, so
   * only removeExceptItem acts.
   */
  final void changeSummarySelected(String discription, int position, boolean isCheck) {
    if (null == dataItemList || dataItemList.size() <= 0) {
      return;
    }

    dataItemList.get(position).isSelected = isCheck;

    int next = position + 1;
    while (next < dataItemList.size() && null != discription && discription.equals(dataItemList.get(next).delDate)) {
      dataItemList.get(next).isSelected = isCheck;
      removeExceptItem(dataItemList.get(next));
      removeGuidItem(dataItemList.get(next));
      next++;
    }

    if (isCheck) {
      putSummary(dataItemList.get(position).delDate, dataItemList.get(position).delCount);
    } else {
      removeSummary(dataItemList.get(position).delDate);
    }
  }

  /**
   * Scans every row with the given date. If any entry row (dataType not 1) has a tick different
   * from isCheck, nothing changes; otherwise the date's summary row takes isCheck. Only the row
   * flag changes and summaryMap is untouched, so entries ticked one by one stay counted through
   * guidItemList.
   */
  final void checkToChangeDateItem(String discription, int dataType, int position, boolean isCheck) {
    if (null == dataItemList) {
      return;
    }

    boolean needChangeDateItem = true;
    int index = 0;

    for (int i = 0; i < dataItemList.size(); i++) {
      if (discription.equals(dataItemList.get(i).delDate)) {
        if (1 != dataItemList.get(i).dataType) {

          if (dataItemList.get(i).isSelected != isCheck) {
            needChangeDateItem = false;
            break;
          }
        } else {
          index = i;
        }
      }
    }

    if (needChangeDateItem) {
      if (dataItemList.size() > index) {
        dataItemList.get(index).isSelected = isCheck;
      }
    }
  }

  private void putSummary(String key, String value) {
    summaryMap.put(key, value);
  }

  private void removeSummary(String key) {
    if (null != summaryMap) {
      summaryMap.remove(key);
    }
  }

  /**
   * Adds a single pick only when its date is not picked as a whole (no non-empty summaryMap value)
   * and it is not already listed.
   */
  final void addGuidItem(DataItem item) {
    if (null == item ||
        ((null != summaryMap.get(item.delDate)) && !summaryMap.get(item.delDate).equals(""))) {
      return;
    }

    if (guidItemList.contains(item)) {
      return;
    }
    guidItemList.add(item);
  }

  /**
   * Removes a single pick, with the same date check as addGuidItem, so rows under a picked date
   * are left alone.
   */
  final void removeGuidItem(DataItem item) {

    if (null == guidItemList || guidItemList.size() == 0 || null == item ||
        ((null != summaryMap.get(item.delDate)) && !summaryMap.get(item.delDate).equals(""))) {
      return;
    }

    if (guidItemList.contains(item)) {
      guidItemList.remove(item);
    }
  }

  /**
   * Mirror of addGuidItem: records an exclusion only when the entry's date is picked as a whole,
   * without duplicates.
   */
  final void addExceptItem(DataItem item) {
    if (null == item || !((null != summaryMap.get(item.delDate)) && !summaryMap.get(item.delDate).equals(""))) {
      return;
    }

    if (exceptItmeList.contains(item)) {
      return;
    }
    exceptItmeList.add(item);
  }

  /**
   * Removes an exclusion only while the entry's date is picked as a whole.
   */
  final void removeExceptItem(DataItem item) {

    if (null == exceptItmeList || exceptItmeList.size() == 0 || null == item
        || !((null != summaryMap.get(item.delDate)) && !summaryMap.get(item.delDate).equals(""))) {
      return;
    }

    if (exceptItmeList.contains(item)) {
      exceptItmeList.remove(item);
    }

  }

  /**
   * Turns a "yyyy-MM-dd" date key into "start-end" epoch milliseconds for 00:00 and 23:59 of that
   * day, parsed in the default time zone.
   */
  private String getTimeStamp(String date) throws ParseException {

    String startStamepString = date + " 00:00";

    String endStamepString = date + " 23:59";

    long startStampe = StringDate2Long(DATA_FORMAT_1, startStamepString);
    long endStampe = StringDate2Long(DATA_FORMAT_1, endStamepString);

    return startStampe + "-" + endStampe;

  }

  /**
   * Makes a new SimpleDateFormat on each call; parse throws ParseException when the text does not
   * match the pattern.
   */
  private long StringDate2Long(String dateFormat, String strDate) throws ParseException {
    DateFormat format = new SimpleDateFormat(dateFormat);

    java.util.Date date = format.parse(strDate);

    return date.getTime();

  }

  /**
   * Vertical slide distance in pixels, 52dp upwards; used as the start or end offset of the
   * search-mode animations.
   */
  private int getYDelta() {

    return -DensityUtil.dip2px(mContext, 52);

  }

  /**
   * Slides v over 200 ms, and fillAfter keeps it at the end offset afterwards. status true enters
   * search mode and false leaves it; the matching view changes run when the animation ends.
   */
  private void moveView(final View v, float fromXDelta, float toXDelta, float fromYDelta, float toYDelta,
      final boolean status) {

    TranslateAnimation translateAnimation = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);

    translateAnimation.setDuration(200);
    translateAnimation.setFillAfter(true);
    translateAnimation.setInterpolator(new LinearInterpolator());
    translateAnimation.setAnimationListener(new AnimationListener() {

      @Override
      public void onAnimationStart(Animation animation) {

      }

      @Override
      public void onAnimationRepeat(Animation animation) {

      }

      @Override
      public void onAnimationEnd(Animation animation) {
        if (status) {// 搜索
          mTitleView.setVisibility(View.INVISIBLE);
          mSearchBtn.setVisibility(View.VISIBLE);
          mSearchView.setVisibility(View.VISIBLE);
          mSearchListView.setVisibility(View.GONE);
          mSearchImageBg.setVisibility(View.VISIBLE);

          mTextChangeEdit.setFocusable(true);// 可获取焦点
          mTextChangeEdit.requestFocus();// 请求获取焦点
          dismissNormalRevBtn();
          dismissSearchRevBtn();
          mTextChangeEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
          InputMethodManager imm = (InputMethodManager) mContext.getSystemService(INPUT_METHOD_SERVICE);
          // Toggles the soft keyboard so it opens for the focused search box.
          imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        } else {
          // Leaving search mode restores the bottom bar, the title, the search list and its
          // recover button, empties the search text and hides the keyboard.
          showNormalRevBtn();

          mTitleView.setVisibility(View.VISIBLE);
          mSearchView.setVisibility(View.GONE);
          mSearchListView.setVisibility(View.VISIBLE);
          mSearchImageBg.setVisibility(View.GONE);
          showSearchRevBtn();
          mTextChangeEdit.setText("");

          mTextChangeEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
          InputMethodManager imm = (InputMethodManager) mContext.getSystemService(INPUT_METHOD_SERVICE);
          imm.hideSoftInputFromWindow(mTextChangeEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
      }
    });

    v.startAnimation(translateAnimation);

  }

  /**
   * Given to the normal-list adapter. Its callback enters search mode by sliding the layout up,
   * and it is ignored when search mode is already on.
   */
  class SearchBarImpl implements RecoveryAdapter.OnSearchBar {

    @Override
    public void onSearchBar() {
      if (View.INVISIBLE == mTitleView.getVisibility()) {
        return;
      }

      moveView(mMoveView, 0, 0, 0, getYDelta(), true);

    }

  }

  /**
   * Shows the clear button only while the search box holds text.
   */
  class TextWatcherImpl implements TextWatcher {

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      if (TextUtils.isEmpty(s)) {

        mClearBtn.setVisibility(View.GONE);
      } else {

        mClearBtn.setVisibility(View.VISIBLE);
      }
    }

  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putString("do not crash", "crash");
  }

  /**
   * Each helper from here down posts a message to mHandler, so it may be called from worker
   * threads; the view change runs later on the handler's thread.
   */
  private void showNormalLoadingProgress(String s) {
    Message msg = mHandler.obtainMessage();
    msg.what = MSG_SHOW_NORMAL_RESULT;
    msg.arg1 = ARG_MSG_SHOW_NORMAL_RESULT_SHOW_PROGRESS;
    msg.obj = s;
    msg.sendToTarget();
  }

  final void dismissNormalLoadingProgress() {
    Message msg = mHandler.obtainMessage();
    msg.what = MSG_SHOW_NORMAL_RESULT;
    msg.arg1 = ARG_MSG_SHOW_NORMAL_RESULT_DISMISS_PROGRESS;
    msg.sendToTarget();
  }

  final void showSearchLoadingProgress(String s) {
    Message msg = mHandler.obtainMessage();
    msg.what = MSG_SHOW_SEARCH_RESULT;
    msg.arg1 = ARG_MSG_SHOW_SEARCH_RESULT_SHOW_PROGRESS;
    msg.obj = s;
    msg.sendToTarget();
  }

  final void dismissSearchLoadingProgress() {
    Message msg = mHandler.obtainMessage();
    msg.what = MSG_SHOW_SEARCH_RESULT;
    msg.arg1 = ARG_MSG_SHOW_SEARCH_RESULT_DISMISS_PROGRESS;
    msg.sendToTarget();
  }

  final void dismissSearchBackgroundProgress() {
    Message msg = mHandler.obtainMessage();
    msg.what = MSG_DISMISS_SEARCH_BG;
    msg.sendToTarget();
  }

  /**
   * arg2 carries the error kind; the handler shows the text in resultLayout for both kinds.
   */
  final void showNormalResult(String s, int error) {
    Message msg = mHandler.obtainMessage();
    msg.what = MSG_SHOW_NORMAL_RESULT;
    msg.arg1 = ARG_MSG_SHOW_NORMAL_RESULT_SHOW_RESULT;
    msg.arg2 = error;
    msg.obj = s;
    msg.sendToTarget();
  }

  final void showSearchResult(String s, int error) {
    Message msg = mHandler.obtainMessage();
    msg.what = MSG_SHOW_SEARCH_RESULT;
    msg.arg1 = ARG_MSG_SHOW_SEARCH_RESULT_SHOW_RESULT;
    msg.arg2 = error;
    msg.obj = s;
    msg.sendToTarget();
  }

  final void dismissSearchResult() {
    Message msg = mHandler.obtainMessage();
    msg.what = MSG_SHOW_SEARCH_RESULT;
    msg.arg1 = ARG_MSG_SHOW_SEARCH_RESULT_DISMISS_RESULT;
    msg.sendToTarget();
  }

  private void dismissNormalResult() {
    Message msg = mHandler.obtainMessage();
    msg.what = MSG_SHOW_NORMAL_RESULT;
    msg.arg1 = ARG_MSG_SHOW_NORMAL_RESULT_DISMISS_RESULT;
    msg.sendToTarget();
  }

  final void refreshNormalList() {
    Message msg = mHandler.obtainMessage();
    msg.what = MSG_REFRESH_NORMAL_LIST;
    msg.sendToTarget();
  }

  final void refreshSearchList() {
    Message msg = mHandler.obtainMessage();
    msg.what = MSG_REFRESH_SEARCH_LIST;
    msg.sendToTarget();
  }

  final void showNormalRevBtn() {
    Message msg = mHandler.obtainMessage();
    msg.what = MSG_SHOW_NORMAL_REV_BTN;
    msg.sendToTarget();
  }

  final void dismissNormalRevBtn() {
    Message msg = mHandler.obtainMessage();
    msg.what = MSG_DISMISS_NORMAL_REV_BTN;
    msg.sendToTarget();
  }

  final void showSearchRevBtn() {
    Message msg = mHandler.obtainMessage();
    msg.what = MSG_SHOW_SEARCH_REV_BTN;
    msg.sendToTarget();
  }

  final void dismissSearchRevBtn() {
    Message msg = mHandler.obtainMessage();
    msg.what = MSG_DISMISS_SEARCH_REV_BTN;
    msg.sendToTarget();
  }

  final void showToast(String s) {
    Message msg = mHandler.obtainMessage();
    msg.what = MSG_SHOW_TOAST;
    msg.obj = s;
    msg.sendToTarget();
  }

  final void loadMoreCompleted() {
    Message msg = mHandler.obtainMessage();
    msg.what = MSG_LOAD_MORE_FINISH;
    msg.sendToTarget();
  }

  /**
   * getNum runs on the calling thread, so the count is taken when the message is sent, not when it
   * is handled.
   */
  final void setNormalNum() {
    Message msg = mHandler.obtainMessage();
    msg.what = MSG_SHOW_NORMAL_REV_NUM;
    msg.arg1 = getNum();
    msg.sendToTarget();
  }

  final void setSearchNum() {
    Message msg = mHandler.obtainMessage();
    msg.what = MSG_SHOW_SEARCH_REV_NUM;
    msg.arg1 = getSearchNum();
    msg.sendToTarget();
  }

  /**
   * Adds the button to the base class's bottom container, centred with 16dp side margins, then
   * hides the container's RelativeLayout parent. MSG_SHOW_NORMAL_REV_BTN and
   * MSG_DISMISS_NORMAL_REV_BTN later toggle that same parent.
   */
  @Override
  public void setBottomBarButton(Button bb) {

    if (null != bb) {
      bb.setBackgroundResource(R.drawable.zalrelor_common_base_btn_selector);
      ColorStateList csl = mContext.getResources().getColorStateList(
          R.drawable.zalrelor_comon_btn_text_color);
      bb.setTextColor(csl);

      mBottomBtnLayout = findBottomBarContainer();

      LayoutParams btnParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

      btnParams.leftMargin = DensityUtil.dip2px(getApplicationContext(), 16);
      btnParams.rightMargin = DensityUtil.dip2px(getApplicationContext(), 16);
      btnParams.addRule(RelativeLayout.CENTER_IN_PARENT);

      mBottomBtnLayout.addView(bb, btnParams);

      ((RelativeLayout) mBottomBtnLayout.getParent()).setVisibility(View.GONE);

    }

  }

  /**
   * Created with the activity, on its thread. The executor job, the search thread and the sync
   * callbacks reach the views only through the cases below.
   */
  private Handler mHandler = new Handler() {
    public void handleMessage(Message msg) {
      switch (msg.what) {
      // The first refresh creates the adapter with the search-bar callback; later refreshes hand
      // over the list and notify.
      case MSG_REFRESH_NORMAL_LIST:
        if (null == mRecoveryAdapter) {
          mRecoveryAdapter = new RecoveryAdapter(mContext, dataItemList);
          mRecoveryAdapter.setOnSearchBarListener(new SearchBarImpl());
          mNormalListView.setAdapter(mRecoveryAdapter);
        } else {
          mRecoveryAdapter.setAdapterList(dataItemList);
          mRecoveryAdapter.notifyDataSetChanged();
        }
        break;

      // Normal loading overlay: while it is shown, backView is unclickable until the dismiss
      // sub-action.
      case MSG_SHOW_NORMAL_RESULT:
        if (msg.arg1 == ARG_MSG_SHOW_NORMAL_RESULT_SHOW_PROGRESS) {
          loadingProgressText.setText((String) msg.obj);
          loadingProgressLayout.setVisibility(View.VISIBLE);
          backView.setClickable(false);
          backView.setFocusable(false);
        } else if (msg.arg1 == ARG_MSG_SHOW_NORMAL_RESULT_DISMISS_PROGRESS) {
          loadingProgressLayout.setVisibility(View.GONE);
          backView.setClickable(true);
          backView.setFocusable(true);
        } else if (msg.arg1 == ARG_MSG_SHOW_NORMAL_RESULT_SHOW_RESULT) {
          resultLayout.setVisibility(View.VISIBLE);
          resultToast.setText((String) msg.obj);
          if (msg.arg2 == ARG_SHOW_NORMAL_RESULT_DATA_ERROR) {

          } else if (msg.arg2 == ARG_SHOW_NORMAL_RESULT_NETWORK_ERROR) {

          }

        } else if (msg.arg1 == ARG_MSG_SHOW_NORMAL_RESULT_DISMISS_RESULT) {
          resultLayout.setVisibility(View.GONE);
        }
        break;

      case MSG_SHOW_NORMAL_REV_BTN:
        ((RelativeLayout) mBottomBtnLayout.getParent()).setVisibility(View.VISIBLE);
        mBottomBtnLayout.setClickable(true);
        mBottomBarButton.setClickable(true);
        break;

      case MSG_DISMISS_NORMAL_REV_BTN:
        ((RelativeLayout) mBottomBtnLayout.getParent()).setVisibility(View.GONE);
        mBottomBtnLayout.setClickable(false);
        mBottomBarButton.setClickable(false);
        break;

      case MSG_SHOW_TOAST:
        Toast.makeText(mContext, (String) msg.obj, Toast.LENGTH_SHORT).show();
        break;

      case MSG_LOAD_MORE_FINISH:
        mNormalListView.onLoadMoreComplete();
        break;

      // The button text becomes the recovery label with the count in brackets, such as "(6)", and
      // the button is clickable only when the count is not zero.
      case MSG_SHOW_NORMAL_REV_NUM:
        if (msg.arg1 == 0) {
          mBottomBarButton.setClickable(false);
        } else {
          mBottomBarButton.setClickable(true);
        }

        mBottomBarButton.setText(mContext.getString(R.string.zalrelor_recovery) + "(" + msg.arg1 + ")");
        break;

      // Same create-or-update step as the normal list, without the search-bar callback.
      case MSG_REFRESH_SEARCH_LIST:
        if (null == mSearchRecoveryAdapter) {
          mSearchRecoveryAdapter = new RecoveryAdapter(mContext, searchDataItemList);
          mSearchListView.setAdapter(mSearchRecoveryAdapter);
        } else {
          mSearchRecoveryAdapter.setAdapterList(searchDataItemList);
          mSearchRecoveryAdapter.notifyDataSetChanged();
        }
        break;

      // The search overlay reuses loadingProgressLayout; while it is shown, the clear and search
      // buttons cannot be pressed.
      case MSG_SHOW_SEARCH_RESULT:
        if (msg.arg1 == ARG_MSG_SHOW_SEARCH_RESULT_SHOW_PROGRESS) {
          loadingProgressText.setText((String) msg.obj);
          loadingProgressLayout.setVisibility(View.VISIBLE);
          mClearBtn.setClickable(false);
          mClearBtn.setFocusable(false);

          mSearchBtn.setClickable(false);
          mSearchBtn.setFocusable(false);
        } else if (msg.arg1 == ARG_MSG_SHOW_SEARCH_RESULT_DISMISS_PROGRESS) {
          loadingProgressLayout.setVisibility(View.GONE);
          mClearBtn.setClickable(true);
          mClearBtn.setFocusable(true);

          mSearchBtn.setClickable(true);
          mSearchBtn.setFocusable(true);
        } else if (msg.arg1 == ARG_MSG_SHOW_SEARCH_RESULT_SHOW_RESULT) {
          // A result panel replaces the search recover button.
          dismissSearchRevBtn();
          searchResultLayout.setVisibility(View.VISIBLE);
          searchResultLayout.setFocusable(true);
          searchResultToast.setText((String) msg.obj);
          if (msg.arg2 == ARG_SHOW_SEARCH_RESULT_NETWORK_ERROR) {

          } else if (msg.arg2 == ARG_DISMISS_SEARCH_RESULT_DATA_ERROR) {

          }
        } else if (msg.arg1 == ARG_MSG_SHOW_SEARCH_RESULT_DISMISS_RESULT) {
          searchResultLayout.setVisibility(View.GONE);
        }
        break;
      // Posted after a search succeeds: it sends the pick count, shows the recover button and
      // swaps the translucent background for the result list.
      case MSG_DISMISS_SEARCH_BG:

        setSearchNum();
        showSearchRevBtn();

        mSearchListView.setVisibility(View.VISIBLE);
        mSearchImageBg.setVisibility(View.GONE);
        break;

      // Same rule as the normal count: the label with the count in brackets, clickable only when
      // the count is not zero.
      case MSG_SHOW_SEARCH_REV_NUM:
        if (msg.arg1 == 0) {
          recvoerSearchBtn.setClickable(false);
        } else {
          recvoerSearchBtn.setClickable(true);
        }
        recvoerSearchBtn.setText(mContext.getString(R.string.zalrelor_recovery) + "(" + msg.arg1 + ")");
        break;
      case MSG_SHOW_SEARCH_REV_BTN:

        recvoerSearchBtnLayout.setVisibility(View.VISIBLE);
        recvoerSearchBtn.setClickable(true);
        recvoerSearchBtnLayout.setClickable(true);
        break;
      case MSG_DISMISS_SEARCH_REV_BTN:

        recvoerSearchBtnLayout.setVisibility(View.GONE);
        recvoerSearchBtnLayout.setClickable(false);
        recvoerSearchBtn.setClickable(false);
        break;
      default:
        break;
      }
    }
  };

}
