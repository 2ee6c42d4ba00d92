/*
 * Feeds a list widget with cloud contacts of two row kinds: section headers showing a first-letter
 * label, and contact rows with name, number, photo and call/SMS buttons. setAdapterList can filter
 * out flagged contacts. getView picks the row kind for each position from the bean's dataType. On
 * first use it inflates the row and stores a holder as its tag, and it reuses that tag when a
 * recycled view comes back.
 */
package com.zalrelor.android.sync.view.biz;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.coolwind.R;
import com.zalrelor.android.common.utils.YLClassProxyUtil;
import com.gallavio.sync.source.pim.cloudcontact.ContactsBasicBean;
import com.zenlalio.android.contacts.ui.base.a;

import java.util.ArrayList;
import java.util.List;

public class CloudContactAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	
	private static final int TYPE_FIRST = 0;
	private static final int TYPE_SECOND = 1;
	/**
	 * getViewTypeCount reports this value, while getItemViewType only ever returns TYPE_FIRST or
	 * TYPE_SECOND, both of which are below it.
	 */
	private static final int TYPE_COUNT = 3;
	
	private a mContactPhotoManager;	
	
	Context mContext;
	public List<ContactsBasicBean> mList;
	/**
	 * These are scratch fields for each getView call: both are reset to null, then exactly one is
	 * set, and that tells the bind step which row kind it is filling.
	 */
	private InfoViewHolder iholder;
	private SortViewHolder tholder;

	public CloudContactAdapter(Context context, List<ContactsBasicBean> list) {
		mInflater = LayoutInflater.from(context);
		mContactPhotoManager = a.a(context);
		mContactPhotoManager.e();
		mContext = context;
		// A null list becomes an empty one, so the list is never null right after construction.
		if(list != null)
		{
		    mList = list;
		}else{
			mList = new ArrayList<ContactsBasicBean>();
		}
	}
	
	public void setAdapterList(List<ContactsBasicBean> list){
		
		// When SystemManager_isPrivateMode returns false, contacts whose private value is "1" or
		// "2" (case-insensitive) are dropped into a fresh list; otherwise the caller's list is
		// used as is. For example, values "0", "1", "2" keep only the first bean.
		if(!YLClassProxyUtil.SystemManager_isPrivateMode(mContext)){
			
			List<ContactsBasicBean> newList = new ArrayList<ContactsBasicBean>();
			for(ContactsBasicBean bean:list){
				if(!(bean.getPrivateValue().equalsIgnoreCase("1") || bean.getPrivateValue().equalsIgnoreCase("2"))){
				    newList.add(bean);
				}
			}
			mList = newList;
			
		}else{
			mList = list;
		}
	}

	@Override
	public int getCount() {
		return mList != null ? mList.size() : 0;
	}

	@Override
	public int getItemViewType(int position) {
		// A dataType of 0 marks a section header row, and any other value marks a contact row.
		return mList.get(position).dataType == 0 ? TYPE_FIRST : TYPE_SECOND;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids follow list order rather than identifying a
		// contact.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		iholder = null;
		tholder = null;
        // On a fresh view the holder is built and stored as the tag. A recycled view of the same
        // type already carries its matching holder.
        if(convertView == null)
        {
            if(type == TYPE_FIRST)
            {
                tholder = new SortViewHolder();
                convertView = mInflater.inflate(R.layout.zalrelor_cc_sync_cloudcontact_sort_item,null);
                tholder.mDate=(TextView)convertView.findViewById(R.id.sort_id);
                convertView.setTag(tholder);      
            }else if(type == TYPE_SECOND){
                convertView=mInflater.inflate(R.layout.zalrelor_cc_sync_cloudcontact_item,null);
                
                iholder=new InfoViewHolder();
                iholder.mName=(TextView)convertView.findViewById(R.id.name_id);
                iholder.mTel=(TextView)convertView.findViewById(R.id.tel_id);
                iholder.mPhone=(ImageView)convertView.findViewById(R.id.dial_id);
                iholder.mSms=(ImageView)convertView.findViewById(R.id.msg_id);
                iholder.mPhoto = (ImageView)convertView.findViewById(R.id.photo_id);
                
                // Fresh rows hide the buttons as INVISIBLE, which keeps their space, whereas
                // recycled rows are reset to GONE. Either way, binding shows the buttons only when
                // there is a number.
                iholder.mPhone.setVisibility(View.INVISIBLE);
                iholder.mSms.setVisibility(View.INVISIBLE);
                
				// This local final copy lets the listeners capture this row's holder rather than
				// the shared field, which later getView calls overwrite.
				final InfoViewHolder iholder = this.iholder;
				iholder.mPhone.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The number is read back from the row's TextView at click time, so it
						// follows whatever contact the row now shows. When that text is empty, a
						// refresh toast appears instead of dialing.
						if (!TextUtils.isEmpty(iholder.mTel.getText())) {
							Intent intent = new Intent(Intent.ACTION_CALL, Uri
									.parse("tel:" + iholder.mTel.getText()));
							if (!TextUtils.isEmpty(iholder.mName.getText())) {
								intent.putExtra("contactName",iholder.mName.getText());
							}
							// This flag is needed because mContext is used to start the activity
							// and need not be an Activity.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mContext.startActivity(intent);
						} else {
							Toast.makeText(mContext,mContext.getString(R.string.zalrelor_data_refresh),Toast.LENGTH_SHORT).show();
						}
					}
				});
				iholder.mSms.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (!TextUtils.isEmpty(iholder.mTel.getText())) {
							Intent intent = new Intent(Intent.ACTION_SENDTO,
									Uri.parse("smsto:" + iholder.mTel.getText()));
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mContext.startActivity(intent);
						} else {
							Toast.makeText(mContext,mContext.getString(R.string.zalrelor_data_refresh),Toast.LENGTH_SHORT).show();
						}
					}
				});
                
                convertView.setTag(iholder);  
            }
        }else{
            if(type == TYPE_FIRST){
                tholder = (SortViewHolder)convertView.getTag();
            }else if(type == TYPE_SECOND){
                iholder=(InfoViewHolder)convertView.getTag();
                
                iholder.mPhone.setVisibility(View.GONE);
                iholder.mSms.setVisibility(View.GONE);
            }
        }
        // This guard skips binding for a position beyond the current list, returning the view
        // unchanged.
        if(position < mList.size())
        {
            ContactsBasicBean bean = mList.get(position);
            if (iholder != null && iholder.mPhoto != null) {
            	// The photo view and position+1 (row 0 gives 1) are passed to the photo manager,
            	// and setPhotoIndex records the same number on the bean.
            	mContactPhotoManager.a(iholder.mPhoto, 0L, 0L, position+1,
                        "", false, false);
            }
            bean.setPhotoIndex(position+1);
            if (iholder != null)
            {
                if (TextUtils.isEmpty(bean.getContactsName())) {
                    iholder.mName.setVisibility(View.GONE);
                } else {
                    iholder.mName.setVisibility(View.VISIBLE);
                    iholder.mName.setText(bean.getContactsName());
                    // A private value of "1" gives the name the highlight color; every other value
                    // gets the normal dark color.
                    if(bean.getPrivateValue().equalsIgnoreCase("1"))
                    {
                    	iholder.mName.setTextColor(Color.parseColor("#ec6f00"));
                    }else{
                    	iholder.mName.setTextColor(Color.parseColor("#212121"));
                    }
                }
                // With no number, the number view is hidden and the call/SMS buttons stay in the
                // hidden state set above.
                if (TextUtils.isEmpty(bean.getContactsTel())) {
                    iholder.mTel.setVisibility(View.GONE);
                } else {
                    iholder.mTel.setVisibility(View.VISIBLE);
                    iholder.mPhone.setVisibility(View.VISIBLE);
                    iholder.mSms.setVisibility(View.VISIBLE);
                    iholder.mTel.setText(bean.getContactsTel());
                }
            }
            if(tholder != null)
            {
                // Header rows show the bean's first word as the section label.
                tholder.mDate.setText(bean.getFirstWord());
            }
        }
		return convertView;
	}

	private static class SortViewHolder {
		private TextView mDate;
	}

	static class InfoViewHolder {
		TextView mName;
		TextView mTel;
		private ImageView mPhone;
		private ImageView mSms;
		private ImageView mPhoto;
	}
}
