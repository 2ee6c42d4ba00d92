/*
 * Lists groups of duplicate contacts and lets the user merge them, then leave the screen or sync.
 * onCreate starts a worker thread that fills mRawContactBeanList from ContactsUnite. It then posts
 * MSG_GET_FINISH to mHandler, which shows either the rows and the merge button or the no-data
 * layout. Pressing the button posts MSG_UNITE_BEGIN, which shows a blocking spinner, and starts a
 * second worker that merges a copy of the map. That worker posts MSG_UNITE_END 500 ms later, which
 * closes the spinner and calls syncContact to finish the activity or ask whether to sync. Worker
 * threads never touch views: all view changes go through mHandler.
 */
package com.zalrelor.android.sync.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.coolwind.R;
import com.zalrelor.android.sync.view.biz.HomeSyncController;
import com.zalrelor.android.sync.view.biz.ContactsUnite;
import com.gallavio.common.codec.Contact;
import com.gallavio.common.codec.model.common.Property;
import com.gallavio.common.codec.model.contact.Phone;
import com.zenlalio.android.contacts.ui.base.ContactPhotoManager;
import com.zenlalio.android.contacts.ui.base.view.PartialScrollView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactSheduleFragment extends Fragment implements PartialScrollView.IPartialScrollViewAdapter, View.OnClickListener {
    
    /**
     * Message codes for mHandler. They are separate from MSG_GET_FINISH (100), so each switch case
     * in handleMessage is reached by exactly one code.
     */
    private final int MSG_LOAD_REPEATE_CONTACT = 102;
    private final int MSG_UNITE_BEGIN = 103;
    private final int MSG_UNITE_END = 104;
    
    private static final int MSG_GET_FINISH = 100;
    
    private LinearLayout mAllDynamicLayout;
    private ContactPhotoManager mContactPhotoManager;
    private Button uniteBtn;
    private ProgressDialog uniteProgress;
    
    private Context mApplicationContext;
    /**
     * Maps each group key to the contacts in that group. It is written by the loading worker
     * thread and read on the handler thread after MSG_GET_FINISH arrives. onDestroy clears it and
     * sets it to null.
     */
    private HashMap<String, List<Contact>> mRawContactBeanList;

    private View loadingProgressLayout;
    private TextView loadingProgressText;
    private LinearLayout noDataTextLayout;
    
    private View view;
    
    /**
     * The handler is bound to the looper of the thread that constructs the fragment. The worker
     * threads post here so that view changes and dialogs run on that thread and not on the worker.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            int what = msg.what;
            switch (what) {
            case MSG_GET_FINISH:
                // arg1 is the flag set by getRepeateContacts: 0 when the map is null or empty, 1
                // otherwise. For example, a map with two groups gives 1, so the button shows and
                // the no-data layout hides. The button is enabled here in both cases, after
                // staying disabled since onCreateView.
                loadingProgressLayout.setVisibility(View.GONE);
                uniteBtn.setEnabled(true);
                if(msg.arg1 == 0) {
                    uniteBtn.setVisibility(View.GONE);
                    noDataTextLayout.setVisibility(View.VISIBLE);
                }else {
                    uniteBtn.setVisibility(View.VISIBLE);
                    noDataTextLayout.setVisibility(View.GONE);
                }
                
                // The loading thread can finish after the fragment has left its activity. In that
                // case no rows are built.
                if(getActivity() != null) {
                    initilizeView();
                }
                break;
            case MSG_LOAD_REPEATE_CONTACT:
                loadingProgressText.setText((String)msg.obj);
                loadingProgressLayout.setVisibility(View.VISIBLE);
                break;
                
            case MSG_UNITE_BEGIN: {
                // The themed dialog constructor is used only on API 11 and above. Any Throwable
                // from it falls back to the plain constructor, so a dialog is always created.
                if (Build.VERSION.SDK_INT >= 11) {
                    try {
                        uniteProgress = new ProgressDialog(getActivity(),
                                ProgressDialog.THEME_HOLO_LIGHT);
                    } catch (Throwable t) {
                        uniteProgress = new ProgressDialog(getActivity());
                    }
                } else {
                    uniteProgress = new ProgressDialog(getActivity());
                }
                // The dialog cannot be cancelled by touch or by the back key, so it stays up until
                // MSG_UNITE_END dismisses it.
                uniteProgress.setCanceledOnTouchOutside(false);
                uniteProgress.setCancelable(false);
                uniteProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                
                uniteProgress.setIndeterminate(false);
                uniteProgress.setMessage(getString(R.string.unite_repeate_contacts));
                uniteProgress.show();
                break;
            }
            
            case MSG_UNITE_END:
                // uniteProgress is null if MSG_UNITE_BEGIN was never handled. The showing check
                // avoids dismissing a dialog that is already gone. syncContact runs in every case.
                if (uniteProgress != null && uniteProgress.isShowing()) {
                    uniteProgress.dismiss();
                }
                syncContact();
                break;
            default:
                break;
            }
        }
    };
    
    /**
     * Queues the load result, so the view updates run on the handler's thread and not on the
     * calling worker.
     */
    private void refreshList(int result) {
        Message msg = mHandler.obtainMessage();
        msg.what = MSG_GET_FINISH;
        msg.arg1 = result;
        msg.sendToTarget();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The application context is kept because the worker threads and HomeSyncController use
        // it, and it does not depend on the activity staying alive.
        mApplicationContext = getActivity().getApplicationContext();
        mContactPhotoManager = ContactPhotoManager.getInstance(mApplicationContext) ;
        mContactPhotoManager.preLoadRandomBitmap();
        // Posted instead of applied directly, because loadingProgressLayout and
        // loadingProgressText are only assigned in onCreateView.
        showNormalLoadingProgress(getString(R.string.load_repeate_contacts_data));
        getRepeateContacts();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.zalrelor_sync_cloudcontact_shedule_detail,
                container, false);

        mAllDynamicLayout = (LinearLayout) view
                .findViewById(R.id.all_detail_dynamic);

        loadingProgressLayout = view.findViewById(R.id.load_data_layout_id);
        loadingProgressText = (TextView) view.findViewById(R.id.progress_text_id);
        noDataTextLayout = (LinearLayout)view.findViewById(R.id.no_data_layout_id);
        
        ScrollView childrenView = (ScrollView) view.findViewById(R.id.children_scrollview_layout);
        // When the inner ScrollView is touched, it asks its parent not to intercept the gesture,
        // so the inner list scrolls instead of the outer view. Returning false leaves normal touch
        // handling in place.
        childrenView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
            
        });

        PartialScrollView parentView = (PartialScrollView) view.findViewById(R.id.detail_information_root);
        parentView.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch on the outer view re-allows interception, which undoes what the inner
                // listener requested on its last touch.
                view.findViewById(R.id.children_scrollview_layout).getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });
        

        uniteBtn = (Button) view.findViewById(R.id.unite_contact);
        uniteBtn.setOnClickListener(this);
        // The fragment registers as the adapter only when the inflated root is itself a
        // PartialScrollView.
        if (view instanceof PartialScrollView) {
            ((PartialScrollView) view).setPartialScrollViewAdapter(this);
        }
        
        // Stays disabled until MSG_GET_FINISH, so a merge cannot start before the map has loaded.
        uniteBtn.setEnabled(false);
        
        return view;
    }

    @Override
    public View getWantedScrollView() {
        
        return mAllDynamicLayout;
    }

    @Override
    public boolean isReadyForPull() {
        return false;
    }

    @Override
    public int getMaxDownOffset() {
        return 0;
    }

    @Override
    public int getMaxUpOffset() {
        return 0;
    }

    /**
     * Runs the duplicate query off the UI thread. result becomes arg1 of MSG_GET_FINISH: 1 only
     * when the map is non-null and has at least one group.
     */
    private void getRepeateContacts() {
        new Thread(new Runnable() {
            
            @Override
            public void run() {
               mRawContactBeanList = ContactsUnite.getInstance().getReapeatContacts(mApplicationContext);
               int result = 0;
               if(mRawContactBeanList != null && mRawContactBeanList.size() > 0) {
                   result = 1;
               }
               refreshList(result);
            }
        }).start();
    }
    
    /**
     * Adds one row per contact and one separator line after each group. Groups appear in HashMap
     * iteration order. Positions restart at 1 in each group: a group of three gets rows numbered
     * 1, 2 and 3, and those numbers choose the random photo bitmaps. Rows are appended to
     * mAllDynamicLayout, and nothing here removes earlier ones.
     */
    private void initilizeView() {
        if(mRawContactBeanList != null && mRawContactBeanList.size() > 0){
            for (Map.Entry<String, List<Contact>> entry : mRawContactBeanList.entrySet()) {
                List<Contact> mContactsList = entry.getValue();
                for (int j = 0; j < mContactsList.size(); j++) {
                    Contact mRawContactBean = mContactsList.get(j);
                    LinearLayout layout = (LinearLayout) LinearLayout.inflate(
                            mAllDynamicLayout.getContext(),
                            R.layout.zalrelor_sync_cloudcontact_shedule_detail_part, null);
                    setDisplayName(layout, mRawContactBean, j + 1);
                    setPhone(layout, mRawContactBean);
                    mAllDynamicLayout.addView(layout);
                }
                
                LinearLayout lineLayout = (LinearLayout) LinearLayout.inflate(
                        mAllDynamicLayout.getContext(),
                        R.layout.sync_cloudcontact_shedule_phone_line, null);
                mAllDynamicLayout.addView(lineLayout);
            }
        }
    }

    /**
     * Shows at most the first two phone numbers: a contact with three phones shows two, and one
     * with none adds nothing.
     */
    private void setPhone(LinearLayout layout, Contact mRawContactBean) {
        List<Phone> list = mRawContactBean.getPersonalDetail().getPhones();
        if (list.size() > 0) {
            LinearLayout phoneLayout = (LinearLayout) layout.findViewById(R.id.phone_dynamic);
            LinearLayout singerPhoneLayout;
            for (int i = 0; i < list.size() && i < 2; i++) {
                singerPhoneLayout = (LinearLayout) LinearLayout.inflate(
                        mAllDynamicLayout.getContext(),
                        R.layout.sync_cloudcontact_shedule_phone_part, null);

                TextView text = (TextView) singerPhoneLayout.findViewById(R.id.phone_textview);
                text.setText(list.get(i).getPropertyValueAsString());
                phoneLayout.addView(singerPhoneLayout);
            }
        }
    }

    /**
     * Both the name and the photo are set only when the display-name property is not empty.
     * Otherwise the row keeps the layout's defaults.
     */
    private void setDisplayName(LinearLayout layout, Contact mRawContactBean, int position) {
        Property nickProperty = mRawContactBean.getName().getDisplayName();
        if(!Property.isEmptyProperty(nickProperty)){
            TextView text = (TextView) layout.findViewById(R.id.nick_name);
            text.setText(nickProperty.getPropertyValueAsString());
            
            ImageView imageView = (ImageView) layout.findViewById(R.id.smaller_photo);
            imageView.setImageBitmap(mContactPhotoManager.getRandomPhotoBitmap(position));
        }
    }

    private void uniteContact() {
        // The copy is taken on the UI thread. When onDestroy clears and nulls the field, the
        // worker keeps its own map, though the Contact lists inside are shared. A null field
        // passes null to the merge.
        final HashMap<String, List<Contact>> contacts = mRawContactBeanList == null ? null
                : new HashMap<String, List<Contact>>(mRawContactBeanList);
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                // Merges a copy of the map that was displayed, on a worker thread.
                ContactsUnite.getInstance().uniteReapeateContacts(contacts, mApplicationContext);
                Message msg = new Message();
                msg.what = MSG_UNITE_END;
                // The 500 ms delay is counted from the end of the merge, so the spinner stays up
                // at least that long after the work is done.
                mHandler.sendMessageDelayed(msg, 500L);
            }
        }).start();
    }
    
    
    private void syncContact() {
        // The delayed message can arrive after the fragment has detached. Returning here keeps
        // getActivity() calls from failing.
        if (getActivity() == null) {
            return;
        }
        if (HomeSyncController.getInstance(mApplicationContext).isAutoSyncEnable("contacts")) {
            // -1 is Activity.RESULT_OK. With contact auto-sync on, the screen closes at once and
            // reports success to the caller.
            getActivity().setResult(-1);
            getActivity().finish();
        } else {
            AlertDialog.Builder alertDialog;
            try {
                // The themed builder constructor is missing on older platforms. NoSuchMethodError
                // falls back to the plain builder.
                alertDialog = new AlertDialog.Builder(getActivity(),
                        AlertDialog.THEME_HOLO_LIGHT);
            } catch (NoSuchMethodError e) {
                alertDialog = new AlertDialog.Builder(getActivity());
            }
            
            alertDialog.setTitle(getString(R.string.unite_repeate_success));
            alertDialog.setMessage(getString(R.string.sync_for_no_reapeate));
            alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
            alertDialog.setPositiveButton(getString(R.string.ok_to_sync), new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getActivity().setResult(-1);
                    getActivity().finish();
                }
            });
            alertDialog.setNegativeButton(getString(R.string.no_sync), new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Declining the sync finishes without setting a result, so the caller receives
                    // the default result rather than -1.
                    getActivity().finish();
                }
            });
            AlertDialog dialog = alertDialog.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    private void showNormalLoadingProgress(String text) {
        Message msg = mHandler.obtainMessage();
        msg.what = MSG_LOAD_REPEATE_CONTACT;
        msg.obj = text;
        msg.sendToTarget();
    }
    
    @Override
    public void onDestroy() {
        // Clears the map and drops the reference. A merge already running keeps the copy made in
        // uniteContact.
        if(mRawContactBeanList != null){
            mRawContactBeanList.clear();
            mRawContactBeanList = null;
        }
        super.onDestroy();
    }
    

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.unite_contact:
            // The begin message is only queued, so the spinner appears on the handler's next turn
            // while the worker thread is already merging.
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_UNITE_BEGIN;
            msg.sendToTarget();
            
            uniteContact();
            break;

        default:
            break;
        }
    }
}
