/*
 * Backs a selectable list of contacts grouped under deletion dates, with three row kinds picked
 * from each DataItem's dataType: a search bar, a date row and a contact row. getItemViewType maps
 * dataType to a kind, and getViewTypeCount reports three kinds so the list hands back recycled
 * rows of the matching kind. getView then inflates or reuses the row, finds its holder and binds
 * the check mark, name, phone or date from the item. Touching the search field forwards to the
 * OnSearchBar listener. The item list is held by reference, so callers who change it must call
 * notifyDataSetChanged themselves.
 */
package com.zalrelor.android.sync.view.biz;

import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.coolwind.R;
import com.zalrelor.android.recyclebin.contact.DataItem;

import java.util.ArrayList;
import java.util.List;

public class RecoveryAdapter extends BaseAdapter{
    /**
     * Row kinds must stay within 0 to TYPE_COUNT - 1, because the list uses them to index its
     * pools of recycled views.
     */
    private static final int TYPE_FIRST =0;
    private static final int TYPE_SECOND=1;
    private static final int TYPE_THIRD=2;
    
    private static final int TYPE_COUNT=3;
    
    private Context mContext;
    private LayoutInflater mInflater;
    
    /**
     * Holders for the row being bound. getView resets all three and then sets only the one for
     * this row's kind, so exactly one of them gets bound.
     */
    private InfoViewHolder iholder;
    private SearchViewHolder sholder;
    private TimeViewHolder tholder;
    
    public List<DataItem> mList;
    
    
    /**
     * A null list is replaced with an empty one, so getCount and getItemViewType work before any
     * data arrives.
     */
    public RecoveryAdapter(Context context,List<DataItem> list){
        mInflater =LayoutInflater.from(context);
        if(list!=null){
            mList=list;
        }else{
            mList=new ArrayList<DataItem>();
        }
        
    }
    /**
     * Stores the list as given, null included, and does not refresh the view.
     */
    public void setAdapterList(List<DataItem> list){
        mList =list;
    }
    /**
     * A null list, which setAdapterList allows, counts as zero rows.
     */
    public int getCount() {
        int count=0;
        if(mList !=null){
            count =mList.size();
        }
        return count;
    }

    public Object getItem(int position) {
        return mList.get(position);
    }

    /**
     * The id is just the position, so it does not stay with an item when the list changes.
     */
    public long getItemId(int position) {
        return position;
    }
    @Override
    public int getItemViewType(int position) {
        // Any dataType other than 0 or 1 falls through to a contact row. For example, dataType 5
        // gives TYPE_THIRD.
        int typeCode=TYPE_THIRD;
        if(mList.get(position).dataType==0){
            typeCode=TYPE_FIRST;
        }else if(mList.get(position).dataType==1){
            typeCode=TYPE_SECOND;
        }
        return typeCode;
    }
    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
       View view=convertView;
       int typePosition =this.getItemViewType(position);
        
