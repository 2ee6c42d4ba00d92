/*
 * Shows a read-only detail page for one cloud contact: a header with the name and a round photo,
 * above a scrolling list of sections for phones, emails, company, notes, basic info and groups.
 * onCreate reads a serialized summary bean from the host activity's intent. onCreateView builds
 * the header and the scroll area inside a PartialScrollView, fills in a placeholder banner, photo
 * and name, and then starts two background threads. One thread fetches the full Contact through
 * the bean and the other reports a photo path. Both hand their result to mHandler, which rebuilds
 * the views on its own thread while the fragment is still added.
 */
package com.zalrelor.android.sync.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.coolwind.R;
import com.zalrelor.android.common.utils.BitmapUtil;
import com.zalrelor.android.common.utils.DensityUtil;
import com.zalrelor.android.sync.view.component.AnomalousCircleImageView;
import com.zalrelor.android.sync.view.component.PartialScrollView;
import com.zalrelor.uac.android.common.util.LOG;
import com.gallavio.common.codec.model.common.Property;
import com.gallavio.common.codec.model.common.XTag;
import com.gallavio.common.codec.model.contact.Address;
import com.gallavio.common.codec.Contact;
import com.gallavio.common.codec.model.contact.DateItem;
import com.gallavio.common.codec.model.contact.Email;
import com.gallavio.common.codec.model.contact.Note;
import com.gallavio.common.codec.model.contact.Phone;
import com.gallavio.common.codec.model.contact.Relation;
import com.gallavio.common.codec.model.contact.WebPage;
import com.gallavio.sync.source.pim.cloudcontact.ContactsBasicBean;
import com.umeng.analytics.MobclickAgent;
import com.zenlalio.android.contacts.ui.util.c;

import java.util.ArrayList;
import java.util.List;

public class CloudContactDetailFragment extends Fragment implements PartialScrollView.IPartialScrollViewAdapter{
	private static final String TAG = "CloudContactDetailFragment";
	/**
	 * Application context used for all inflation, resource and string lookups, and for starting
	 * the dial activity.
	 */
	Context mApplicationContext;
	private LinearLayout mDynamicLayout;
	/**
	 * Summary bean taken from the intent extra "mContact". The header name comes from it, and the
	 * full contact is fetched through it.
	 */
	ContactsBasicBean mContactBean;
	/**
	 * Null until the background fetch finishes. Every section builder checks it before reading, so
	 * a refresh before then adds nothing.
	 */
	Contact mContact;
	/**
	 * Message code posted when mContact has been fetched. It must differ from Photo_FINISH because
	 * both share mHandler.
	 */
	private static final int MSG_GET_FINISH = 101;
	/**
	 * Passed unchanged to PartialScrollView.setOverlapHeight; its unit is whatever that view
	 * expects.
	 */
	private final int TAB_HEIGHT = 50;
	/**
	 * Decoded contact photo. It is kept in a field so that onDestroy can recycle it.
	 */
	private Bitmap mBMPhoto;
	private com.zenlalio.android.contacts.ui.base.a mContactPhotoManager;
	private TextView mContactName;
	private PartialScrollView mPartialScrollView;
	private ScrollView mScrollView;
	private LinearLayout mHeaderLayout;
	private AnomalousCircleImageView mAnomalousCircleImageView;
	private final int Photo_FINISH = 103;
	/**
	 * Chooses between the multi-date branch and the single birthday/anniversary branch in
	 * setBirthDayLayout. Nothing in the shown code sets it to true.
	 */
	private boolean isSupportmultiple_birthday = false;
	/**
	 * Both this array and bannerPhotoColor have five entries. Colours are indexed modulo the
	 * length of this array, so the two lengths must stay equal or the colour lookup can go out of
	 * bounds.
	 */
	private int[] bannerBackgroundResIds = new int[]{R.drawable.zalrelor_contact_detail_banner_1,
			R.drawable.zalrelor_contact_detail_banner_2,R.drawable.zalrelor_contact_detail_banner_3,
			R.drawable.zalrelor_contact_detail_banner_4,R.drawable.zalrelor_contact_detail_banner_5};
	private int[] bannerPhotoColor = new int[]{-10639157,-1932734,-2183354,-1547448,-9914232};
	/**
	 * Relation labels loaded in onCreate. A relation type t in 1..length-1 reads entry t-1, and a
	 * type equal to the array length means the relation carries its own label.
	 */
	private String[] relationNames;
	/**
	 * Called from the fetch thread. obtainMessage binds the message to mHandler, so sendToTarget
	 * moves the view rebuild onto the handler's thread.
	 */
	final void refreshDetail(){
		Message msg = mHandler.obtainMessage();
		msg.what = MSG_GET_FINISH;
		msg.sendToTarget();
	}
	
	/**
	 * The path travels in msg.obj. The handler treats an empty path as "show a generated default
	 * photo".
	 */
	final void finishDownPhoto(String url){
    	Message msg = mHandler.obtainMessage();
    	msg.what  = Photo_FINISH;
    	msg.obj = url;
    	msg.sendToTarget();
	}
    
    /**
     * Decodes the file at url and shrinks it to at most c.a(...) pixels wide, keeping the aspect
     * ratio, before it is shown in the round image view. OutOfMemoryError and any other Throwable
     * are logged so that a bad or huge image cannot crash the page.
     */
    final void setPreviewPhoto(String url){
    	Bitmap curBitmap = null;
		try {
	    	mBMPhoto = BitmapUtil.decodeFile(url);
	    	if(mBMPhoto != null){
	    		int width = mBMPhoto.getWidth();
	    		int maxWidth = c.a(mApplicationContext);
	    		if(width > maxWidth){
	    			// Example: a 1440x2560 image with maxWidth 720 gives a ratio of 0.5 and a
	    			// height of 1280, so the image becomes a 720x1280 thumbnail.
	    			float ratio = maxWidth * 1.0f / width;
	    			int heigth = (int)(ratio * mBMPhoto.getHeight());
	    			
	    			curBitmap = ThumbnailUtils.extractThumbnail(mBMPhoto, maxWidth, heigth);
	    			// The full-size original is recycled, and the field is switched to the scaled
	    			// bitmap.
	    			mBMPhoto.recycle();
	    			mBMPhoto = curBitmap;
	    		}
				// Checked again because the bitmap in the field may have been replaced or recycled
				// by the scaling step.
				if(mBMPhoto != null && !mBMPhoto.isRecycled()){
					LOG.i(TAG, "setPhoto Succeed...");
					setPhoto(mBMPhoto);
				}
    		}
    	} catch (OutOfMemoryError e) {
    		LOG.e(TAG,"setPreviewPhoto OutOfMemoryError" + e.getStackTrace());
    		System.gc();
		} catch (Throwable e) {
			LOG.e(TAG,"setPreviewPhoto Throwable" + e.getStackTrace());
		} finally {
			if(curBitmap != null)
				curBitmap.recycle();
			System.gc();
		}
    }
	   
