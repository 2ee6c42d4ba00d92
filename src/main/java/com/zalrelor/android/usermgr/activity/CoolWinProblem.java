/*
 * Shows a help screen of questions and answers in an expandable list. The questions and answers
 * come from two parallel string arrays. initializeData() turns each question into a group holding
 * one answer child, filling the group and child lists that the inner adapter reads by position.
 * When an answer is shown, occurrences of the support host names and the hotline number become
 * tappable links. An intent extra "where" equal to 1 opens the fifth question on launch.
 */
package com.zalrelor.android.usermgr.activity;

import android.app.ExpandableListActivity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.coolwind.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 使用帮助
 */
public class CoolWinProblem extends ExpandableListActivity {
	
	private static final String TAG = "CoolWinProblem" ;
	/**
	 * Text searched for inside answer strings. Both host strings link to MOBILE_DALVANEX_COM.
	 */
	private static final String M_DALVANEX_COM = "m.cloudservice.example" ;
	private static final String WWW_DALVANEX_COM = "www.cloudservice.example" ;
	/**
	 * Link target used for both host strings found in answer text.
	 */
	private static final String MOBILE_DALVANEX_COM = "http://m.cloudservice.example" ;
	/**
	 * Coloured and linked with a tel: URI wherever it appears in an answer.
	 */
	private static final String DALVANEX_HOT_PHONE = "000-00000000" ;
	
	
	private problemInfoAdapter adapter ;
	/**
	 * Group i's answers are child.get(i); the two lists are filled in step by addInfo, so their
	 * indices match.
	 */
	private List<String> group;
    private List<List<String>> child;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.umgr_use_problem);
        
	   TextView titleView = (TextView)findViewById(R.id.common_abs_titile_middle_text);
	   titleView.setText(getString(R.string.coolwin_problem));
	   ImageView btnBack =(ImageView)findViewById(R.id.common_title_left_img);
	   btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
								
				CoolWinProblem.this.finish();
			} 
		});
        
        initializeData();
        getExpandableListView().setAdapter(new problemInfoAdapter(this));
        // A cache colour hint of 0 (transparent) and a null group indicator let the custom row
        // layouts draw the list without the default shading or arrow.
        getExpandableListView().setCacheColorHint(0);
        getExpandableListView().setGroupIndicator(null);
        //从设置跳转过来时，自动展开指定的问答
        int intentWhere = getIntent().getIntExtra("where", 0);
        if (1 == intentWhere) {
        	// Index 4 is the fifth group, so the problem array needs at least five entries for
        	// this to open anything.
        	getExpandableListView().expandGroup(4);
		}
        
    }
 
    private void initializeData(){
        group = new ArrayList<String>();
        child = new ArrayList<List<String>>();

        Resources res = getResources();
    	String[] problemList = res.getStringArray(R.array.coolyou_problem_array);
    	String[] answerList = res.getStringArray(R.array.coolyou_problem_answer_array);
    	
    	// Driven by the question array's length; the answer array must be at least as long, or
    	// answerList[i] throws ArrayIndexOutOfBoundsException.
    	for (int i = 0; i < problemList.length; i++) {
    		addInfo(problemList[i],new String[]{answerList[i]});
		}
        
    }
 
    private void addInfo(String groupName, String[] childName){
        group.add(groupName);
 
        List<String> childitem = new ArrayList<String>();
        for (int i = 0; i < childName.length; i++){
            childitem.add(childName[i]);
        }
        child.add(childitem);
    }
 
    class problemInfoAdapter extends BaseExpandableListAdapter{
        private LayoutInflater mInflater;
        public problemInfoAdapter(Context context){
            mInflater = LayoutInflater.from(context);
        }
        @Override
        public Object getChild(int groupPosition, int childPosition){
        	return child.get(groupPosition).get(childPosition);
        }
        @Override
        public long getChildId(int groupPosition, int childPosition){
           // Ids are plain positions, which is why hasStableIds() returns false.
           return childPosition;
        }
        @Override
        public int getChildrenCount(int groupPosition) {
            return child.get(groupPosition).size();
        }
        
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent){
        	// Builds a fresh row each time and ignores convertView, so every answer's spans are
        	// rebuilt from its plain string.
        	String str = child.get(groupPosition).get(childPosition);
        	
        	SpannableStringBuilder style = new SpannableStringBuilder(str);
        	
        	// 点击搜索网址，进入浏览器进行搜索
        	int a_href_start = str.indexOf(WWW_DALVANEX_COM) ;
        	if (-1 != a_href_start) {
				int a_href_end = a_href_start + WWW_DALVANEX_COM.length() ;
				style.setSpan(new URLSpan(MOBILE_DALVANEX_COM), a_href_start, a_href_end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) ;
			}
        	
        	// 点击搜索网址，进入浏览器进行搜索
        	int a_href_start2 = str.indexOf(M_DALVANEX_COM) ;
        	if (-1 != a_href_start2) {
				int a_href_end2 = a_href_start2 + M_DALVANEX_COM.length() ;
				style.setSpan(new URLSpan(MOBILE_DALVANEX_COM), a_href_start2, a_href_end2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) ;
			}
        	
        	// 点击搜索电话，设置字体颜色，拨打电话
        	int a_href_start3 = str.indexOf(DALVANEX_HOT_PHONE) ;
        	if (-1 != a_href_start3) {
        		int a_href_end3 = a_href_start3 + DALVANEX_HOT_PHONE.length() ;
        		int color=Color.parseColor("#2ab9ff");
        		ForegroundColorSpan foregroundColor = new ForegroundColorSpan(color) ;
        		style.setSpan(foregroundColor, a_href_start3, a_href_end3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        		// The colour span and the tel: link cover the same range; the colour alone does
        		// not make the number tappable.
        		style.setSpan(new URLSpan("tel:" + DALVANEX_HOT_PHONE), a_href_start3, a_href_end3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) ;
			}
            
            // common text view
            View view =  mInflater.inflate(R.layout.umgr_use_problem_info_content, null);
            TextView textView = (TextView)view.findViewById(R.id.content);
            textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.problem_backgroud_color_selector));
            
            textView.setText(style) ;
            // Without LinkMovementMethod the URLSpans would be drawn but would not respond to
            // taps.
            textView.setMovementMethod(LinkMovementMethod.getInstance()) ;
            
            return view;
        }
        
        @Override
        public Object getGroup(int groupPosition){
           return group.get(groupPosition);
        }
       
        @Override
        public long getGroupId(int groupPosition){
           return groupPosition;
        }
        
        @Override
        public int getGroupCount(){
           return group.size();
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        	String str = group.get(groupPosition);
        	
            View view =  mInflater.inflate(R.layout.umgr_use_problem_info_title, null);
            TextView textView = (TextView)view.findViewById(R.id.content);
            ImageView imageView = (ImageView)view.findViewById(R.id.image_line);
            textView.setText(str);
            // The divider image is hidden while a group is expanded, so it shows only under
            // collapsed questions.
            if (isExpanded) {
            	imageView.setVisibility(View.GONE);
			}else{
				imageView.setVisibility(View.VISIBLE);
			}
            return view;
        }
       
        @Override
        public boolean hasStableIds(){
           return false;
        }
       
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition){
           return true;
        }
    }
}