        // Clearing these stops a holder left over from the previous call from being bound to this
        // row.
        iholder=null;
        tholder=null;
        sholder=null;
        if(view==null){
            
            if(typePosition ==TYPE_FIRST){
                sholder=new SearchViewHolder();
                view =mInflater.inflate(R.layout.zalrelor_sync_search_layout,null);
                sholder.clearButton=(Button) view.findViewById(R.id.search_clear_btn);
                sholder.sarchButton=(Button) view.findViewById(R.id.search_right_btn);
                sholder.sarchEdit=(EditText) view.findViewById(R.id.search_edit_text);
                // TYPE_NULL keeps the field from taking typed text. A touch on it only notifies
                // the listener.
                sholder.sarchEdit.setInputType(InputType.TYPE_NULL);
                sholder.sarchEdit.setOnTouchListener(new View.OnTouchListener() {
                    
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()){
                          case MotionEvent.ACTION_DOWN:{
                              searchBar();
                              break;
                            }

                        }
                        // Returning false leaves the touch unconsumed, so the EditText still gets
                        // its normal handling.
                        return false;
                    }
                });
            }else if(typePosition ==TYPE_SECOND ){
                tholder=new TimeViewHolder();
                view =mInflater.inflate(R.layout.zalrelor_sync_revocery_contact_date_item,null);
                tholder.mDateCheckBox= (ImageView) view.findViewById(R.id.date_check_box_image_id);
                tholder.mDateLayout=view.findViewById(R.id.revocery_contact_date_item);
                tholder.mDate=(TextView)view.findViewById(R.id.recovery_date_id);
                // The holder goes in the tag so the else branch below can get it back when this
                // view is recycled.
                view.setTag(tholder);
            }else if(typePosition ==TYPE_THIRD){
                view=mInflater.inflate(R.layout.zalrelor_sync_revocery_contact_item, null);
                iholder =new InfoViewHolder();
                iholder.mCheckbox =(ImageView) view.findViewById(R.id.check_box_image_id);
                iholder.mName=(TextView) view.findViewById(R.id.recovery_name_id);
                iholder.mTel  =(TextView) view.findViewById(R.id.recovery_tel_id);
                view.setTag(iholder);
            }
            
        }else{
            // The list only passes in a view from the pool of the same kind, so the tag's cast
            // matches the row kind.
            if(typePosition==TYPE_FIRST){
                sholder=(SearchViewHolder) view.getTag();
            }else if(typePosition==TYPE_SECOND){
                tholder=(TimeViewHolder) view.getTag();
            }else if(typePosition==TYPE_THIRD){
                iholder=(InfoViewHolder) view.getTag();
            }
        }
        final DataItem it=mList.get(position);
        if(sholder!=null){
          //for now do nothing
        }
        if(iholder!=null){
            if(it.isSelected){
                iholder.mCheckbox.setBackgroundResource(R.drawable.zalrelor_btn_check_on);
            }else{
                iholder.mCheckbox.setBackgroundResource(R.drawable.zalrelor_btn_check_off);
            }
            // Null and empty names are hidden rather than shown as a blank line. Phone numbers
            // below follow the same rule.
            if(it.name!=null&&!it.name.equals("")){
                iholder.mName.setVisibility(View.VISIBLE);
                iholder.mName.setText(it.name);
            }else{
                iholder.mName.setVisibility(View.GONE);
            }
            
            if(it.tel!=null&&!it.tel.equals("")){
                iholder.mTel.setVisibility(View.VISIBLE);
                iholder.mTel.setText(it.tel);
            }else{
                iholder.mTel.setVisibility(View.GONE);
            }
        }
        if(tholder!=null){
          // Date rows show both the deletion date and a selection mark, so one header can stand
          // for all the contacts under it.
          tholder.mDate.setText(it.delDate);
          if(it.isSelected){
              tholder.mDateCheckBox.setBackgroundResource(R.drawable.zalrelor_btn_check_on);
          }else{
              tholder.mDateCheckBox.setBackgroundResource(R.drawable.zalrelor_btn_check_off);
          }
        }
        
        return view;
    }
    
    private static class InfoViewHolder{
        private ImageView mCheckbox;
        private TextView mName;
        private TextView mTel;
    }
    private static class TimeViewHolder{
        private View mDateLayout;
        private ImageView mDateCheckBox;
        private TextView mDate;
    }
    private static class  SearchViewHolder{
        private Button clearButton;
        private Button sarchButton;
        private EditText sarchEdit;
    }
    /**
     * Callback for touches on the search field. It is called at most once per touch, on
     * ACTION_DOWN.
     */
    public interface OnSearchBar{
        public void onSearchBar();
    }
    private OnSearchBar mOnSearchBar;
    public void setOnSearchBarListener(OnSearchBar listener){
        this.mOnSearchBar=listener;
    }
    /**
     * Does nothing while no listener is set.
     */
    final void searchBar(){
        if(mOnSearchBar!=null){
            mOnSearchBar.onSearchBar();
        }
    }
}
