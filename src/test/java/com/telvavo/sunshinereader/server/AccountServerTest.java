/*
 * Drives the account activities against the book server started by BookServerHelper.books and
 * checks the results by calling that server directly. Each test makes its own user with newUser or
 * a nanoTime name so runs never collide, fills fields with type, clicks, and waits on the screen's
 * myProcessDialog or isFinishing. Results between screens are passed by hand with receiveResult.
 * noServer points one API URL at deadRoot for a single click, to show that an unanswered request
 * leaves the screen open.
 */
package com.telvavo.sunshinereader.server;

import static com.telvavo.sunshinereader.server.BookServerHelper.books;
import static com.telvavo.sunshinereader.server.BookServerHelper.call;
import static com.telvavo.sunshinereader.server.BookServerHelper.catchPrinted;
import static com.telvavo.sunshinereader.server.BookServerHelper.deadRoot;
import static com.telvavo.sunshinereader.server.BookServerHelper.fetch;
import static com.telvavo.sunshinereader.server.BookServerHelper.jpeg;
import static com.telvavo.sunshinereader.server.BookServerHelper.login;
import static com.telvavo.sunshinereader.server.BookServerHelper.newUser;
import static com.telvavo.sunshinereader.server.BookServerHelper.nextActivity;
import static com.telvavo.sunshinereader.server.BookServerHelper.printed;
import static com.telvavo.sunshinereader.server.BookServerHelper.type;
import static com.telvavo.sunshinereader.server.BookServerHelper.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvavo.sunshinereader.R;
import com.telvavo.sunshinereader.activity.BookShelfActivity;
import com.telvavo.sunshinereader.activity.UserForgetPasswordActivity;
import com.telvavo.sunshinereader.activity.UserInfoActivity;
import com.telvavo.sunshinereader.activity.UserLoginActivity;
import com.telvavo.sunshinereader.activity.UserRegisterActivity;
import com.telvavo.sunshinereader.activity.UserUpdatePasswordActivity;
import com.telvavo.sunshinereader.activity.UserValidateForgetPasswordActivity;
import com.telvavo.sunshinereader.core.API;
import com.telvavo.sunshinereader.core.SSReaderApplication;
import com.telvavo.sunshinereader.model.User;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The account screens against the book server stand-in: register, log in, forgotten password, change password, profile. */
@RunWith(RobolectricTestRunner.class)
public class AccountServerTest {

	@Before
	public void setUp() throws Exception {
		books();
		SSReaderApplication.mUser = null;
	}

	/** Taps the button with the screen's request (the API field named) sent where nothing answers: the screen stays. */
	private static void noServer(final Activity screen, String field, int button) throws Exception {
		// The API field must be public and static, and its value must begin with
		// BookServerHelper.ROOT, since only the part after ROOT is kept and moved onto deadRoot.
		Field url = API.class.getField(field);
		String saved = (String) url.get(null);
		url.set(null, deadRoot() + saved.substring(BookServerHelper.ROOT.length()));
		try {
			screen.findViewById(button).performClick();
			// myProcessDialog is read by reflection because the screen type varies; the wait ends
			// once the dialog is hidden, whatever the outcome.
			waitFor("no answer", () -> !((Dialog) screen.getClass().getField("myProcessDialog").get(screen)).isShowing());
		} finally {
			// Restored in finally so a failed wait does not leave later requests pointed at
			// deadRoot.
			url.set(null, saved);
		}
		assertFalse(screen.isFinishing());
	}

	private static void loggedIn(String name) throws Exception {
		User user = new User();
		// login returns the server's user id, which is greater than 0 when name and password
		// match, so mUser carries a real id for the screens that need a logged-in user.
		user.setId(login(name, "secret1"));
		user.setUsername(name);
		user.setNickname("Sunny");
		SSReaderApplication.mUser = user;
	}

