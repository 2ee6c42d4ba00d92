package com.zalrelor.android.usermgr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.coolwind.R;
import com.selrelia.android.usermgr.code.EncryptUtils;
import com.selrelia.android.usermgr.jar.UserMgr;
import com.zalrelor.android.cooperation.activity.CooperationPersonalInfoActivity;
import com.zalrelor.android.sync.view.HomeSyncActivity;
import com.zalrelor.android.sync.view.ZalreLorMoreActivity;
import com.zalrelor.android.usermgr.controller.CUserController;
import com.zalrelor.android.usermgr.model.AndroidCoolwindData;
import com.zalrelor.android.usermgr.model.AndroidUserInit;
import com.zalrelor.android.usermgr.model.CUserData;
import com.zalrelor.android.usermgr.model.UserManagerMsg;
import com.zalrelor.android.usermgr.model.ZalrelorDataProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * A new user registers by e-mail code, logs in on the login screen (the home screen opens and the
 * account is kept), changes the password and logs out on the personal-info screen, and the old
 * password is refused; a forgotten password is set with the texted code; the personal-info rows
 * edit the nickname, show the score, keep a picked header background and list this phone; the
 * register button, without a SIM by the texted code and with one by the activation text, ends with
 * an account that logs in with the password set last.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJourneyTest extends UserCentreTestBase {
	private static final String ACCOUNT = "journey@b.example";
	private static final String PHONE = "13700000001";
	@Before
	public void setUp() {
		UserManagerMsg.getInstance(context).saveUserManagerMsg();
		// the account singletons then hold this test's application, not an earlier test's
		AndroidUserInit.disPos();
		AndroidCoolwindData.dispose();
	}

	/** The register screens' requests: 35 sends the code, 36 checks it, 37 creates the account. */
	private void request(final int code, final String vcode, final String nick, final String pwd) throws Exception {
		final int[] result = {Integer.MIN_VALUE};
		IAccountScreen screen = new CCommonScreenStub() {
			public void actionFinish(int req, int iCode, String msg) {
				result[0] = iCode;
			}
			public String getBindContent() {
				return ACCOUNT;
			}
			public String getActivityCode() {
				return vcode;
			}
			public String getUserName() {
				return nick;
			}
			public String getPassWord() {
				return pwd;
			}
		};
		CUserController controller = new CUserController(context);
		controller.allocHandler();
		controller.request(screen, code);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return result[0] != Integer.MIN_VALUE;
			}
		});
		assertEquals(0, result[0]);
	}

	@Test
	public void registerLoginChangePasswordLogout() throws Exception {
		request(35, null, null, null);
		request(36, server.lastCode(ACCOUNT), null, null);
		request(37, null, "Journey", "first1");
		UserMgr.getUserMgr(context).userLogOut("0001", new com.selrelia.android.usermgr.jar.UserMgrCallback() {
		});
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return UserMgr.getUserMgr(context).getUserInfo() == null;
			}
		});

		AndroidLoginScreen screen = login(ACCOUNT, "first1");
		opened(screen, HomeSyncActivity.class);
		assertEquals(ACCOUNT, UserMgr.getUserMgr(context).getUserInfo().get("userid"));
		assertEquals("Journey", UserMgr.getUserMgr(context).getUserInfo().get("cynickname"));
		ZalrelorDataProvider data = Robolectric.setupContentProvider(ZalrelorDataProvider.class,
				"com.android.zalrelor.data.read");
		Uri isLogin = Uri.parse("content://com.android.zalrelor.data.read/is_login");
		assertEquals("ON", data.getType(isLogin));
		assertEquals(UserMgr.getUserMgr(context).getUserInfo().get("serverid"),
				data.getType(Uri.parse("content://com.android.zalrelor.data.read/serverid")));

		// The personal-info screen's rows, opened from the More screen: change the password.
		ActivityController<CooperationPersonalInfoActivity> info = personalInfo();
		info.get().findViewById(R.id.password_setting_layout).performClick();
		AlertDialog change = ShadowAlertDialog.getLatestAlertDialog();
		type(change, R.id.coolwin_oldpwd_edittext, "first1");
		type(change, R.id.coolwin_newpwd_edittext, "second2");
		type(change, R.id.coolwin_ensurepwd_edittext, "second2");
		change.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return EncryptUtils.getMD5String("second2").equals(server.account(ACCOUNT).password);
			}
		});
		info.pause().stop().destroy();

		// Log out: the password, then the confirmation; the app then ends its process.
		ActivityController<CooperationPersonalInfoActivity> logout = personalInfo();
		final CooperationPersonalInfoActivity out = logout.get();
		out.findViewById(R.id.logout_layout).performClick();
		AlertDialog check = ShadowAlertDialog.getLatestAlertDialog();
		type(check, R.id.password, "second2");
		check.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.reserve) != null;
			}
		});
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.reserve).performClick();
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(java.security.Permission perm) {
			}
			public void checkExit(int status) {
				throw new SecurityException("exit");
			}
		});
		try {
			waitUntil(new Callable<Boolean>() {
				public Boolean call() {
					return out.isFinishing();
				}
			});
		} catch (SecurityException exit) {
		} finally {
			System.setSecurityManager(before);
		}
		logout.destroy();
		assertNull(UserMgr.getUserMgr(context).getUserInfo());
		assertEquals("OFF", data.getType(isLogin));
		// Opened afresh, the More screen's account row now leads to the login screen.
		ZalreLorMoreActivity more = Robolectric.buildActivity(ZalreLorMoreActivity.class).setup().get();
		more.findViewById(R.id.personal_layout).performClick();
		opened(more, AndroidLoginScreen.class);

		login(ACCOUNT, "first1");
		final String refused = context.getString(R.string.userMangerPasswordError);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return refused.equals(ShadowToast.getTextOfLatestToast());
			}
		});
		AndroidLoginScreen again = login(ACCOUNT, "second2");
		opened(again, HomeSyncActivity.class);
	}

	@Test
	public void forgottenPasswordIsSetWithTheTextedCode() throws Exception {
		register(PHONE, "pw1234");
		AndroidLoginScreen login = Robolectric.buildActivity(AndroidLoginScreen.class).setup().get();
		login.findViewById(R.id.coolwin_login_screen_getpassword).performClick();
		CoolWinGetPwdScreen ask = Robolectric.buildActivity(CoolWinGetPwdScreen.class,
				opened(login, CoolWinGetPwdScreen.class)).setup().get();
		((EditText) ask.findViewById(R.id.coolwin_getpwd_userid)).setText(PHONE);
		ask.findViewById(R.id.coolwin_getpwd_button).performClick();
		final CoolWinSetNewPwdScreen set = Robolectric.buildActivity(CoolWinSetNewPwdScreen.class,
				opened(ask, CoolWinSetNewPwdScreen.class)).setup().get();
		// No SMS is read here, so the code field shows after its 15 s wait.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return set.findViewById(R.id.input_code_layout).getVisibility() == View.VISIBLE;
			}
		});
		((EditText) set.findViewById(R.id.edit_code)).setText(server.lastCode(PHONE));
		((EditText) set.findViewById(R.id.coolwin_password)).setText("new222");
		((EditText) set.findViewById(R.id.coolwin_password_again)).setText("new222");
		set.findViewById(R.id.set_password_button).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return EncryptUtils.getMD5String("new222").equals(server.account(PHONE).password);
			}
		});
		opened(login(PHONE, "new222"), HomeSyncActivity.class);
	}

	@Test
	public void nicknameRowStoresTheNickname() throws Exception {
		ActivityController<CooperationPersonalInfoActivity> info = loggedInPersonalInfo();
		info.get().findViewById(R.id.nickname_layout).performClick();
		AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
		type(edit, R.id.schooledit, "ZedWalker");
		edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "ZedWalker".equals(server.account(PHONE).profile.get("NickName"));
			}
		});
		assertNull(server.account(PHONE).profile.get("Mood"));
		info.pause().stop().destroy();
	}

	@Test
	public void scoreRowShowsTheAccountsScore() throws Exception {
		ActivityController<CooperationPersonalInfoActivity> info = loggedInPersonalInfo();
		final TextView score = (TextView) info.get().findViewById(R.id.score_content);
		final String logins = String.valueOf(server.account(PHONE).logins);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return logins.equals(score.getText().toString());
			}
		});
		info.pause().stop().destroy();
	}

	/** The header opens the background picker; a picture picked and cropped is the header's again when the screen reopens. */
	@Test
	public void headerBackgroundIsPickedAndKept() throws Exception {
		ActivityController<CooperationPersonalInfoActivity> info = loggedInPersonalInfo();
		CooperationPersonalInfoActivity screen = info.get();
		screen.findViewById(R.id.header_bg_id).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
		// the crop app writes its picture where it is asked to
		Bitmap picture = Bitmap.createBitmap(61, 23, Bitmap.Config.ARGB_8888);
		FileOutputStream out = new FileOutputStream(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent());
		info.pause().stop().destroy();

		final ImageView header = (ImageView) personalInfo().get().findViewById(R.id.setting_header_img);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return header.getBackground() instanceof BitmapDrawable
						&& ((BitmapDrawable) header.getBackground()).getBitmap().getWidth() == 61;
			}
		});
	}

	@Test
	public void devicesRowListsThisPhone() throws Exception {
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "A0000012345678-861234567890123");
		ActivityController<CooperationPersonalInfoActivity> info = loggedInPersonalInfo();
		info.get().findViewById(R.id.devices_manager_layout).performClick();
		DeviceListActivity devices = Robolectric.buildActivity(DeviceListActivity.class,
				opened(info.get(), DeviceListActivity.class)).setup().get();
		final ListView list = (ListView) devices.findViewById(R.id.listview);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 2;
			}
		});
		View me = list.getAdapter().getView(1, null, list);
		assertEquals("IMEI:861234567890123", ((TextView) me.findViewById(R.id.imei)).getText().toString());
		assertEquals(devices.getString(R.string.me), ((TextView) me.findViewById(R.id.me)).getText().toString());
		info.pause().stop().destroy();
	}

	/** Without a SIM: the register button, the number and its texted code, then nickname and password. */
	@Test
	public void registerWithoutSimByTheTextedCode() throws Exception {
		AndroidLoginScreen login = Robolectric.buildActivity(AndroidLoginScreen.class).setup().get();
		login.findViewById(R.id.coolwin_login_screen_register).performClick();
		PhoneActivateActivity number = Robolectric.buildActivity(PhoneActivateActivity.class,
				opened(login, PhoneActivateActivity.class)).setup().get();
		((EditText) number.findViewById(R.id.coolwin_register_phonenumber)).setText(PHONE);
		number.findViewById(R.id.activite).performClick();
		PhoneValidateActivity code = Robolectric.buildActivity(PhoneValidateActivity.class,
				opened(number, PhoneValidateActivity.class)).setup().get();
		((EditText) code.findViewById(R.id.coolwin_register_id_edittext)).setText(server.lastCode(PHONE));
		code.findViewById(R.id.validate).performClick();
		finishAccount(opened(code, AndroidLoginScreenEx.class));
		opened(login(PHONE, "nopw12"), HomeSyncActivity.class);
	}

	/** With a SIM: the register button texts the device to the SMS channel and the waiting screen logs it in. */
	@Test
	@Config(shadows = SimCard.class)
	public void registerWithSimByTheActivationText() throws Exception {
		shadowOf(context.getSystemService(TelephonyManager.class)).setImei(0, "861234567890123");
		AndroidLoginScreen login = Robolectric.buildActivity(AndroidLoginScreen.class).setup().get();
		login.findViewById(R.id.coolwin_login_screen_register).performClick();
		Intent waiting = opened(login, PhoneActivateWaiting.class);
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals(UserMgr.getUserMgr(context).getPhoneImei(), sms.getText());
		PhoneActivateWaiting wait = Robolectric.buildActivity(PhoneActivateWaiting.class, waiting).setup().get();
		String number = finishAccount(opened(wait, AndroidLoginScreenEx.class));
		opened(login(number, "nopw12"), HomeSyncActivity.class);
	}

	/** A phone with a SIM card in. */
	@Implements(TelephonyManager.class)
	public static class SimCard extends ShadowTelephonyManager {
		@Implementation
		protected boolean hasIccCard() {
			return true;
		}
	}

	/** The quick login's done screen: a nickname and a password, then the home opens; the account's name. */
	private String finishAccount(Intent quickLogin) throws Exception {
		AndroidLoginScreenEx ex = Robolectric.buildActivity(AndroidLoginScreenEx.class, quickLogin).setup().get();
		Intent account = opened(ex, EmailAndPhoneRegisterDoneActivity.class);
		EmailAndPhoneRegisterDoneActivity done = Robolectric.buildActivity(EmailAndPhoneRegisterDoneActivity.class,
				account).setup().get();
		((EditText) done.findViewById(R.id.nick_name_edit)).setText("Newcomer");
		((EditText) done.findViewById(R.id.password_edit)).setText("nopw12");
		((EditText) done.findViewById(R.id.confirm_password_edit)).setText("nopw12");
		done.findViewById(R.id.next_button).performClick();
		opened(done, HomeSyncActivity.class);
		assertEquals("Newcomer", server.account(account.getStringExtra("account")).profile.get("NickName"));
		return account.getStringExtra("account");
	}

	private ActivityController<CooperationPersonalInfoActivity> loggedInPersonalInfo() throws Exception {
		register(PHONE, "pw1234");
		opened(login(PHONE, "pw1234"), HomeSyncActivity.class);
		return personalInfo();
	}

	/** The personal-info screen, opened from the More screen's account row. */
	private static ActivityController<CooperationPersonalInfoActivity> personalInfo() throws Exception {
		ZalreLorMoreActivity more = Robolectric.buildActivity(ZalreLorMoreActivity.class).setup().get();
		more.findViewById(R.id.personal_layout).performClick();
		return Robolectric.buildActivity(CooperationPersonalInfoActivity.class,
				opened(more, CooperationPersonalInfoActivity.class)).setup();
	}

	private static void type(AlertDialog dialog, int field, String text) {
		((EditText) dialog.findViewById(field)).setText(text);
	}

	/** An IAccountScreen that answers nothing; the test overrides what each request reads. */
	static class CCommonScreenStub implements IAccountScreen {
		public void actionFinish(int req, int iCode, String retMsg) {
		}
		public String getUserName() {
			return null;
		}
		public String getPassWord() {
			return null;
		}
		public String getNewPassWord() {
			return null;
		}
		public CUserData getUserdata() {
			return null;
		}
		public String getActivityType() {
			return null;
		}
		public String getActivityCode() {
			return null;
		}
		public String getSession() {
			return null;
		}
		public String getActivityEx() {
			return null;
		}
		public String getVidateCode() {
			return null;
		}
		public String getRegisterType() {
			return null;
		}
		public String getBindContent() {
			return null;
		}
		public String getLocalPath() {
			return null;
		}
	}
}
