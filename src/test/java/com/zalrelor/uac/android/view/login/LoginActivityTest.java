package com.zalrelor.uac.android.view.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.android.coolwind.R;
import com.selrelia.android.usermgr.jar.UserMgr;
import com.zalrelor.android.usermgr.activity.UserCentreTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The account SDK's login screen refuses a wrong password with its message and logs in with the right one. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends UserCentreTestBase {
	@Test
	public void wrongPasswordIsRefusedAndTheRightOneLogsIn() throws Exception {
		register("13300000009", "right123");
		Intent intent = new Intent(context, LoginActivity.class);
		intent.putExtra("appId", "1000");
		LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		((EditText) screen.findViewById(R.id.umgr_input_username)).setText("13300000009");
		EditText password = (EditText) screen.findViewById(R.id.umgr_input_password);
		TextView prompt = (TextView) screen.findViewById(R.id.umgr_login_error_prompt);
		String refused = screen.getString(R.string.umgr_rcode_password_mismatch);

		password.setText("wrong123");
		screen.findViewById(R.id.umgr_login_submit).performClick();
		waitUntil(() -> refused.equals(prompt.getText().toString()));

		password.setText("right123");
		screen.findViewById(R.id.umgr_login_submit).performClick();
		waitUntil(screen::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals(UserMgr.getUserMgr(context).getUserInfo().get("serverid"),
				shadowOf(screen).getResultIntent().getStringExtra("uid"));
	}
}
