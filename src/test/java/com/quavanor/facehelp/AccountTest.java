/*
 * Robolectric tests that drive the account screens end to end against the service held by AppTest.
 * They cover login, registration, password reset and change, phone change, settings, feedback and
 * a user profile. Each step types into views and clicks, then checks the toast, the next started
 * activity, or cookies read through Server.cookie from the app's store. This exercises the service
 * replies and the cookie handoff between screens together. Accounts such as 13800000001 with
 * password 123456 must already exist in that service.
 */
package com.quavanor.facehelp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.quavanor.facehelp.act.TabHostActvity;
import com.quavanor.facehelp.activity.*;
import com.quavanor.facehelp.bean.OngoingOrder;
import com.quavanor.facehelp.homepage.HomePageActvity;
import com.quavanor.facehelp.publish.PublishActivity;
import com.quavanor.facehelp.util.Server;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * The helpers used below (click, type, next, started, toast, text, logIn, idle, app) and the
 * service field come from AppTest.
 */
public class AccountTest extends AppTest {

	/** Opens a screen directly, dropping what earlier screens started (the log-in's main screen). */
	private static <T extends Activity> T open(Class<T> type) {
		// setup() runs create, start and resume, so the screen's onCreate service calls have
		// already happened when it returns.
		T activity = Robolectric.buildActivity(type).setup().get();
		// The empty loop consumes each queued started intent until started returns null, so a
		// later next() sees only intents from this test's own clicks.
		while (started(activity) != null) {
		}
		return activity;
	}

	/**
	 * Reads the application's current store, which each successful login replaces, so the values
	 * come from the latest login.
	 */
	private static String cookie(String name) {
		return Server.cookie(app().getCookie(), name);
	}

	@Test
	public void logInFromPublishDialog() {
		// Publishing while logged out opens a dialog whose confirm view leads to the login screen.
		PublishActivity publish = open(PublishActivity.class);
		click(publish, R.id.bt_publish_order);
		Dialog dialog = ShadowDialog.getLatestDialog();
		click(dialog.findViewById(R.id.tv_comfirm));
		LoginActivity login = next(publish, LoginActivity.class);
		type(login, R.id.et_mobile, "13800000002");
		type(login, R.id.et_password, "654321");
		click(login, R.id.bt_login);
		// A wrong password gives the toast, starts nothing and keeps the login screen open for a
		// retry.
		assertEquals("手机号或密码错误", toast());
		assertNull(started(login));
		assertFalse(login.isFinishing());
		type(login, R.id.et_password, "123456");
		click(login, R.id.bt_login);
		next(login, TabHostActvity.class);
		// After the correct password the store must hold the service's JSESSIONID plus the four
		// fields that login added from the reply.
		assertFalse(cookie("JSESSIONID").isEmpty());
		assertEquals("13800000002", cookie("cellno"));
		assertEquals("1002", cookie("userID"));
		assertEquals("1", cookie("schoolID"));
		assertEquals("2", cookie("userGender"));
		// The links are clicked on the same login instance after it finished, and they still start
		// their screens.
		click(login, R.id.tv_register);
		next(login, RegisterActivity.class);
		click(login, R.id.tv_forget_password);
		next(login, ForgetPasswordActivity.class);
	}

