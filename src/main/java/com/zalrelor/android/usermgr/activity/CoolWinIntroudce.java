/*
 * Displays one help page chosen by the TYPE extra: the introduction, the notice or the common
 * problems. The first two join string resources around the domain name resource, which becomes a
 * tappable link. The problems page joins ten resources and colors every odd-numbered one. A
 * LauncherModule extra of 1 selects the custom layout, and an unknown or missing TYPE leaves the
 * title and content as the layout sets them.
 */
package com.zalrelor.android.usermgr.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.coolwind.R;

public class CoolWinIntroudce extends Activity {
	
	private static final String KEY_TYPE = "TYPE";
	private static final String VALUE_INTROUDCE = "coolwin_introudce";
	private static final String VALUE_NOTICE = "coolwin_notice";
	private static final String VALUE_PROBLEM = "coolwin_problem";
	/**
	 * Separator placed between a text section and the link.
	 */
	private static final String BLACK_SIGNAL = " ";
	/**
	 * Target opened when the domain name text is tapped on the introduction and notice pages.
	 */
	private static final String MOBILE_DALVANEX_COM = "http://m.cloudsite.example";

	/**
	 * Opaque color built from red, green and blue parts, used for the colored sections of the
	 * problems page.
	 */
	private static final int BACKGROUND_COLOR = Color.rgb(0, 113, 243);

	private String launcherType = "";
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		launcherType = intent.getStringExtra("LauncherModule");
		if(!TextUtils.isEmpty(launcherType) && launcherType.equals("1")){
			setContentView(R.layout.umgr_custom_introudce);
		}else{
			setContentView(R.layout.umgr_introudce);
		}
		TextView top_description_text = (TextView) findViewById(R.id.common_abs_titile_middle_text);
		TextView contentTextView = (TextView)findViewById(R.id.content);
		ImageView backImageView = (ImageView)findViewById(R.id.common_title_left_img);
		backImageView.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				finish();
			}
			
		});
		// The link color applies to the URLSpan text on the introduction and notice pages.
		contentTextView.setLinkTextColor(Color.BLUE);
		// The comparisons ignore case, and a null value matches none of the three pages.
		String value = intent.getStringExtra(KEY_TYPE);
		if(VALUE_INTROUDCE.equalsIgnoreCase(value)){
			String section1 = getString(R.string.coolwin_introudce_content1);
			String section2 = getString(R.string.coolwin_domain_name);
			String section3 = getString(R.string.coolwin_introudce_content2);
			// The span covers the whole domain name and is exclusive at both ends, so text
			// appended next to it does not join the link; append carries the span into builder.
			SpannableStringBuilder sb = new SpannableStringBuilder(section2);
			URLSpan span = new URLSpan(MOBILE_DALVANEX_COM);
			sb.setSpan(span, 0, section2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			SpannableStringBuilder builder = new SpannableStringBuilder();
			builder.append(section1);
			// Only a leading space is added here, so the second section follows the link directly;
			// the notice page adds a space on both sides.
			builder.append(BLACK_SIGNAL);
			builder.append(sb);
			builder.append(section3);
            top_description_text.setText(getString(R.string.coolwin_introudce));
            // Without LinkMovementMethod the URLSpan would be drawn, but taps would not open it.
            contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
            contentTextView.setText(builder);
		}else if(VALUE_NOTICE.equalsIgnoreCase(value)){
			String notice1 = getString(R.string.coolwin_notice_content1);
			String notice2 = getString(R.string.coolwin_domain_name);
			String notice3 = getString(R.string.coolwin_notice_content2);
			SpannableStringBuilder sb = new SpannableStringBuilder(notice2);
			URLSpan span = new URLSpan(MOBILE_DALVANEX_COM);
			sb.setSpan(span, 0, notice2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			SpannableStringBuilder builder = new SpannableStringBuilder();
			builder.append(notice1);
			builder.append(BLACK_SIGNAL);
			builder.append(sb);
			builder.append(BLACK_SIGNAL);
			builder.append(notice3);
            top_description_text.setText(getString(R.string.coolwin_notice));
            contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
            contentTextView.setText(builder);
            
		}else if(VALUE_PROBLEM.equalsIgnoreCase(value)){
			// 如果是来自常见问题
			String problem1 = getString(R.string.coolwin_problem_content1);
			String problem2 = getString(R.string.coolwin_problem_content2);
			String problem3 = getString(R.string.coolwin_problem_content3);
			String problem4 = getString(R.string.coolwin_problem_content4);
			String problem5 = getString(R.string.coolwin_problem_content5);
			String problem6 = getString(R.string.coolwin_problem_content6);
			String problem7 = getString(R.string.coolwin_problem_content7);
			String problem8 = getString(R.string.coolwin_problem_content8);
			String problem9 = getString(R.string.coolwin_problem_content9);
			String problem10 = getString(R.string.coolwin_problem_content10);
			// Sections 1, 3, 5, 7 and 9 each get their own ForegroundColorSpan, because setting
			// the same span object again would move it rather than copy it. The even-numbered
			// sections are appended plain between them.
			SpannableStringBuilder sb1 = new SpannableStringBuilder(problem1);
			CharacterStyle cs1 = new ForegroundColorSpan(BACKGROUND_COLOR);
			sb1.setSpan(cs1, 0, problem1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			SpannableStringBuilder sb2 = new SpannableStringBuilder(problem3);
			CharacterStyle cs2 = new ForegroundColorSpan(BACKGROUND_COLOR);
			sb2.setSpan(cs2, 0, problem3.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			SpannableStringBuilder sb3 = new SpannableStringBuilder(problem5);
			CharacterStyle cs3 = new ForegroundColorSpan(BACKGROUND_COLOR);
			sb3.setSpan(cs3, 0, problem5.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			SpannableStringBuilder sb4 = new SpannableStringBuilder(problem7);
			CharacterStyle cs4 = new ForegroundColorSpan(BACKGROUND_COLOR);
			sb4.setSpan(cs4, 0, problem7.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			SpannableStringBuilder sb5 = new SpannableStringBuilder(problem9);
			CharacterStyle cs5 = new ForegroundColorSpan(BACKGROUND_COLOR);
			sb5.setSpan(cs5, 0, problem9.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			SpannableStringBuilder builder = new SpannableStringBuilder();
			builder.append(sb1);
			builder.append(problem2);
			builder.append(sb2);
			builder.append(problem4);
			builder.append(sb3);
			builder.append(problem6);
			builder.append(sb4);
			builder.append(problem8);
			builder.append(sb5);
			builder.append(problem10);
            top_description_text.setText(getString(R.string.coolwin_problem));
            // No movement method is set here because this page has no links.
            contentTextView.setText(builder);
		}
	}

}
