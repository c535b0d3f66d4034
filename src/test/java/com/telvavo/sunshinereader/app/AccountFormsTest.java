/*
 * Drives each account screen under Robolectric. Each case builds the activity, types values into
 * fields by id and clicks the submit button. It then checks that the activity's public
 * myProcessDialog field is still null and that the latest toast carries the expected message. The
 * profile case also shows that valid input does set the dialog, and then waits until the reply
 * closes it.
 */
package com.telvavo.sunshinereader.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.telvavo.sunshinereader.R;
import com.telvavo.sunshinereader.activity.UserForgetPasswordActivity;
import com.telvavo.sunshinereader.activity.UserInfoActivity;
import com.telvavo.sunshinereader.activity.UserLoginActivity;
import com.telvavo.sunshinereader.activity.UserRegisterActivity;
import com.telvavo.sunshinereader.activity.UserUpdatePasswordActivity;
import com.telvavo.sunshinereader.activity.UserValidateForgetPasswordActivity;
import com.telvavo.sunshinereader.server.BookServerHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Each account form refuses its bad input with its message, before any request is made. */
@RunWith(RobolectricTestRunner.class)
public class AccountFormsTest {

	/** Fills the fields (id, text pairs), taps the button and returns the loading dialog it shows, or null. */
	private static Dialog submit(Class<? extends Activity> screen, int button, Object... fields) throws Exception {
		// setup() runs create, start and resume, so the layout and click listeners exist before
		// any field is filled.
		Activity activity = Robolectric.buildActivity(screen).setup().get();
		// The pairs alternate a view id and its text, as in R.id.login_username followed by "abc".
		BookServerHelper.type(activity, fields);
		// Clearing toasts here means getTextOfLatestToast can only see a toast raised by this
		// click, not one left over from setup or an earlier call.
		ShadowToast.reset();
		activity.findViewById(button).performClick();
		// Reflection reads the public field named myProcessDialog. getField throws
		// NoSuchFieldException when a screen has no such public field, so every screen checked
		// here must declare it.
		return (Dialog) screen.getField("myProcessDialog").get(activity);
	}

	private static void refused(String message, Class<? extends Activity> screen, int button, Object... fields) throws Exception {
		// A null dialog is taken to mean nothing was sent, and the message check then pins which
		// rule fired.
		assertNull("no request is sent", submit(screen, button, fields));
		assertEquals(message, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loginNeedsUsernameAndPassword() throws Exception {
		// Each case supplies just enough valid input to pass the earlier checks, so the first
		// failing rule is the one named. Here a three-letter username fails first, then a
		// seven-letter username with no password fails the next check.
		refused("用户名长度不能小于6！", UserLoginActivity.class, R.id.btnLogin, R.id.login_username, "abc");
		refused("密码不能为空！", UserLoginActivity.class, R.id.btnLogin, R.id.login_username, "reader1");
	}

	@Test
	public void registerChecksUsernamePasswordsAndNickname() throws Exception {
		// Five letters is one under the six-character minimum. The following cases fix the
		// username, then give passwords that differ only in letter case, then a one-letter
		// nickname.
		refused("用户名长度6-50个字符！", UserRegisterActivity.class, R.id.btnRegister, R.id.register_username, "abcde");
		refused("两次输入的密码不相同！", UserRegisterActivity.class, R.id.btnRegister, R.id.register_username, "reader1",
				R.id.register_password, "secret", R.id.register_confirm_password, "secreT");
		refused("昵称长度2-20个字符！", UserRegisterActivity.class, R.id.btnRegister, R.id.register_username, "reader1",
				R.id.register_password, "secret", R.id.register_confirm_password, "secret", R.id.register_nickname, "a");
	}

	@Test
	public void forgottenPasswordNeedsAnEmail() throws Exception {
		// reader1@ has no domain part, so it cannot match an email shape.
		refused("邮箱格式不正确！", UserForgetPasswordActivity.class, R.id.btnForgetpassword,
				R.id.forgetpassword_username, "reader1", R.id.forgetpassword_email, "reader1@");
	}

	@Test
	public void newPasswordByCodeNeedsCodeAndMatchingPasswords() throws Exception {
		// With no fields typed at all, the empty code is the first thing refused.
		refused("验证码不能为空！", UserValidateForgetPasswordActivity.class, R.id.btnUpdatePassword);
		refused("两次输入的密码不相同！", UserValidateForgetPasswordActivity.class, R.id.btnUpdatePassword,
				R.id.updatepassword_code, "1234", R.id.update_password_new_password, "a1",
				R.id.update_password_confirm_new_password, "a2");
	}

	@Test
	public void changePasswordNeedsOldAndNew() throws Exception {
		// With nothing typed, the old password is checked before the new one.
		refused("旧密码不能为空！", UserUpdatePasswordActivity.class, R.id.btnUpdatePassword);
		refused("新密码不能为空！", UserUpdatePasswordActivity.class, R.id.btnUpdatePassword,
				R.id.updatepassword_old_password, "old");
	}

	@Test
	public void profileChecksNicknamePhoneAndEmail() throws Exception {
		// The cases move step by step: a one-letter nickname fails first, then 12345 is too short
		// for a phone number, then reader.example lacks an @. The final run passes all three
		// checks and must show the dialog.
		refused("昵称格式不正确！", UserInfoActivity.class, R.id.btnSaveInfoButton, R.id.user_info_nickname, "a");
		refused("电话格式不正确！", UserInfoActivity.class, R.id.btnSaveInfoButton, R.id.user_info_nickname, "Reader",
				R.id.user_info_phone, "12345");
		refused("邮箱格式不正确！", UserInfoActivity.class, R.id.btnSaveInfoButton, R.id.user_info_nickname, "Reader",
				R.id.user_info_phone, "13812345678", R.id.user_info_email, "reader.example");
		final Dialog sending = submit(UserInfoActivity.class, R.id.btnSaveInfoButton, R.id.user_info_nickname, "Reader",
				R.id.user_info_phone, "13812345678", R.id.user_info_email, "reader@example.com");
		assertTrue("valid input is sent", sending.isShowing());
		// The method returns only after the server's reply has closed the dialog, so the request
		// finishes within this test.
		BookServerHelper.waitFor("the reply", () -> !sending.isShowing());
	}
}