	@Test
	public void registerWithCodeCountdownThenPersonalInformation() {
		LoginActivity login = open(LoginActivity.class);
		click(login, R.id.tv_register);
		RegisterActivity reg = next(login, RegisterActivity.class);
		click(reg, R.id.tv_faceHelpRegistrationAgreement);
		next(reg, RegisterAccountActivity.class);
		type(reg, R.id.et_mobile, "13800000001");
		click(reg, R.id.bt_getVerificationCode);
		// Before sending a code, registration rejects an existing number and then a malformed
		// seven-digit one, and the button text stays unchanged when no code was sent.
		assertEquals("亲，这个手机号已经注册过了", toast());
		type(reg, R.id.et_mobile, "1380000");
		click(reg, R.id.bt_getVerificationCode);
		assertEquals("亲，您输入的手机格式有误哦", toast());
		assertEquals("获取验证码", text(reg, R.id.bt_getVerificationCode));
		type(reg, R.id.et_mobile, "13900000009");
		click(reg, R.id.bt_getVerificationCode);
		assertNotNull(service.codeFor("13900000009"));
		// The countdown shows 60 when the code is sent and 59 one second later; after 60 more
		// seconds the button offers a retry, and a second request then hits the service's rate
		// limit.
		assertEquals("60秒", text(reg, R.id.bt_getVerificationCode));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("59秒", text(reg, R.id.bt_getVerificationCode));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals("重新验证", text(reg, R.id.bt_getVerificationCode));
		click(reg, R.id.bt_getVerificationCode);
		assertEquals("亲，您请求验证码过于频繁，请5分钟后再试", toast());

		// Fields are checked one at a time in this order: mobile, password, confirmation, code,
		// then the abc123/abc124 mismatch, then a wrong code; none of these starts a screen.
		type(reg, R.id.et_mobile, "");
		click(reg, R.id.bt_tongYiBingZhuCe);
		assertEquals("亲，注册账号时手机号不能为空哦", toast());
		type(reg, R.id.et_mobile, "13900000009");
		click(reg, R.id.bt_tongYiBingZhuCe);
		assertEquals("亲，注册账号时密码不能为空哦", toast());
		type(reg, R.id.et_password, "abc123");
		click(reg, R.id.bt_tongYiBingZhuCe);
		assertEquals("亲，注册账号时确认密码不能为空哦", toast());
		type(reg, R.id.et_comfirmPassword, "abc124");
		click(reg, R.id.bt_tongYiBingZhuCe);
		assertEquals("亲，注册账号时验证码不能为空哦", toast());
		type(reg, R.id.et_inputVerificationCode, service.codeFor("13900000009"));
		click(reg, R.id.bt_tongYiBingZhuCe);
		assertEquals("密码跟确认密码不一致，请重新输入！", toast());
		assertNull(started(reg));
		type(reg, R.id.et_comfirmPassword, "abc123");
		// Appending "0" turns the real code into a wrong one.
		type(reg, R.id.et_inputVerificationCode, service.codeFor("13900000009") + "0");
		click(reg, R.id.bt_tongYiBingZhuCe);
		assertEquals("验证码错误,请重新输入", toast());
		assertNull(started(reg));
		type(reg, R.id.et_inputVerificationCode, service.codeFor("13900000009"));
		click(reg, R.id.bt_tongYiBingZhuCe);

		PersonalInformationActivity info = next(reg, PersonalInformationActivity.class);
		type(info, R.id.et_nickname, "小新");
		// rb_girl and spinner position 1 must come back as userGender "2" and schoolID "2"
		// (position plus one) once the new account logs in as user 1005.
		click(info, R.id.rb_girl);
		((Spinner) info.findViewById(R.id.sp_school)).setSelection(1);
		click(info, R.id.bt_finish);
		next(info, LoginActivity.class);
		logIn("13900000009", "abc123");
		assertEquals("1005", cookie("userID"));
		assertEquals("2", cookie("schoolID"));
		assertEquals("2", cookie("userGender"));
	}

	@Test
	public void forgottenPasswordResetsIt() {
		LoginActivity login = open(LoginActivity.class);
		click(login, R.id.tv_forget_password);
		ForgetPasswordActivity forget = next(login, ForgetPasswordActivity.class);
		click(forget, R.id.bt_getVerificationCode);
		// An empty number is rejected locally, and an unregistered number gets no code stored by
		// the service.
		assertEquals("请输入正确的手机号以接收验证码", toast());
		type(forget, R.id.et_mobile, "13900000009");
		click(forget, R.id.bt_getVerificationCode);
		assertEquals("这个手机号未注册过脸帮账号", toast());
		assertNull(service.codeFor("13900000009"));
		type(forget, R.id.et_mobile, "13800000002");
		click(forget, R.id.bt_getVerificationCode);
		String code = service.codeFor("13800000002");
		type(forget, R.id.et_inputVerificationCode, code + "0");
		click(forget, R.id.nextStep);
		assertEquals("验证码错误,请重新输入", toast());
		assertNull(started(forget));
		type(forget, R.id.et_inputVerificationCode, code);
		click(forget, R.id.nextStep);
		ResetPasswordActivity reset = next(forget, ResetPasswordActivity.class);
		type(reset, R.id.et_newPassword, "abc123");
		type(reset, R.id.et_comfirmNewPassword, "abc123");
		click(reset, R.id.bt_save);
		next(reset, LoginActivity.class);
		// After the reset the old password fails and the new one logs in as the same user, 1002.
		logIn("13800000002", "123456");
		assertEquals("手机号或密码错误", toast());
		logIn("13800000002", "abc123");
		assertEquals("1002", cookie("userID"));
	}