	@Test
	public void registerAddsTheUserAndRefusesATakenName() throws Exception {
		// nanoTime makes the name new on each run, so the first registration cannot collide with
		// one from an earlier run.
		String name = "newreader" + System.nanoTime();
		Object[] form = { R.id.register_username, name, R.id.register_password, "secret1",
				R.id.register_confirm_password, "secret1", R.id.register_nickname, "Sunny" };
		final UserRegisterActivity first = Robolectric.buildActivity(UserRegisterActivity.class).setup().get();
		// form alternates a view id and its text, the order type takes them in.
		type(first, form);
		first.findViewById(R.id.btnRegister).performClick();
		waitFor("registered", first::isFinishing);
		assertTrue(login(name, "secret1") > 0);

		final UserRegisterActivity again = Robolectric.buildActivity(UserRegisterActivity.class).setup().get();
		type(again, form);
		again.findViewById(R.id.btnRegister).performClick();
		// The same form is refused the second time, and the screen stays open once its dialog
		// closes.
		waitFor("refused", () -> !again.myProcessDialog.isShowing());
		assertEquals("该用户名已被注册！", ShadowToast.getTextOfLatestToast());
		assertFalse(again.isFinishing());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void loginFromTheMenuShowsNicknameAndPhotoInItsHeader() throws Exception {
		byte[] photo = jpeg();
		String name = newUser("secret1", null, photo);
		BookShelfActivity shelf = Robolectric.buildActivity(BookShelfActivity.class).setup().get();
		// The shelf's login button starts UserLoginActivity; nextActivity returns that intent,
		// which both builds the login screen and routes its result back.
		shelf.findViewById(R.id.change_login_user_button).performClick();
		Intent toLogin = nextActivity(shelf);

		final UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class, toLogin).setup().get();
		type(login, R.id.login_username, name, R.id.login_password, "secret1");
		((CheckBox) login.findViewById(R.id.cb_isSavePwd)).setChecked(true);
		login.findViewById(R.id.btnLogin).performClick();
		waitFor("logged in", login::isFinishing);
		// The photo given to newUser is downloaded during login to the path kept in mUser, byte
		// for byte.
		assertArrayEquals(photo, Files.readAllBytes(new File(SSReaderApplication.mUser.getPhoto()).toPath()));

		// The login's result intent is handed to the shelf with receiveResult, after which the
		// shelf fills its header.
		shadowOf(shelf).receiveResult(toLogin, Activity.RESULT_OK, shadowOf(login).getResultIntent());
		assertEquals("Sunny", ((TextView) shelf.findViewById(R.id.user_nickname_text)).getText().toString());
		assertTrue(((ImageView) shelf.findViewById(R.id.user_photo)).getDrawable() instanceof BitmapDrawable);
		assertEquals(View.VISIBLE, shelf.findViewById(R.id.logout_button).getVisibility());
	}

	@Test
	public void wrongPasswordOrNoServerKeepsTheLoginOpen() throws Exception {
		String name = newUser("secret1", null, null);
		final UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		type(login, R.id.login_username, name, R.id.login_password, "secret2");
		login.findViewById(R.id.btnLogin).performClick();
		waitFor("refused", () -> !login.myProcessDialog.isShowing());
		assertEquals("用户名或密码错误！", ShadowToast.getTextOfLatestToast());

		// _url_5 is the login address; only this click goes to deadRoot, and the original is put
		// back in finally.
		String url = API._url_5;
		API._url_5 = deadRoot() + "webapp4android_v3/login_user";
		try {
			type(login, R.id.login_password, "secret1");
			login.findViewById(R.id.btnLogin).performClick();
			waitFor("no answer", () -> !login.myProcessDialog.isShowing());
		} finally {
			API._url_5 = url;
		}
		assertFalse(login.isFinishing());
		// An unanswered login leaves mUser unset.
		assertNull(SSReaderApplication.mUser);
	}