	 /**
	  * Runs before onCreateView, which relies on everything set here. The intent extra "mContact"
	  * must hold a ContactsBasicBean, and relationNames must be loaded before any refresh reaches
	  * setRelationLayout.
	  */
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
		final Activity context = getActivity();
		mApplicationContext = getActivity().getApplicationContext();
		mContactPhotoManager = com.zenlalio.android.contacts.ui.base.a.a(mApplicationContext);
		mContactPhotoManager.e();
		mContactBean = (ContactsBasicBean)context.getIntent().getSerializableExtra("mContact");
		relationNames = getResources().getStringArray(R.array.contact_assistant_list);
		super.onCreate(savedInstanceState);
	}
	
	

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("do not crash", "crash");
	}



	/**
	 * The order of steps matters. The header and scroll layouts are inflated first, because
	 * initializeInternalData looks up views inside them. initializeStaticViews needs the image and
	 * name views found by that call. The two threads start last, so their messages always find the
	 * views in place.
	 */
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) {
    	
    	mPartialScrollView = new PartialScrollView(mApplicationContext,true);
    	mPartialScrollView.setCornerEnable(true);
		mPartialScrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
		// The rear scroll area overlaps the header by TAB_HEIGHT.
		mPartialScrollView.setOverlapHeight(TAB_HEIGHT);
		mPartialScrollView.setPartialScrollViewAdapter(this);
		
    	mHeaderLayout = (LinearLayout) LayoutInflater.from(mApplicationContext).inflate(R.layout.zalrelor_contacts_detail_info_header, null);
    	mScrollView = (ScrollView) LayoutInflater.from(mApplicationContext).inflate(R.layout.zalrelor_scrollview_layout,null);
    	
    	// The header sits at index 0 of the head section, and the ScrollView holding
    	// mDynamicLayout fills the rear.
    	mPartialScrollView.addViewToHead(mHeaderLayout,0);
    	mPartialScrollView.addViewToRear(mScrollView);
    	
		initializeInternalData();
		initializeStaticViews();
		getContactDetail();
		downloadPicture();
    	return mPartialScrollView;
    }
    
	/**
	 * Adapter callback from PartialScrollView. Pulling is allowed only while the inner ScrollView
	 * is scrolled to its top (scrollY of 0 or less). Before onCreateView has created it, the
	 * answer is false.
	 */
	@Override
    public boolean isReadyForPull() {
		if (mScrollView == null) {
			return false;
		}
        final int y = mScrollView.getScrollY();
        return y <= 0.0f;
    }
    
    /**
     * Caches the photo view, the name view and the dynamic section container, and wires up the
     * header. It must run after both layouts are inflated and before anything touches these
     * fields.
     */
    private void initializeInternalData() {
    	mAnomalousCircleImageView = (AnomalousCircleImageView)mHeaderLayout.findViewById(R.id.zalrelor_personal_center_photo);
    	mContactName = (TextView)mHeaderLayout.findViewById(R.id.zalrelor_title_middle_name);
        mDynamicLayout = (LinearLayout)mScrollView.findViewById(R.id.zalrelor_sync_item_parent_layout);
        
        ImageView back = (ImageView)mHeaderLayout.findViewById(R.id.zalrelor_title_back);
        RelativeLayout titleRel = (RelativeLayout)mHeaderLayout.findViewById(R.id.zalrelor_contact_detail_title_id);
        // On API 19 and above, the title bar is made 72dp tall, and the back button and the name
        // each get a 24dp top margin.
        if(Build.VERSION.SDK_INT >= 19){
        	LinearLayout.LayoutParams titleRelParams = (LinearLayout.LayoutParams)titleRel.getLayoutParams();
        	titleRelParams.height = DensityUtil.dip2px(mApplicationContext, 72.0f);
        	titleRel.setLayoutParams(titleRelParams);
        	
        	RelativeLayout.LayoutParams backParams = (RelativeLayout.LayoutParams)back.getLayoutParams();
        	backParams.topMargin = DensityUtil.dip2px(mApplicationContext, 24.0f);
        	back.setLayoutParams(backParams);
        	
        	RelativeLayout.LayoutParams contactNameParams = (RelativeLayout.LayoutParams) mContactName.getLayoutParams();
        	contactNameParams.topMargin = DensityUtil.dip2px(mApplicationContext, 24.0f);
        	mContactName.setLayoutParams(contactNameParams);
        }
        // The back button simply finishes the host activity; the page has nothing to save.
        back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CloudContactDetailFragment.this.getActivity().finish();
			}
		});
        
        // The scroll layout includes a login prompt, which this page always hides.
        View loginPromt = mScrollView.findViewById(R.id.zalrelor_login_server_prompt);
        loginPromt.setVisibility(View.GONE);
    }
    
    /**
     * Fetches the full contact on a new thread and stores it in mContact. The value is then
     * announced through refreshDetail, so the main-thread code reads mContact only after the
     * message arrives.
     */
    private void getContactDetail(){
		Thread getThread  = new Thread(new Runnable() {

			@Override
			public void run() {
				mContact = mContactBean.getContactDetail();
				refreshDetail();
			}
		});
		getThread.start();
	}
    
    /**
     * Reports a photo path on a background thread, so the photo always goes through the same
     * Photo_FINISH handling as a real download would.
     */
    private void downloadPicture(){
		Thread downlodThread = new Thread(new Runnable() {

			@Override
			public void run() {
				// an empty path makes the handler show the default photo
				String path = "";
				finishDownPhoto(path);
			}
		});
		downlodThread.start();
	}
    
    /**
     * A null bitmap is ignored, so the image already shown stays in place.
     */
    private void setPhoto(Bitmap bmp) {
        if(bmp != null)
        	mAnomalousCircleImageView.setImageBitmap(bmp);
    }
    
    /**
     * The resource must be a BitmapDrawable; any other drawable type fails the cast.
     */
    private void setPhoto(int resId){
    	BitmapDrawable drawable = (BitmapDrawable)mApplicationContext.getResources().getDrawable(resId);
    	mAnomalousCircleImageView.setImageBitmap(drawable.getBitmap());
    }
    
    private void setLayoutBg(int resId){
    	mHeaderLayout.setBackgroundDrawable(mApplicationContext.getResources().getDrawable(resId));
    }
    
    /**
     * Falls back to a fixed "unknown name" string when the bean has no name. Newlines are removed
     * so the title stays on one line.
     */
    private void setName(boolean isWithName){
    	String contactName = mContactBean.getContactsName();
		if(TextUtils.isEmpty(contactName)){
			mContactName.setText(R.string.zalrelor_contacs_list_name_known);
		}else{
			mContactName.setText(contactName.replaceAll("\n", ""));
		}
	}
    
    private void setDefPhone(){
        String number = mContactBean.getContactsTel();
        List<Phone> phones = new ArrayList<Phone>();
        Phone phone = new Phone(number);
        phone.setPreferred(true);
        phones.add(phone);
    }
    
	/**
	 * Values for one detail row. A null typeText hides the type label, and isDefault chooses the
	 * text colour.
	 */
	private static class ViewParamBean{
		String typeText = null;
		String text = null;
		boolean isDefault = false;
	}
	
	/**
	 * Fills a row inflated by addItemView. The layout must contain contact_detail_item_type and
	 * contact_detail_item_text. When no type text is given, the label is set to GONE so the value
	 * takes its space.
	 */
	private void setView(View item, ViewParamBean viewParamBean) {
		TextView typeTv = (TextView) item.findViewById(R.id.contact_detail_item_type);
        TextView textTv = (TextView) item.findViewById(R.id.contact_detail_item_text);
        setFixedTextStyle(typeTv);
        setInputTextStyle(textTv, viewParamBean.isDefault);
        if(viewParamBean.typeText != null)
        	typeTv.setText(viewParamBean.typeText);
        else {
        	typeTv.setVisibility(View.GONE);
        }
        textTv.setText(viewParamBean.text);
        item.setVisibility(View.VISIBLE);
        item.setFocusable(true);
    }
	
	/**
	 * Ellipsizing is applied only while the fragment is attached to an activity.
	 */
	private void setFixedTextStyle(TextView item) {
        item.setSingleLine(true);
        if(getActivity() != null) {
        	item.setEllipsize(TextUtils.TruncateAt.END);
        }
    }
	
	/**
	 * Value text is made non-focusable and not long-clickable, so taps fall through to the row and
	 * button listeners. The colour depends on whether the entry is the preferred one.
	 */
	private void setInputTextStyle(TextView item, boolean isDefaultInfo) {
        item.setGravity(Gravity.LEFT);
        item.setSingleLine(true);
        item.setLongClickable(false);
        item.setFocusable(false);
        item.setFocusableInTouchMode(false);
        if(isDefaultInfo) {
        	item.setTextColor(c.f);
        } else {
        	item.setTextColor(c.g);
        }
    }
	
	/**
	 * Maps a phone type string to a display label; unknown types get the "other" label. The loop
	 * body runs at most twice. Types that end in break return after the first pass, while the
	 * other branches are evaluated again on the second pass and give the same label.
	 * MainTelephoneNumber returns an empty label, and CustomTelephoneNumber returns the phone's
	 * own custom label.
	 */
	String getPhoneText(Phone mPhone) {
		String phoneType = mPhone.getPhoneType();
		String typeText = "";
		for(int index = 1; index <= 2; index ++) {
			if("CompanyMainTelephoneNumber".equals(phoneType)) {
				typeText = getString(R.string.zalrelor_work_pref);
				break;
			} else if ("PagerNumber".equals(phoneType)) {
				typeText = getString(R.string.zalrelor_pager);
				break;
			} else if ("MobileTelephoneNumber".equals(phoneType)) {
				typeText = getString(R.string.zalrelor_mobile);
				break;
			} else if ("OtherTelephoneNumber".equals(phoneType)) {
				typeText = getString(R.string.zalrelor_other);
				break;
			} else if ("HomeTelephoneNumber".equals(phoneType)) {
				typeText = getString(R.string.zalrelor_home);
				break;
			} else if ("BusinessTelephoneNumber".equals(phoneType)) {
				typeText = getString(R.string.zalrelor_business);
				break;
			} else if ("OtherFaxNumber".equals(phoneType)) {
				typeText = getString(R.string.zalrelor_fax);
			} else if ("HomeFaxNumber".equals(phoneType)) {
				typeText = getString(R.string.zalrelor_home_fax);
			} else if ("BusinessFaxNumber".equals(phoneType)) {
				typeText = getString(R.string.zalrelor_work_fax);
			} else if ("PrimaryTelephoneNumber".equals(phoneType)) {
				typeText = getString(R.string.zalrelor_pref);
			} else if ("BusinessPagerNumber".equals(phoneType)) {
				typeText = getString(R.string.zalrelor_work_pager);
			} else if ("MMSMobileNumber".equals(phoneType)) {
				typeText = getString(R.string.zalrelor_mms);
			} else if ("AssistantTelephoneNumber".equals(phoneType)) {
				typeText = getString(R.string.zalrelor_assistant);
			} else if ("TTYTDDTelephoneNumber".equals(phoneType)) {
				typeText = getString(R.string.zalrelor_ttytdd);
			} else if ("ISDNTelephoneNumber".equals(phoneType)) {
				typeText = getString(R.string.zalrelor_isdn);
			} else if ("CallbackTelephoneNumber".equals(phoneType)) {
				typeText = getString(R.string.zalrelor_callback);
			} else if ("MainTelephoneNumber".equals(phoneType)) {
				break;
			} else if ("CarTelephoneNumber".equals(phoneType)) {
				typeText = getString(R.string.zalrelor_car);
			} else if ("RadioTelephoneNumber".equals(phoneType)) {
				typeText = getString(R.string.zalrelor_radio);
			} else if ("TelexNumber".equals(phoneType)) {
				typeText = getString(R.string.zalrelor_telex);
			} else if ("MobileBusinessTelephoneNumber".equals(phoneType)) {
				typeText = getString(R.string.zalrelor_work_mobile);
			} else if ("CustomTelephoneNumber".equals(phoneType)) {
				typeText = mPhone.getCustomLabel().getPropertyValueAsString();
			} else {
				typeText = getString(R.string.zalrelor_other);
			}
		}
		return typeText;
	}
	
	/**
	 * Maps an email type to a label. Unmatched types give an empty string, and
	 * "CUSTOMEmailAddress" uses the email's own custom label.
	 */
	String getEmailText(Email email) {
		String typeText = "";
		if("HomeEmailAddress".equals(email.getEmailType()))
			typeText = getString(R.string.zalrelor_home);
		else if("OtherEmailAddress".equals(email.getEmailType()))
			typeText = getString(R.string.zalrelor_other);
		else if("MobileEmailAddress".equals(email.getEmailType()))
			typeText = getString(R.string.zalrelor_mobile);
		else if("WorkEmailAddress".equals(email.getEmailType()))
			typeText = getString(R.string.zalrelor_business);
		else if ("CUSTOMEmailAddress".equals(email.getEmailType())) {
			typeText = (email.getCustomLabel()).getPropertyValueAsString();
		}
		return typeText;
	}
	
	/**
	 * Maps an address type to a label. "CustomAddress" is matched ignoring case and uses the
	 * address's own label; any other unmatched type gives an empty string.
	 */
	String geAddressText(Address address) {
		String typeText = "";
		
        if ("HomeAddress".equals(address.getAddressType())) {
            typeText = getString(R.string.zalrelor_home);
        } else if ("WorkAddress".equals(address.getAddressType())) {
        	typeText = getString(R.string.zalrelor_business);
        } else if (address.getAddressType().equalsIgnoreCase("CustomAddress")) {
        	typeText = address.getLabel().getPropertyValueAsString();
        } else if ("OtherAddress".equals(address.getAddressType())) {
        	typeText = getString(R.string.zalrelor_other);
        }
        return typeText;
	}
	
	 /**
	  * Rebuilds every section from scratch. Clearing first keeps a second refresh from duplicating
	  * rows, and the call order here is the on-screen order of the sections.
	  */
	 final void refreshListView(){
		 LOG.i(TAG, "refreshListView...");
		 if(mDynamicLayout!=null)
			 mDynamicLayout.removeAllViews();
		 
		 setPhoneView();
		 setEmailView();
		 setCompanyJobView();
		 setNoteLayout();
		 setDetailBaseInfo();
		 setGrpoupView();
	 }
	 
	 /**
	  * Always adds a group section once mContact exists. Group names are joined with ';', for
	  * example ["A","B"] becomes "A;B". With no groups, a "no group" string is shown instead.
	  */
	 private void setGrpoupView(){
		 if(mContact != null){
			 List<String> groups = mContact.getGroup();
			 StringBuffer sb = new StringBuffer();
			 if(groups != null && groups.size() > 0){
				 for(int i = 0; i < groups.size(); i ++){
					 sb.append(groups.get(i));
					 if(i != groups.size() - 1)
						 sb.append(";");
				 }
			 }else{
				 sb.append(mApplicationContext.getString(R.string.zalrelor_no_group));
			 }
			ViewGroup viewGroup = getItemContainer();
			ImageView phone = ((ImageView)viewGroup.findViewById(R.id.default_info_type_icon));
			phone.setBackgroundResource(R.drawable.zalrelor_contact_prompt_img_group);
			LinearLayout container = ((LinearLayout)viewGroup.findViewById(R.id.contact_detail_info_container));
			View item = addItemView(container,false);
			
			ViewParamBean viewParamBean = new ViewParamBean();
			viewParamBean.text = sb.toString();
			viewParamBean.typeText = mApplicationContext.getString(R.string.zalrelor_contactsgroup);
			setView(item,viewParamBean);
			
			// After setView, the text is set again with a fixed colour and multi-line display, so
			// long group lists wrap instead of being cut to one line.
			TextView tv = ((TextView) item.findViewById(R.id.contact_detail_item_text));
			setContentColor(tv);
			tv.setText(sb);
			tv.setSingleLine(false);
			mDynamicLayout.addView(viewGroup);
		 }
	 }
	 
	 /**
	  * Every note is prefixed with a newline and the results are concatenated, so notes "x" and
	  * "y" become "\nx\ny". The row has no type label, and nothing is added when the list is
	  * empty.
	  */
	 private void setNoteLayout(){
		 if(mContact != null){
			 List<Note> notes = mContact.getNotes();
			 String content = "";
			 if(notes != null && notes.size() != 0){
				 for(Note note : notes){
					 content += ("\n" + note.getPropertyValueAsString());
				 }
				 ViewGroup viewGroup = getItemContainer();
				 ImageView phone = ((ImageView)viewGroup.findViewById(R.id.default_info_type_icon));
				 phone.setBackgroundResource(R.drawable.zalrelor_contact_prompt_img_note);
				 LinearLayout container = ((LinearLayout)viewGroup.findViewById(R.id.contact_detail_info_container));
				 View item = addItemView(container,false);			
				 ViewParamBean viewParamBean = new ViewParamBean();
				 viewParamBean.text = content;
				 viewParamBean.typeText = null;
				 setView(item,viewParamBean);
				 mDynamicLayout.addView(viewGroup);
			 }
		 }
	 }
	 
	 /**
	  * Adds one container per phone, using the phone item layout. Both the whole row and its dial
	  * button call the number, and the message button opens a message editor.
	  */
	 private void setPhoneView () {
		if(mContact != null) {
			List<Phone> phones = mContact.getPersonalDetail().getPhones();
			if (phones != null && phones.size() > 0) {
				boolean hasShow = false;
				for (int i = 0; i < phones.size(); i++) {
					final Phone phone = phones.get(i);
					
					ViewGroup viewGroup = getItemContainer();
					ImageView imageView = ((ImageView)viewGroup.findViewById(R.id.default_info_type_icon));
					imageView.setBackgroundResource(R.drawable.zalrelor_contact_prompt_img_phone);
					// Only the first phone shows the icon. Later rows use INVISIBLE rather than
					// GONE, so they keep the icon's width and their text lines up under the first
					// row.
					if(!hasShow){
						imageView.setVisibility(View.VISIBLE);
						hasShow = true;
					}else{
						imageView.setVisibility(View.INVISIBLE);
					}

					ViewGroup container = ((ViewGroup)viewGroup.findViewById(R.id.contact_detail_info_container));
					View item = addItemView(container, true);
					setPhoneItem(item, getPhoneText(phone), phone.getPropertyValueAsString(), phone.isPreferred());
					// Captured as a final local so each row's listener dials its own number.
					final String number = phone.getPropertyValueAsString();
					viewGroup.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							launchDial(number,null);
						}
					});

					mDynamicLayout.addView(viewGroup);
				}
			}
		}
	}
	
	/**
	 * ACTION_CALL places the call directly rather than opening a dialer. FLAG_ACTIVITY_NEW_TASK is
	 * required because the activity is started from the application context, not from an activity.
	 * The contact name extra is added only when both the number and the name are non-empty.
	 */
	protected void launchDial(String number,String name) {
		Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
		if(!TextUtils.isEmpty(number) && !TextUtils.isEmpty(name)) {
			i.putExtra("contactName", name);
		}
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mApplicationContext.startActivity(i);
	}
	
	/**
	 * Builds one row per email, using the same first-icon-only rule as the phone rows. Email rows
	 * have no click action.
	 */
	private void setEmailView () {
		List<Email> allEmail = null;
		if (mContact != null) {
			allEmail =  mContact.getPersonalDetail().getEmails();
		}
		if (allEmail != null && allEmail.size() > 0) {
			boolean hasShow = false;
			for (int i = 0; i < allEmail.size(); i++) {
				final Email email = allEmail.get(i);
				
				ViewGroup viewGroup = getItemContainer();
				ImageView imageView = ((ImageView)viewGroup.findViewById(R.id.default_info_type_icon));
				imageView.setBackgroundResource(R.drawable.zalrelor_contact_prompt_img_email);
				if(!hasShow){
					hasShow = true;
					imageView.setVisibility(View.VISIBLE);
				}else{
					imageView.setVisibility(View.INVISIBLE);
				}
				// Realize the mail view
				ViewGroup container = ((ViewGroup)viewGroup.findViewById(R.id.contact_detail_info_container));
				View item = addItemView(container, false);
				setOtherView(item, getEmailText(email), email.getPropertyValueAsString(), email.isPreferred());
				mDynamicLayout.addView(viewGroup);
			}
		}
	}
	
	/**
	 * Shows the company and the first title in one row. Later titles are ignored, and an empty or
	 * missing company property counts as "".
	 */
	private void setCompanyJobView(){
		String company = "";
		String title = "";
		if(mContact != null){
			Property companyProperty = mContact.getBusinessDetail().getCompany();
			List<Property> titleProperty = mContact.getBusinessDetail().getTitles();
			company = Property.isEmptyProperty(companyProperty) ? "" : companyProperty.getPropertyValueAsString();
			title = (titleProperty == null || titleProperty.size() <= 0) ? "" : titleProperty.get(0).getPropertyValueAsString();
		}
		// Example: company "A" with title "B" gives "A,B"; title only gives "B"; company only
		// gives "A". When both are empty, no row is added.
		if(!TextUtils.isEmpty(company) && !TextUtils.isEmpty(title)){
			company = company + "," + title;
		}else if(TextUtils.isEmpty(company) && !TextUtils.isEmpty(title)){
			company = title;
		}else if(TextUtils.isEmpty(title) && !TextUtils.isEmpty(company)){
			// only the company is shown
		}else{
			company = "";
		}
		
		if(!TextUtils.isEmpty(company)){
			ViewGroup viewGroup = getItemContainer();
			ImageView iconView = ((ImageView)viewGroup.findViewById(R.id.default_info_type_icon));
			iconView.setBackgroundResource(R.drawable.zalrelor_contact_prompt_img_company);
			LinearLayout linearLayout = (LinearLayout) viewGroup.findViewById(R.id.contact_detail_info_container);
			View item = addItemView(linearLayout, false);
			
			ViewParamBean viewParamBean = new ViewParamBean();
			viewParamBean.text = company;
			viewParamBean.typeText = mApplicationContext.getString(R.string.zalrelor_popup_menu_company_job);
			setView(item, viewParamBean);
			mDynamicLayout.addView(viewGroup);
		}
	}
	
	/**
	 * Fills a non-phone row. The row is made non-focusable after setView made it focusable.
	 */
	private void setOtherView(final View item,String typeText, String text, boolean isDefaultInfo) {
		if (item != null) {
        	ViewParamBean viewParamBean = new ViewParamBean();
            viewParamBean.text = text;
            viewParamBean.typeText = typeText;
            viewParamBean.isDefault = isDefaultInfo;
            setView(item, viewParamBean);
            item.setFocusable(false);
        }
	}
	
	/**
	 * Like setOtherView, but also wires the dial and message buttons, which exist only in the
	 * phone item layout. Passing a row from the other layout would fail on the null button views.
	 */
	private void setPhoneItem(final View item, String typeText, final String text, boolean isDefaultInfo) {
		if (item != null) {
        	ViewParamBean viewParamBean = new ViewParamBean();
            viewParamBean.text = text;
            viewParamBean.typeText = typeText;
            viewParamBean.isDefault = isDefaultInfo;

            setView(item, viewParamBean);
            item.setFocusable(false);
            View msgView = item.findViewById(R.id.detail_msg_id);
            View dialView = item.findViewById(R.id.detail_dial_id);
            dialView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					launchDial(text, null);
				}
			});
            
			msgView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Opens the message editor by explicit package and class name. Dashes are
					// stripped from the number, so "12-34" is sent as "1234".
					Intent intent = new Intent();
					intent.setClassName("com.zalrelor.android",
					"com.zalrelor.android.sendMsg.activity.MessageEdit");

					intent.putExtra("msgtophone", text.replaceAll("\\-",""));

					intent.setAction(Intent.ACTION_VIEW);

					startActivity(intent);
				}
			});
        }
	}
	
	/**
	 * Inflates a phone or non-phone row with no parent, appends it to the given container, and
	 * returns it so the caller can fill it in.
	 */
	public View addItemView(ViewGroup linearLayout, boolean isPhoneView) {
		View item = LayoutInflater.from(linearLayout.getContext()).inflate(
				isPhoneView ? R.layout.zalrelor_contact_detail_phone_item
						: R.layout.zalrelor_contact_detail_other_item, null);
        linearLayout.addView(item);
		return item;
	}
	
	public ViewGroup addLinearLayout(ViewGroup root, String name) {
		return root;
	 }
	
	 /**
	  * Collects gender, nickname, web pages, addresses, relations, IM tags and dates into one
	  * card, in that order. The card, with a divider at its end and a visible title, is attached
	  * only if at least one row was added; otherwise it is never added to the page.
	  */
	 private void setDetailBaseInfo(){
		ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(mApplicationContext).inflate(R.layout.zalrelor_contact_detail_base_info_container,null);
		TextView catalog = (TextView)viewGroup.findViewById(R.id.detail_base_info_title);
		LinearLayout linearLayout = (LinearLayout)viewGroup.findViewById(R.id.detail_base_info_item_container);
		
		setGenderLayout(linearLayout);
		setNickNameLayout(linearLayout);
		setWebLayout(linearLayout);
		setAddressLayout(linearLayout);
		setRelationLayout(linearLayout);
		setIMsLayout(linearLayout);
		setBirthDayLayout(linearLayout);
		if(linearLayout.getChildCount() > 0){
			setLineLayout(linearLayout);
			catalog.setVisibility(View.VISIBLE);
			mDynamicLayout.addView(viewGroup);
		}else{
			catalog.setVisibility(View.GONE);
		}
	 }
	 
	 /**
	  * Appends a divider row in the content colour to the end of the given container.
	  */
	 private void setLineLayout(ViewGroup linearLayout){
		 if(mContact != null){
			 ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(mApplicationContext).
						inflate(R.layout.zalrelor_contact_detail_info_item_line, null);
			 TextView lineView = (TextView)viewGroup.findViewById(R.id.catalog_line);
			 setContentColor(lineView);
			 if(linearLayout!=null){
				 linearLayout.addView(viewGroup);
			 }
		 }
	 }
	 // isSupportmultiple_birthday == false 目前均未支持
	 private void setBirthDayLayout(ViewGroup linearLayout){
		 // With the flag off, at most two rows are added: a birthday and an anniversary, each
		 // followed by its reminder text. The multi-date branch labels each DateItem through
		 // getBirthTypeText and reads its reminder from getRemindContent.
		 if(mContact != null){
			 if(isSupportmultiple_birthday){
				 List<DateItem> birthdays = mContact.getDateItems();
				 if(birthdays != null && birthdays.size() > 0){
					 for(int i = 0; i < birthdays.size(); i ++){
						 final DateItem birthdayItem = birthdays.get(i);
						 ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(mApplicationContext).
									inflate(R.layout.zalrelor_contact_detail_base_info_item, null);
						 ImageView iv = (ImageView)viewGroup.findViewById(R.id.base_detail_info_tag_iv);
						 iv.setBackgroundResource(R.drawable.zalrelor_contact_prompt_img_alarm);
						 TextView type = (TextView)viewGroup.findViewById(R.id.base_detail_info_type);
						 type.setText(getBirthTypeText(birthdayItem) + ":");
						 TextView content = (TextView)viewGroup.findViewById(R.id.base_detail_info_describe);
						 content.setText(birthdayItem.getValue() + " " + parseAheadOfDay2Promt(birthdayItem.getRemindContent()));
						 if(linearLayout != null){
							 linearLayout.addView(viewGroup);
						 }
					 }
				 }
			 }else{
					String birthday = mContact.getPersonalDetail().getBirthday();
					String Anniversary = mContact.getPersonalDetail().getAnniversary();;
					if(birthday != null && !TextUtils.isEmpty(birthday)){
						ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(mApplicationContext).
									inflate(R.layout.zalrelor_contact_detail_base_info_item, null);
						ImageView iv = (ImageView)viewGroup.findViewById(R.id.base_detail_info_tag_iv);
						iv.setBackgroundResource(R.drawable.zalrelor_contact_prompt_img_alarm);
						TextView type = (TextView)viewGroup.findViewById(R.id.base_detail_info_type);
						type.setText(mApplicationContext.getString(R.string.zalrelor_birthday) +":");
						TextView content = (TextView)viewGroup.findViewById(R.id.base_detail_info_describe);
						// The reminder setting is turned into a string with "" + before parsing,
						// so a non-string value still goes through parseAheadOfDay2Promt.
						content.setText(birthday + " " + parseAheadOfDay2Promt("" + mContact.getPersonalDetail().getBirthdayaheadofday()));
						content.setTextColor(c.b);
						if(linearLayout != null){
							 linearLayout.addView(viewGroup);
						 }
					}
					if(Anniversary != null && !TextUtils.isEmpty(Anniversary)){
						ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(mApplicationContext).
									inflate(R.layout.zalrelor_contact_detail_base_info_item, null);
						ImageView iv = (ImageView)viewGroup.findViewById(R.id.base_detail_info_tag_iv);
						iv.setBackgroundResource(R.drawable.zalrelor_contact_prompt_img_alarm);
						TextView type = (TextView)viewGroup.findViewById(R.id.base_detail_info_type);
						type.setText(mApplicationContext.getString(R.string.zalrelor_anniversary)+":");
						TextView content = (TextView)viewGroup.findViewById(R.id.base_detail_info_describe);
						content.setText(Anniversary + " " + parseAheadOfDay2Promt("" + mContact.getPersonalDetail().getAnniversaryaheadofday()));
						content.setTextColor(c.b);
						if(linearLayout != null){
							 linearLayout.addView(viewGroup);
						 }
					}
			 }
		 }
	 }
	 
	/**
	 * Type "0" uses the item's own user label, "1" the anniversary string and "3" the birthday
	 * string. A null item gives "", and any other type gives null.
	 */
	String getBirthTypeText(DateItem birthdayItem) {
		String text = null;
		if (birthdayItem == null) {
			return "";
		}
		String type = birthdayItem.getType();
		if ("0".equalsIgnoreCase(type)) {
			text = birthdayItem.getUserLabel();
		} else if ("1".equalsIgnoreCase(type)) {
			text = mApplicationContext
					.getString(R.string.zalrelor_anniversary);
		} else if ("3".equalsIgnoreCase(type)) {
			text = mApplicationContext.getString(R.string.zalrelor_birthday);
		}
		return text;
	}
	 
	/**
	 * Turns a comma-separated list of reminder keys into display text, using entries of
	 * contact_birthday_remind_freq_list. The keys "0", "1", "2", "3", "7", "15" and "1M" map to
	 * array indices 0 to 6, so the array needs at least seven entries. Unknown keys are skipped,
	 * and null or empty input gives "".
	 */
	private String parseAheadOfDay2Promt(String aheadOfDay) {
		String[] listPrompt = getResources().getStringArray(
				R.array.contact_birthday_remind_freq_list);
		StringBuffer promt = new StringBuffer();
		if (aheadOfDay == null || TextUtils.isEmpty(aheadOfDay)) {
			return promt.toString();
		}
		// Example: "1,7" gives listPrompt[1] + "," + listPrompt[4]. A comma is added only when the
		// text is already non-empty, so there is never a leading comma.
		String[] splited = aheadOfDay.split(",");
		if (splited == null || splited.length <= 0) {
			return promt.toString();
		}
		for (int i = 0; i < splited.length; i++) {
			String key = splited[i];
			if ("0".equals(key)) {
				if (!TextUtils.isEmpty(promt)) {
					promt.append(",");
				}
				promt.append(listPrompt[0]);
			} else if ("1".equals(key)) {
				if (!TextUtils.isEmpty(promt)) {
					promt.append(",");
				}
				promt.append(listPrompt[1]);
			} else if ("2".equals(key)) {
				if (!TextUtils.isEmpty(promt)) {
					promt.append(",");
				}
				promt.append(listPrompt[2]);
			} else if ("3".equals(key)) {
				if (!TextUtils.isEmpty(promt)) {
					promt.append(",");
				}
				promt.append(listPrompt[3]);
			} else if ("7".equals(key)) {
				if (!TextUtils.isEmpty(promt)) {
					promt.append(",");
				}
				promt.append(listPrompt[4]);
			} else if ("15".equals(key)) {
				if (!TextUtils.isEmpty(promt)) {
					promt.append(",");
				}
				promt.append(listPrompt[5]);
			} else if ("1M".equals(key)) {
				if (!TextUtils.isEmpty(promt)) {
					promt.append(",");
				}
				promt.append(listPrompt[6]);
			}
		}
		return promt.toString();
	}
	 
	 /**
	  * Adds one row per X tag, labelled by getImText and showing the tag's property value.
	  */
	 public void setIMsLayout(ViewGroup linearLayout){
		 if(mContact != null){
			 List<XTag> xTags = mContact.getXTags();
			 if(xTags != null && xTags.size() > 0){
				for(int i = 0; i < xTags.size(); i ++){
					final XTag xTag = xTags.get(i);
					ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(mApplicationContext).
								inflate(R.layout.zalrelor_contact_detail_base_info_item, null);
					ImageView iv = (ImageView)viewGroup.findViewById(R.id.base_detail_info_tag_iv);
					iv.setBackgroundResource(R.drawable.zalrelor_contact_prompt_img_im);
					TextView type = (TextView)viewGroup.findViewById(R.id.base_detail_info_type);
					type.setText(getImText(xTag)+":");
					TextView content = (TextView)viewGroup.findViewById(R.id.base_detail_info_describe);
					content.setText(xTag.getXTag().getPropertyValueAsString());
					if(linearLayout != null){
						 linearLayout.addView(viewGroup);
					 }
				}
			 }
		 }
	 }
	 
	 /**
	  * Adds one row per relation, showing a label and the related name.
	  */
	 private void setRelationLayout(ViewGroup linearLayout){
		 if(mContact != null){
			 List<Relation> relations = mContact.getRelationTags();
			 if(relations != null && relations.size() > 0){
				for(int i = 0; i < relations.size(); i ++){
					final Relation relation = relations.get(i);
					ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(mApplicationContext).
								inflate(R.layout.zalrelor_contact_detail_base_info_item, null);
					ImageView iv = (ImageView)viewGroup.findViewById(R.id.base_detail_info_tag_iv);
					iv.setBackgroundResource(R.drawable.zalrelor_contact_prompt_img_relation);
					
					TextView type = (TextView)viewGroup.findViewById(R.id.base_detail_info_type);
					// A type equal to the number of built-in names selects the relation's custom
					// label. Any other type t is shown as relationNames[t-1]; for example, type 2
					// reads entry 1.
					if(relation.getType() == relationNames.length){
						type.setText(relation.getLabel() +":");
					}else{
						type.setText(relationNames[relation.getType() - 1]+":");
					}
					
					TextView content = (TextView)viewGroup.findViewById(R.id.base_detail_info_describe);
					content.setText(relation.getName());
					if(linearLayout != null){
						 linearLayout.addView(viewGroup);
					 }
				}
			 }
		 }
	 }
	 
	 /**
	  * Builds one row per address. The parts are joined with ';' in the order country, state,
	  * city, street, postal code, and each part is escaped first so that a ';' inside a value
	  * cannot be mistaken for a separator.
	  */
	 private void setAddressLayout(ViewGroup linearLayout){
		 if(mContact != null){
			 List<Address> addrs = mContact.getPersonalDetail().getAddresses();
			 if(addrs != null && addrs.size() > 0){
				 for(int i = 0; i < addrs.size(); i ++){
					 Address addr = addrs.get(i);
					 StringBuffer addrBuffer = new StringBuffer();
					 String country = escapeSeparator((String)addr.getCountry().getPropertyValue());
					 // Country is added only when non-empty, but the later parts are added
					 // whenever they are non-null, even if empty. Example: country "X", null
					 // state, city "Y", empty street and postal code "1" give "X;Y;;1".
					 if(country != null && !TextUtils.isEmpty(country)){
						 if (!TextUtils.isEmpty(addrBuffer))
							 addrBuffer.append(';');
						 addrBuffer.append(country);
					 }
					 
					 String state = escapeSeparator((String)addr.getState().getPropertyValue());
					 if(state != null){
						 if (!TextUtils.isEmpty(addrBuffer))
							 addrBuffer.append(';');
						 addrBuffer.append(state);
					 }
					 
					 String city  = escapeSeparator((String)addr.getCity().getPropertyValue());
					 if(city != null){
						 if (!TextUtils.isEmpty(addrBuffer))
							 addrBuffer.append(';');
						 addrBuffer.append(city);
					 }
					 
					 String street  = escapeSeparator((String)addr.getStreet().getPropertyValue());
					 if(street != null){
						 if (!TextUtils.isEmpty(addrBuffer))
							 addrBuffer.append(';');
						 addrBuffer.append(street);
					 }
					 
					 String poscode = escapeSeparator((String)addr.getPostalCode().getPropertyValue());
					 if(poscode != null){
						 if (!TextUtils.isEmpty(addrBuffer))
							 addrBuffer.append(';');
						 addrBuffer.append(poscode);
					 }
					 
					 String addrText = geAddressText(addr);
					 // An address whose parts are all missing produces an empty buffer and gets no
					 // row.
					 if(addrBuffer.toString() == null || TextUtils.isEmpty(addrBuffer.toString()))
						 continue;
					 ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(mApplicationContext).
								inflate(R.layout.zalrelor_contact_detail_base_info_item, null);
					 ImageView iv = (ImageView)viewGroup.findViewById(R.id.base_detail_info_tag_iv);
					 iv.setBackgroundResource(R.drawable.zalrelor_contact_prompt_img_map);
					 TextView type = (TextView)viewGroup.findViewById(R.id.base_detail_info_type);
					 type.setText(addrText + ":");
					 TextView content = (TextView)viewGroup.findViewById(R.id.base_detail_info_describe);
					 content.setText(addrBuffer.toString());
					 if(linearLayout != null){
						 linearLayout.addView(viewGroup);
					 }
				 }
			 }
		 } 
	 }
	 
	 /**
	  * Adds one row per web page, all with the same web label.
	  */
	 private void setWebLayout(ViewGroup linearLayout){
		 if(mContact != null){
			 List<WebPage> webSets = mContact.getPersonalDetail().getWebPages();
			 if(webSets != null && webSets.size() > 0){
				 for(int i = 0; i < webSets.size(); i ++){
					 final WebPage webPage = webSets.get(i);
					 ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(mApplicationContext).
								inflate(R.layout.zalrelor_contact_detail_base_info_item, null);
					 ImageView iv = (ImageView)viewGroup.findViewById(R.id.base_detail_info_tag_iv);
					 iv.setBackgroundResource(R.drawable.zalrelor_contact_prompt_img_internet);
					 TextView type = (TextView)viewGroup.findViewById(R.id.base_detail_info_type);
					 type.setText(getString(R.string.zalrelor_popup_menu_web) +":");
					 TextView content = (TextView)viewGroup.findViewById(R.id.base_detail_info_describe);
					 content.setText(webPage.getPropertyValueAsString());
					 if(linearLayout != null){
						 linearLayout.addView(viewGroup);
					 }
				 }
			 }
		 }
	 }
	 
	 /**
	  * Gender "0" and an empty gender are both treated as "not set", so no row is added.
	  */
	 private void setGenderLayout(ViewGroup linearLayout){
		 if(mContact != null){
			 String gender = mContact.getPersonalDetail().getGender();
			 if(!TextUtils.isEmpty(gender) && !gender.equalsIgnoreCase("0")){
				ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(mApplicationContext).
							inflate(R.layout.zalrelor_contact_detail_base_info_item, null);
				ImageView iv = (ImageView)viewGroup.findViewById(R.id.base_detail_info_tag_iv);
				iv.setBackgroundResource(R.drawable.zalrelor_contact_prompt_img_sex);
				TextView type = (TextView)viewGroup.findViewById(R.id.base_detail_info_type);
				type.setText(getString(R.string.zalrelor_gender) +":");
				TextView content = (TextView)viewGroup.findViewById(R.id.base_detail_info_describe);
				content.setText(getGenderText(gender));
				if(linearLayout != null){
					 linearLayout.addView(viewGroup);
				 }
			 }
		 }
	 }
	 
	 /**
	  * Adds a nickname row only when the nickname property is not empty.
	  */
	 private void setNickNameLayout(ViewGroup linearLayout){
		 if(mContact != null){
			 Property nickName = mContact.getName().getNickname();
			 if(!Property.isEmptyProperty(nickName)){
				ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(mApplicationContext).
							inflate(R.layout.zalrelor_contact_detail_base_info_item, null);
				ImageView iv = (ImageView)viewGroup.findViewById(R.id.base_detail_info_tag_iv);
				iv.setBackgroundResource(R.drawable.zalrelor_contact_prompt_img_nick_name);
				TextView type = (TextView)viewGroup.findViewById(R.id.base_detail_info_type);
				type.setText(getString(R.string.zalrelor_nickname2) +":");
				TextView content = (TextView)viewGroup.findViewById(R.id.base_detail_info_describe);
				content.setText(nickName.getPropertyValueAsString());
				if(linearLayout != null){
					 linearLayout.addView(viewGroup);
				 }
			 }
		 }
	 }
     
     /**
      * Inflates a fresh section container with no parent, so every section or phone and email
      * entry gets its own container.
      */
     private ViewGroup getItemContainer(){
    	 return (ViewGroup) LayoutInflater.from(mApplicationContext).
    				inflate(R.layout.zalrelor_contact_detail_info_item_container, null);
     }

	 /**
	  * Labels an IM tag by the prefix of its tag value. Unmatched prefixes give "", and "X-CUSTOM"
	  * uses the tag's own custom label.
	  */
	 String getImText(XTag xTag){
    	String imText = "";
    	if(xTag.getXTagValue().startsWith("X-QQ"))
    		imText = "QQ";
    	else if(xTag.getXTagValue().startsWith("X-MSN"))
    		imText = "Windows Live";
    	else if(xTag.getXTagValue().startsWith("X-SKYPE"))
    		imText = "Skype";
    	else if(xTag.getXTagValue().startsWith("X-GOOGLE-TALK"))
    		imText = "Google Talk";
    	else if(xTag.getXTagValue().startsWith("X-AIM"))
    		imText = "AIM";
    	else if(xTag.getXTagValue().startsWith("X-YAHOO"))
    		imText = getString(R.string.zalrelor_yahoo);
    	else if(xTag.getXTagValue().startsWith("X-ICQ"))
    		imText = "ICQ";
    	else if(xTag.getXTagValue().startsWith("X-JABBER"))
    		imText = "Jabber";
    	else if(xTag.getXTagValue().startsWith("X-CUSTOM"))
    		imText = xTag.getXTag().getCustomLabel().getPropertyValueAsString();
		return imText;
	     
	 }
	 
	 /**
	  * "1" and "2", ignoring case, map to the two gender strings; anything else maps to the
	  * "unknown" string.
	  */
	 private String getGenderText(String gendText){
		 return gendText.equalsIgnoreCase("1") ? getString(R.string.detail_information_man) : gendText.equalsIgnoreCase("2") ? getString(R.string.detail_information_woman) : getString(R.string.detail_information_unknown);
	 }
	    
    private static void setContentColor(TextView item){
    	if(item != null)
    		item.setTextColor(Color.parseColor("#0E0E0E"));
    }
    
    /**
     * Backslashes are doubled before semicolons are escaped. In the other order, the backslash
     * added before each ';' would itself be doubled. Example: a;b\c becomes a\;b\\c. A null value
     * stays null.
     */
    public String escapeSeparator(String value) {
		if(value == null)
			return null;
		
        String s = value.replaceAll("\\\\", "\\\\\\\\")
                .replaceAll(";", "\\\\;");
        
        return s;
    }
	    
	/**
	 * Frees the photo's pixel memory when the fragment is destroyed and drops the reference so it
	 * cannot be drawn again.
	 */
	@Override
	public void onDestroy() {
		if(mBMPhoto != null && !mBMPhoto.isRecycled()){
			mBMPhoto.recycle();
			mBMPhoto = null;
		}
		super.onDestroy();
	}

	 /**
	  * Created when the fragment is constructed, so it runs on that thread's looper. Messages
	  * posted by the worker threads are therefore handled there, one at a time.
	  */
	 private Handler mHandler = new Handler(){


		 @Override
		 public void handleMessage(Message msg) {
			 // A load that finishes after the screen has closed changes no views.
			 if (!isAdded()) {
				 return;
			 }
			 switch(msg.what){
			 case MSG_GET_FINISH:
				 setName(true);
				 refreshListView();
				 break;
			 // An empty path shows a generated default photo. Its colour is picked by the current
			 // time in milliseconds modulo 5; for example, a time ending in ...1003 gives index 3.
			 case Photo_FINISH:
				String url = (String)msg.obj;
				if(!TextUtils.isEmpty(url))
					setPreviewPhoto(url);
				else
					setPhoto(BitmapUtil.createDefaultPhoto(mApplicationContext, R.drawable.zalrelor_contact_photo, 
							bannerPhotoColor[(int)(System.currentTimeMillis() % bannerBackgroundResIds.length)]));
			 default:
				 break;
			 }
		 }

	 };
	 
	 /**
	  * Fills the header before the fetch finishes. The banner background and the photo colour are
	  * each picked from the current time modulo 5, but the time is read separately for each, so
	  * the two indices can differ.
	  */
	 private void initializeStaticViews(){
		 setLayoutBg(bannerBackgroundResIds[(int)(System.currentTimeMillis() % bannerBackgroundResIds.length)]);
		 setPhoto(BitmapUtil.createDefaultPhoto(mApplicationContext, R.drawable.zalrelor_contact_photo, 
				 bannerPhotoColor[(int)(System.currentTimeMillis() % bannerBackgroundResIds.length)]));
		 // Shows the name from the summary bean straight away; the same method runs again when
		 // MSG_GET_FINISH arrives.
		 setName(true);
		 setDefPhone();
	 }

	/**
	 * Ends the analytics page view under TAG; it pairs with onPageStart in onResume.
	 */
	@Override
	public void onPause() {
		super.onPause();
        MobclickAgent.onPageEnd(TAG);
	}



	/**
	 * Starts the analytics page view under TAG each time the page comes to the foreground.
	 */
	@Override
	public void onResume() {
		super.onResume();
	    MobclickAgent.onPageStart(TAG);
	}

}