	@Test
	public void profileFromOrderDetailAvatar() {
		// Being logged in makes the row open the take-order detail rather than the read-only view.
		logIn("13800000003", "123456");
		HomePageActvity home = open(HomePageActvity.class);
		ListView list = (ListView) home.findViewById(R.id.homepage_listview);
		int row = 0;
		// Scans the adapter rows for order 1002, whose publisher's profile is checked below.
		while (!((OngoingOrder) list.getAdapter().getItem(row)).getOrderNo().equals("1002")) {
			row++;
		}
		// performItemClick with a null view still calls the listener with the position, and idle()
		// lets the resulting start run.
		list.performItemClick(null, row, row);
		idle();
		Ts_OrderDetailActivity detail = next(home, Ts_OrderDetailActivity.class);
		click(detail, R.id.photo_man);
		UseInformationActivity user = next(detail, UseInformationActivity.class);
		assertEquals("小红", text(user, R.id.nickname));
		assertEquals("完成订单: 15", text(user, R.id.totalJie));
		assertEquals("累计积分: 20", text(user, R.id.points));
		assertEquals("12", text(user, R.id.goodEvaluateNumber));
		assertEquals("2", text(user, R.id.normalEvaluateNumber));
		assertEquals("1", text(user, R.id.badEvaluateNumber));
		ImageView gender = (ImageView) user.findViewById(R.id.icon_gender);
		// The gender icon must be the girl drawable, and the photo must hold a downloaded bitmap.
		assertEquals(R.drawable.icon_girl, shadowOf(gender.getDrawable()).getCreatedFromResId());
		ImageView photo = (ImageView) user.findViewById(R.id.account_photo);
		assertNotNull(((BitmapDrawable) photo.getDrawable()).getBitmap());
	}

	@Test
	public void settingsFeedbackAndAbout() throws Exception {
		TabHostActvity tabs = Robolectric.buildActivity(TabHostActvity.class).setup().get();
		// Tab 3 is the user's own page; feedback sent from there while logged out must still be
		// accepted.
		tabs.getTabHost().setCurrentTab(3);
		idle();
		Activity mine = tabs.getCurrentActivity();
		click(mine, R.id.account_photo);
		next(mine, UseInformationActivity.class);
		click(mine, R.id.set);
		sendFeedback(next(mine, SetActivity.class), "没登录也能提意见");

		logIn("13800000001", "123456");
		SetActivity set = open(SetActivity.class);
		click(set, R.id.tv_account_set);
		next(set, AccountSetActivity.class);
		click(set, R.id.tv_about);
		AboutHelpFaceActivity about = next(set, AboutHelpFaceActivity.class);
		assertEquals("脸帮1.0版", text(about, R.id.tv_versionName));
		click(about, R.id.tv_software_introduction);
		next(about, SoftwareIntroductionActivity.class);
		click(about, R.id.tv_service_terms);
		next(about, ServiceTermsActivity.class);
		sendFeedback(set, "希望多些跑腿单");
		// The service records both feedback texts in the order they were sent, the logged-out one
		// first.
		assertEquals(List.of("没登录也能提意见", "希望多些跑腿单"), service.feedback());
	}

	/**
	 * After submitting, the feedback screen starts SetActivity again, which next() checks.
	 */
	private static void sendFeedback(SetActivity set, String text) {
		click(set, R.id.tv_feedback);
		FeedBackActivity feedback = next(set, FeedBackActivity.class);
		type(feedback, R.id.et_feedback, text);
		click(feedback, R.id.bt_submit);
		assertEquals("谢谢您提出的宝贵意见", toast());
		next(feedback, SetActivity.class);
	}