	@Test
	public void forgottenPasswordIsSetAgainWithTheMailedCode() throws Exception {
		String name = newUser("secret1", "sunny@example.com", null);
		UserForgetPasswordActivity forget = Robolectric.buildActivity(UserForgetPasswordActivity.class).setup().get();
		type(forget, R.id.forgetpassword_username, name, R.id.forgetpassword_email, "moon@example.com");
		// Each step first meets no server, then a bad value, before it succeeds; the email typed
		// first does not match the one registered.
		noServer(forget, "_url_7", R.id.btnForgetpassword);
		forget.findViewById(R.id.btnForgetpassword).performClick();
		waitFor("refused", () -> !forget.myProcessDialog.isShowing());
		assertEquals("用户名与邮箱不符！", ShadowToast.getTextOfLatestToast());
		type(forget, R.id.forgetpassword_email, "sunny@example.com");
		// The server prints the mailed code to standard output; catchPrinted captures it, and
		// printed, called in finally, gives the text back even if the click fails.
		ByteArrayOutputStream out = catchPrinted();
		Intent toValidate;
		String mailed;
		try {
			forget.findViewById(R.id.btnForgetpassword).performClick();
			toValidate = nextActivity(forget);
		} finally {
			mailed = printed(out);
		}
		// The code is the digits printed after the user's name.
		Matcher mail = Pattern.compile("password code for " + name + ": (\\d+)").matcher(mailed);
		assertTrue(mail.find());

		final UserValidateForgetPasswordActivity validate = Robolectric.buildActivity(UserValidateForgetPasswordActivity.class, toValidate).setup().get();
		// A 0 appended to the mailed code makes it wrong.
		type(validate, R.id.updatepassword_code, mail.group(1) + "0", R.id.update_password_new_password, "secret2",
				R.id.update_password_confirm_new_password, "secret2");
		noServer(validate, "_url_10", R.id.btnUpdatePassword);
		validate.findViewById(R.id.btnUpdatePassword).performClick();
		waitFor("refused", () -> !validate.myProcessDialog.isShowing());
		assertEquals("验证码错误！", ShadowToast.getTextOfLatestToast());

		type(validate, R.id.updatepassword_code, mail.group(1));
		validate.findViewById(R.id.btnUpdatePassword).performClick();
		waitFor("password set", validate::isFinishing);
		// Passing the validate screen's result back closes the forgotten-password screen too.
		shadowOf(forget).receiveResult(toValidate, Activity.RESULT_OK, shadowOf(validate).getResultIntent());
		assertTrue(forget.isFinishing());
		assertTrue(login(name, "secret2") > 0);
		// login returns 0 once the old password has been replaced.
		assertEquals(0, login(name, "secret1"));
	}

	@Test
	public void changePasswordReplacesTheOldOne() throws Exception {
		String name = newUser("secret1", null, null);
		loggedIn(name);
		UserUpdatePasswordActivity change = Robolectric.buildActivity(UserUpdatePasswordActivity.class).setup().get();
		type(change, R.id.updatepassword_old_password, "secret1", R.id.update_password_new_password, "secret3",
				R.id.update_password_confirm_new_password, "secret3");
		// _url_8 is pointed at deadRoot for one click first; the real change then closes the
		// screen.
		noServer(change, "_url_8", R.id.btnUpdatePassword);
		change.findViewById(R.id.btnUpdatePassword).performClick();
		waitFor("changed", change::isFinishing);
		assertTrue(login(name, "secret3") > 0);
		assertEquals(0, login(name, "secret1"));
	}

	@Test
	public void profileSavesNicknameEmailAndThePickedPhoto() throws Exception {
		String name = newUser("secret1", null, null);
		loggedIn(name);
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		info.findViewById(R.id.user_photo).performClick();
		Intent pick = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// The picked image is served from a content Uri whose stream is registered on the shadow
		// resolver, then returned as the pick's data.
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(info.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg()));
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals(8, ((BitmapDrawable) ((ImageView) info.findViewById(R.id.user_photo)).getDrawable()).getBitmap().getWidth());
		// A second result carries an 8 by 8 bitmap in the data extra instead, the other form of
		// answer the screen handles.
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		type(info, R.id.user_info_nickname, "Moon", R.id.user_info_email, "moon@example.com");
		info.findViewById(R.id.btnSaveInfoButton).performClick();
		waitFor("saved", info::isFinishing);

		// The saved photo's path comes back in the result's photo extra and must be the one now
		// kept in mUser.
		String photo = shadowOf(info).getResultIntent().getStringExtra("photo");
		assertEquals(photo, SSReaderApplication.mUser.getPhoto());
		// Logging in through the server directly reads back what the save sent, and the photo
		// address it returns must serve the same bytes as the local file.
		JSONObject user = call("webapp4android_v3/login_user", "username", name, "password", "secret1");
		assertEquals("Moon", user.getString("nickname"));
		assertEquals("moon@example.com", user.getString("email"));
		assertArrayEquals(Files.readAllBytes(new File(photo).toPath()), fetch(user.getString("photo")));
	}
}
