/*
 * Drives the 我的 tab and the screens it leads to, in Robolectric, against the local service started
 * by AppTest. Each test logs in through the login screen, opens the tab via mine(), then clicks
 * views and checks toasts, started intents and list rows. Money checks go back to the service's
 * balanceOf and codeFor, so the seeded users must keep their balances: 35.5 for the first, 8 for
 * the second, and no transactions for the third. goes() only checks the intent that was started,
 * while open() also builds the started activity so the test can go on from it.
 */
package com.quavanor.facehelp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quavanor.facehelp.accountDetail.AccountDetailActivity;
import com.quavanor.facehelp.act.TabHostActvity;
import com.quavanor.facehelp.activity.*;
import com.quavanor.facehelp.order.OrderActivity;
import com.quavanor.facehelp.square.SquareActivity;
import com.quavanor.facehelp.util.Server;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class MineTest extends AppTest {
	/**
	 * A fresh folder for each test, used to hold the album picture handed to the post screen.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Logs in and opens the 我的 tab of the launcher. */
	private static PersonalAccountActivity mine(String cellno) {
		// Every seeded user shares this password; the login leaves the session that the later
		// screens send to the service.
		logIn(cellno, "123456");
		// Tab index 3 holds PersonalAccountActivity, the same index OrderTest checks.
		TabHostActvity tabs = Robolectric.buildActivity(TabHostActvity.class).setup().get();
		tabs.getTabHost().setCurrentTab(3);
		idle();
		return (PersonalAccountActivity) tabs.getCurrentActivity();
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so calling goes() again on the same
	 * activity checks only the intent started by that click; if nothing was started, the null
	 * intent fails the test.
	 */
	private static Intent goes(Activity from, int id, Class<?> to) {
		click(from, id);
		Intent intent = started(from);
		assertEquals(to.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/**
	 * Like goes(), but it also builds and sets up the started activity so the test can work inside
	 * it.
	 */
	private static <T extends Activity> T open(Activity from, int id, Class<T> to) {
		click(from, id);
		return next(from, to);
	}

	/**
	 * Signs in twice, expecting the first toast to grant a point and the second to say sign-in is
	 * once a day, then checks where each button and bottom tab leads.
	 */
	@Test
	public void mineSignsInAndOpensItsScreens() {
		PersonalAccountActivity mine = mine("13800000001");
		click(mine, R.id.tv_sign_every);
		assertEquals("财富积分+1", toast());
		click(mine, R.id.tv_sign_every);
		assertEquals("每天只能签到一次哦", toast());
		// Clicking the photo opens the user information screen, which must show the nickname the
		// service holds for this user.
		assertEquals("小明", text(open(mine, R.id.account_photo, UseInformationActivity.class), R.id.nickname));
		goes(mine, R.id.tv_account_detail, AccountDetailActivity.class);
		goes(mine, R.id.tv_store, MallActivity.class);
		goes(mine, R.id.bt_withdraw_cash, TakeMoneyActivity.class);
		goes(mine, R.id.set, SetActivity.class);
		goes(mine, R.id.main_tab_home, TabHostActvity.class);
		goes(mine, R.id.main_tab_order, Fs_OrderDetailActivity.class);
		goes(mine, R.id.main_tab_release, ReleaseOrderActivity.class);
		goes(mine, R.id.main_tab_square, SquareActivity.class);
	}

	/**
	 * The first user's transaction list must show each kind of row the adapter knows: payments, a
	 * completed order, a balance-paid cancellation and a withdrawal.
	 */
	@Test
	public void accountDetailShowsEveryTransactionKind() {
		AccountDetailActivity detail = open(mine("13800000001"), R.id.tv_account_detail, AccountDetailActivity.class);
		assertEquals("您的账户余额为：￥35.5元", text(detail, R.id.account_bal));
		ListView list = (ListView) detail.findViewById(R.id.mlistView);
		// Each row lists title, status and amount; amounts carry their sign, so minus is money out
		// and plus is money in.
		String[][] rows = {{"支付订单:代取快递", "订单支付", "-5"}, {"支付订单:打印资料", "订单支付", "-4"},
				{"支付订单:还书", "订单支付", "-2"}, {"完成订单:取外卖", "交易完成", "+6"},
				{"取消订单:买水", "订单取消(余额支付)", "+3"}, {"提现至支付宝 xiaoming@example.com", "提现", "-20"}};
		// The incoming rows (+6 and +3) get the income icon, and every outgoing row gets the blue
		// point.
		int[] icons = {R.drawable.point_blue, R.drawable.point_blue, R.drawable.point_blue,
				R.drawable.account_icon_income, R.drawable.account_icon_income, R.drawable.point_blue};
		assertEquals(rows.length, list.getAdapter().getCount());
		for (int i = 0; i < rows.length; i++) {
			// Rows are built straight from the adapter with no recycled view, so there is no need
			// to lay out the ListView.
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(rows[i][0], ((TextView) row.findViewById(R.id.detail_title)).getText().toString());
			assertEquals(rows[i][1], ((TextView) row.findViewById(R.id.detail_status)).getText().toString());
			assertEquals(rows[i][2], ((TextView) row.findViewById(R.id.detail_amt)).getText().toString());
			ImageView icon = (ImageView) row.findViewById(R.id.detail_action);
			// getCreatedFromResId gives the drawable resource the adapter set, which tells the
			// icons apart without comparing pixels.
			assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
		}
	}

	/**
	 * The third seeded user has no transactions, so the adapter must be empty rather than fail.
	 */
	@Test
	public void accountDetailOfUserWithoutTransactionsIsEmpty() {
		AccountDetailActivity detail = open(mine("13800000003"), R.id.tv_account_detail, AccountDetailActivity.class);
		assertEquals(0, ((ListView) detail.findViewById(R.id.mlistView)).getAdapter().getCount());
	}

	/**
	 * Opens the withdraw screen and asks for a code at once, so the service has a code to hand
	 * back through codeFor.
	 */
	private static TakeMoneyActivity withdraw(String cellno) {
		TakeMoneyActivity take = open(mine(cellno), R.id.bt_withdraw_cash, TakeMoneyActivity.class);
		click(take, R.id.bt_getVerificationCode);
		return take;
	}

	/**
	 * Fills all four fields before submitting; an empty string leaves that field blank, which the
	 * refusal cases rely on.
	 */
	private static void request(TakeMoneyActivity take, String code, String amount, String account, String name) {
		type(take, R.id.et_inputVerificationCode, code);
		type(take, R.id.et_takeMoney, amount);
		type(take, R.id.et_alipayAccount, account);
		type(take, R.id.et_alipayName, name);
		click(take, R.id.bt_confirmationSubmission);
	}

	@Test
	public void withdrawLowersBalanceAndWritesRow() throws Exception {
		TakeMoneyActivity take = withdraw("13800000001");
		Button codeButton = (Button) take.findViewById(R.id.bt_getVerificationCode);
		// While the countdown runs, the code button shows the remaining seconds.
		assertTrue(codeButton.getText().toString().matches("\\d+秒"));
		// Moving the main looper 61 seconds past the countdown makes the button offer a new code.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("重新验证", codeButton.getText().toString());
		goes(take, R.id.tv_money_note, CashNoteActivity.class);
		// A 10 withdrawal from 35.5 should leave 25.5, which the balance check below confirms.
		request(take, service.codeFor("13800000001"), "10", "ming@example.com", "王小明");
		assertEquals("提现成功,如通过我们的审核，将在两个工作日内打入金额到您支付宝账户", toast());
		assertTrue(take.isFinishing());
		assertEquals(25.5, service.balanceOf("13800000001"), 0.001);
		// The app's own cookie store is reused, so the service answers for the logged-in user;
		// index 0 must be the new withdrawal, meaning newest first.
		JSONObject row = Server.post("getAccountTransactionDetail", new JSONObject(), app().getCookie())
				.getJSONObject("contenet").getJSONArray("list").getJSONObject(0);
		assertEquals("提现", row.getString("transactionStatus"));
		assertEquals("ming@example.com", row.getString("aliAccount"));
		assertEquals("王小明", row.getString("aliID"));
	}

	/**
	 * Each refused request must leave the balance as it was, and a balance below 20 blocks
	 * withdrawal entirely.
	 */
	@Test
	public void withdrawRefusalsMoveNoMoney() {
		TakeMoneyActivity take = withdraw("13800000001");
		String code = service.codeFor("13800000001");
		// Each case holds code, amount, account, name and the expected toast: a wrong code, 50
		// above the 35.5 balance, an empty account, an empty name, an empty amount, and 0.
		String[][] cases = {{"x", "10", "a@b.c", "王", "验证码错误,请重新输入"},
				{code, "50", "a@b.c", "王", "您的提现金额大于您现在脸帮账户余额,请重新输入金额"},
				{code, "10", "", "王", "支付宝账号不能为空"}, {code, "10", "a@b.c", "", "支付宝姓名不能为空"},
				{code, "", "a@b.c", "王", "请输入正确的提现金额"}, {code, "0", "a@b.c", "王", "提现申请失败,请稍后再试"}};
		// All the cases run on one screen, which stays open after every refusal.
		for (String[] c : cases) {
			request(take, c[0], c[1], c[2], c[3]);
			assertEquals(c[4], toast());
		}
		// After all the refusals the first user still has 35.5.
		assertEquals(35.5, service.balanceOf("13800000001"), 0.001);
		// The second user holds 8, below the 20 floor, so even a valid code and a small amount of
		// 5 are refused and the screen stays open.
		take = withdraw("13800000002");
		request(take, service.codeFor("13800000002"), "5", "a@b.c", "王");
		assertEquals("您的脸帮账户余额低于20元，暂时不能提现", toast());
		assertEquals(8, service.balanceOf("13800000002"), 0.001);
		assertFalse(take.isFinishing());
	}

	/**
	 * Opens the pay dialog, cancels it and checks it closed, then opens it again and pays; paying
	 * must lead back to the mall.
	 */
	private static void payDialog(Activity recharge) {
		click(recharge, R.id.bt_confirmationSubmission);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The cancel button only closes the dialog, so submitting again opens a new one, which is
		// why the latest dialog is looked up again.
		click(dialog.findViewById(R.id.tv_cancle));
		assertFalse(dialog.isShowing());
		click(recharge, R.id.bt_confirmationSubmission);
		click(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_pay));
		assertEquals(MallActivity.class.getName(), started(recharge).getComponent().getClassName());
	}

	/**
	 * Both recharge screens the mall opens use the same pay dialog flow.
	 */
	@Test
	public void mallOpensRechargesAndTheirPayDialogs() {
		MallActivity mall = open(mine("13800000001"), R.id.tv_store, MallActivity.class);
		payDialog(open(mall, R.id.tv_mobile_phone_recharge, Fs_PhoneRechargeActivity.class));
		payDialog(open(mall, R.id.tv_q_money_exchange, Ts_PhoneRechargeActivity.class));
		// Fos_PhoneRechargeActivity is not reached from the mall here, so it is built directly to
		// check its two buttons.
		Activity fos = Robolectric.buildActivity(Fos_PhoneRechargeActivity.class).setup().get();
		goes(fos, R.id.tv_pay, MallActivity.class);
		goes(fos, R.id.tv_cancle, Ts_PhoneRechargeActivity.class);
	}

	/** Picks the picture source in MainPost's dialog; the request it started. */
	private static ShadowActivity.IntentForResult pick(MainPostActivity post, int item) {
		// Clicking the picture view opens a two-item chooser: camera first, then album.
		click(post, R.id.paizhao);
		ShadowAlertDialog picker = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("拍照", picker.getItems()[0].toString());
		assertEquals("相册", picker.getItems()[1].toString());
		// The returned request records the intent the post screen started for a result, which lets
		// the test answer it.
		picker.clickOnItem(item);
		return shadowOf(post).getNextStartedActivityForResult();
	}

	/**
	 * Checks the bitmap dimensions, which are what prove the chosen file was decoded and shown.
	 */
	private static void assertShown(MainPostActivity post, int width, int height) {
		BitmapDrawable shown = (BitmapDrawable) ((ImageView) post.findViewById(R.id.paizhao)).getDrawable();
		assertEquals(width, shown.getBitmap().getWidth());
		assertEquals(height, shown.getBitmap().getHeight());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes files as a device does: nothing from a missing one
	public void squarePostShowsPictureFromCameraAndAlbum() throws Exception {
		// The square list starts empty for this user before posting.
		SquareActivity square = open(mine("13800000001"), R.id.main_tab_square, SquareActivity.class);
		assertEquals(0, ((ListView) square.findViewById(R.id.listview)).getAdapter().getCount());
		MainPostActivity post = open(square, R.id.tv_post, MainPostActivity.class);
		// Registers MediaScan under the media authority before the camera is picked, so the camera
		// path has a provider to resolve through.
		Robolectric.setupContentProvider(MediaScan.class, "media");
		ShadowActivity.IntentForResult camera = pick(post, 0);
		// The app names the photo file in EXTRA_OUTPUT, so the test writes there as the camera
		// would.
		File photo = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// A 4 by 3 image is written before RESULT_OK is delivered, so the screen decodes an
		// existing file and the size identifies it.
		ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", photo);
		shadowOf(post).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertShown(post, 4, 3);

		// The album choice must use ACTION_GET_CONTENT; its result is delivered as a content URI
		// with different dimensions, 7 by 5, so the two pictures cannot be confused.
		ShadowActivity.IntentForResult album = pick(post, 1);
		assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
		File png = folder.newFile("pick.png");
		ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", png);
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// Maps the content URI to the file's stream so the resolver can open it as the device's
		// media store would.
		shadowOf(post.getContentResolver()).registerInputStream(picked, new FileInputStream(png));
		shadowOf(post).receiveResult(album.intent, Activity.RESULT_OK,
				new Intent().setData(picked).putExtra("from", "gallery"));
		assertShown(post, 7, 5);
		// Undo closes the post screen.
		click(post, R.id.tv_undo);
		assertTrue(post.isFinishing());
		// A new post screen, with no picture and no text, also closes when post is clicked.
		post = Robolectric.buildActivity(MainPostActivity.class).setup().get();
		click(post, R.id.bt_post);
		assertTrue(post.isFinishing());
	}

	/** The device's media provider, as far as a camera request asks it: a scanned file keeps its path. */
	public static class MediaScan extends ContentProvider {
		/**
		 * Returns the file URI built from the path passed as arg, so a scanned file keeps its own
		 * path.
		 */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle scanned = new Bundle();
			scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return scanned;
		}

		/**
		 * Returning true marks the provider as created; Robolectric's setupContentProvider relies
		 * on that.
		 */
		@Override
		public boolean onCreate() {
			return true;
		}

		/**
		 * This test never queries, inserts, deletes or updates through the provider, so these
		 * return empty results.
		 */
		@Override
		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Follows the fixed navigation of the older order detail pages; each assertion records the
	 * target the click starts today.
	 */
	@Test
	public void olderPagesGoWhereTheirCodeSays() {
		Fs_OrderDetailActivity fs = open(mine("13800000001"), R.id.main_tab_order, Fs_OrderDetailActivity.class);
		goes(fs, R.id.back, TabHostActvity.class);
		// The get-order button passes the getOrder extra as the string "true", which OrderActivity
		// reads to choose its tab.
		assertEquals("true", goes(fs, R.id.bt_get_order, OrderActivity.class).getStringExtra("getOrder"));
		goes(fs, R.id.layout1, Fivs_OrderDetailActivity.class);
		goes(fs, R.id.layout2, Sevs_OrderDetailActivity.class);
		goes(fs, R.id.layout4, Fivs_OrderDetailActivity.class);
		goes(fs, R.id.main_tab_home, TabHostActvity.class);
		goes(fs, R.id.main_tab_square, SquareActivity.class);
		goes(fs, R.id.main_tab_account, PersonalAccountActivity.class);
		open(fs, R.id.main_tab_release, ReleaseOrderActivity.class);
		// Els is opened, not just checked, because the cancel flow continues from it into Ns.
		Els_OrderDetailActivity els = open(fs, R.id.layout3, Els_OrderDetailActivity.class);
		goes(els, R.id.back, Fs_OrderDetailActivity.class);
		// From Ns, confirming returns to the home tabs and refusing returns to Els.
		Ns_OrderDetailActivity ns = open(els, R.id.bt_cancle_task, Ns_OrderDetailActivity.class);
		goes(ns, R.id.tv_comfirm, TabHostActvity.class);
		goes(ns, R.id.tv_no, Els_OrderDetailActivity.class);
		// MainSquareActivity is only checked to build and inflate its title.
		assertNotNull(Robolectric.buildActivity(MainSquareActivity.class).setup().get().findViewById(R.id.tv_title));
	}
}