	@Test
	public void accountSetShowsAndSavesEmailAndAlipay() {
		logIn("13800000001", "123456");
		AccountSetActivity account = open(AccountSetActivity.class);
		assertEquals("13800000001", text(account, R.id.et_phone_number));
		assertEquals("xiaoming@example.com", text(account, R.id.et_alipay_account));
		assertEquals("xiaoming@example.com", text(account, R.id.et_mailbox));
		type(account, R.id.et_mailbox, "ming@school.edu");
		click(account, R.id.bt_save);
		// Saving the mailbox finishes the account screen, and reopening it reads the saved value
		// back from the service.
		assertTrue(account.isFinishing());
		account = open(AccountSetActivity.class);
		assertEquals("ming@school.edu", text(account, R.id.et_mailbox));

		click(account, R.id.et_alipay_account);
		AlipaySetActivity alipay = next(account, AlipaySetActivity.class);
		assertEquals("xiaoming@example.com", text(alipay, R.id.et_account));
		assertEquals("王小明", text(alipay, R.id.et_alipayAccountName));
		type(alipay, R.id.et_account, "13800000001");
		type(alipay, R.id.et_alipayAccountName, "");
		// An empty account name is rejected with 保存失败 and no screen starts.
		click(alipay, R.id.bt_save);
		assertEquals("保存失败", toast());
		assertNull(started(alipay));
		type(alipay, R.id.et_alipayAccountName, "王明");
		click(alipay, R.id.bt_save);
		account = next(alipay, AccountSetActivity.class);
		assertEquals("13800000001", text(account, R.id.et_alipay_account));
		click(account, R.id.et_alipay_account);
		assertEquals("王明", text(next(account, AlipaySetActivity.class), R.id.et_alipayAccountName));
	}

	@Test
	public void changePassword() {
		logIn("13800000001", "123456");
		AccountSetActivity account = open(AccountSetActivity.class);
		click(account, R.id.tv_change_password);
		ChangePasswordActivity change = next(account, ChangePasswordActivity.class);
		type(change, R.id.et_originalPassword, "111111");
		type(change, R.id.et_newPassword, "abc123");
		type(change, R.id.et_comfirmNewPassword, "abc123");
		click(change, R.id.bt_save);
		// A wrong original password is reported even when the new pair matches; then a mismatched
		// pair, then an empty pair, which gets the general failure toast.
		assertEquals("原始密码不正确，请重新输入", toast());
		type(change, R.id.et_originalPassword, "123456");
		type(change, R.id.et_comfirmNewPassword, "ABC123");
		click(change, R.id.bt_save);
		assertEquals("新密码和确认密码不匹配，请重新输入", toast());
		type(change, R.id.et_newPassword, "");
		type(change, R.id.et_comfirmNewPassword, "");
		click(change, R.id.bt_save);
		assertEquals("密码修改失败，请重新输入", toast());
		assertNull(started(change));
		type(change, R.id.et_newPassword, "abc123");
		type(change, R.id.et_comfirmNewPassword, "abc123");
		click(change, R.id.bt_save);
		next(change, AccountSetActivity.class);
		// Once the change succeeds, the old password fails and the new one logs in as user 1001.
		logIn("13800000001", "123456");
		assertEquals("手机号或密码错误", toast());
		logIn("13800000001", "abc123");
		assertEquals("1001", cookie("userID"));
	}

	@Test
	public void modifyPhone() {
		logIn("13800000001", "123456");
		AccountSetActivity account = open(AccountSetActivity.class);
		click(account, R.id.et_phone_number);
		Fs_ModifyPhoneActivity first = next(account, Fs_ModifyPhoneActivity.class);
		type(first, R.id.et_inputPassword, "111111");
		click(first, R.id.bt_next_step);
		// The first step checks the current password before it opens the second step.
		assertEquals("密码不正确，请重新输入", toast());
		assertNull(started(first));
		type(first, R.id.et_inputPassword, "123456");
		click(first, R.id.bt_next_step);
		Ss_ModifyPhoneActivity second = next(first, Ss_ModifyPhoneActivity.class);
		type(second, R.id.et_mobile, "13900000009");
		click(second, R.id.bt_getVerificationCode);
		type(second, R.id.et_inputVerificationCode, service.codeFor("13900000009"));
		click(second, R.id.bt_save);
		account = next(second, AccountSetActivity.class);
		// The account screen shows the new number from the cellno cookie that
		// Ss_ModifyPhoneActivity updated, and logging in with it reaches the same user, 1001.
		assertEquals("13900000009", text(account, R.id.et_phone_number));
		logIn("13900000009", "123456");
		assertEquals("1001", cookie("userID"));
	}
}
