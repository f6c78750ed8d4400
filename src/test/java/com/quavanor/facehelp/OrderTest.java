/*
 * Robolectric tests of the order flows, home list, publishing, paying, taking, my orders and
 * cancel, complete or rate, run against the local service that AppTest starts for each test.
 * Helpers launch TabHostActvity, switch tabs by clicking tab views, click list rows through their
 * adapter views and read controls from the latest shown dialog. Money and order state are checked
 * on the service through balanceOf and order, so tests rely on its seeded users, orders and next
 * order number (1007). offline() and online() are switched around a single click so that one
 * request fails and the next succeeds, which checks that a failure keeps the screen open and
 * changes nothing.
 */
package com.quavanor.facehelp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.quavanor.facehelp.act.TabHostActvity;
import com.quavanor.facehelp.adapter.GetOrderAdapter;
import com.quavanor.facehelp.activity.EvaluateActivity;
import com.quavanor.facehelp.activity.Fivs_OrderDetailActivity;
import com.quavanor.facehelp.activity.Fs_OrderConfirmationActivity;
import com.quavanor.facehelp.activity.GetOrderActivity;
import com.quavanor.facehelp.activity.HelpActivity;
import com.quavanor.facehelp.activity.LoginActivity;
import com.quavanor.facehelp.activity.PersonalAccountActivity;
import com.quavanor.facehelp.activity.Sevs_OrderDetailActivity;
import com.quavanor.facehelp.activity.Sis_OrderDetailActivity;
import com.quavanor.facehelp.activity.Tes_OrderDetailActivity;
import com.quavanor.facehelp.activity.Ts_OrderDetailActivity;
import com.quavanor.facehelp.activity.UseInformationActivity;
import com.quavanor.facehelp.activity.view_OrderDetailActivity;
import com.quavanor.facehelp.homepage.adapter.HomePageAdapter;
import com.quavanor.facehelp.order.OrderActivity;
import com.quavanor.facehelp.order.adapter.PublishOrderAdapter;
import com.quavanor.facehelp.pay.PayDemoActivity;
import com.quavanor.facehelp.publish.PublishActivity;
import com.quavanor.facehelp.util.JsonUtil;
import com.quavanor.facehelp.util.Server;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

public class OrderTest extends AppTest {

	/**
	 * With no extra, the launcher opens on home; the index extra toGetOrderTab must select tab 1
	 * with the taken orders list.
	 */
	@Test
	public void startOpensTheTabsAndTheTakenList() {
		logIn("13800000001", "123456");
		TabHostActvity main = launch(null);
		assertTrue(tab(main, 1) instanceof OrderActivity);
		assertTrue(tab(main, 2) instanceof PublishActivity);
		assertTrue(tab(main, 3) instanceof PersonalAccountActivity);
		// A second launch builds a new TabHostActvity, so the extra is read on a fresh create.
		main = launch("toGetOrderTab");
		assertEquals(1, main.getTabHost().getCurrentTab());
		assertEquals("取外卖", rowText(list(main.getCurrentActivity(), R.id.get_listview), 0, R.id.task_head));
	}

	/**
	 * The home list shows open orders to anyone, logged in or not, but only a logged-in user gets
	 * the detail screen that can take an order.
	 */
	@Test
	public void homeListsOpenOrdersAndOpensThem() {
		TabHostActvity main = launch(null);
		Activity home = main.getCurrentActivity();
		ListView rows = list(home, R.id.homepage_listview);
		assertEquals(3, rows.getAdapter().getCount());
		// Row 1 is checked field by field, from nickname and money to the relative time and
		// comment count.
		View row = row(rows, 1);
		String[] texts = {"代取快递", "小明", "￥5.0", "3号楼", "中通快递一件，放门口", "12分钟前", "2人评论"};
		int[] ids = {R.id.task_head, R.id.tv_nicheng, R.id.task_money, R.id.task_location, R.id.task_detail,
				R.id.task_time, R.id.tv_comment};
		for (int i = 0; i < ids.length; i++) {
			assertEquals(texts[i], ((TextView) row.findViewById(ids[i])).getText().toString());
		}
		assertNotNull(((BitmapDrawable) ((ImageView) row.findViewById(R.id.photo_man)).getDrawable()).getBitmap());
		assertNotNull(((BitmapDrawable) ((ImageView) row.findViewById(R.id.icon_gender)).getDrawable()).getBitmap());
		// Not logged in, the row opens view_OrderDetailActivity, and trying to take the order
		// leads to the login screen through the confirm dialog.
		clickRow(rows, 1);
		Activity view = next(home, view_OrderDetailActivity.class);
		assertEquals("代取快递", text(view, R.id.task_head));
		click(view, R.id.bt_get_order);
		click(dialogView(R.id.tv_comfirm));
		assertEquals(LoginActivity.class.getName(), started(view).getComponent().getClassName());

		// After logging in, the same row opens Ts_OrderDetailActivity instead.
		logIn("13800000001", "123456");
		home = launch(null).getCurrentActivity();
		clickRow(list(home, R.id.homepage_listview), 1);
		assertEquals("代取快递", text(next(home, Ts_OrderDetailActivity.class), R.id.task_head));
		click(home, R.id.tv_getOrder);
		next(home, GetOrderActivity.class);
	}

	/**
	 * Publishing checks its fields in a fixed order, then submits, confirms and pays 5 from the
	 * balance: 35.5 less 5 leaves 30.5.
	 */
	@Test
	public void publishChecksEachFieldAndPaysByBalance() throws Exception {
		TabHostActvity main = launch(null);
		Activity publish = tab(main, 2);
		click(publish, R.id.bt_publish_order);
		click(dialogView(R.id.tv_comfirm));
		assertEquals(LoginActivity.class.getName(), started(publish).getComponent().getClassName());

		logIn("13800000001", "123456");
		publish = tab(launch(null), 2);
		assertEquals("写清地点和时间，佣金合理更快有人接单",
				((TextView) publish.findViewById(R.id.et_inputYourNeed)).getHint().toString());
		click(publish, R.id.tv_help);
		next(publish, HelpActivity.class);
		String[] toasts = {"亲，发布订单时候任务标题不能为空哦", "亲，发布订单目的地不能为空哦", "亲，订单截止时间不能为空哦",
				"亲，佣金不能为空", "亲，接单人性别未指定哦", "佣金不能低于2元！"};
		// Each pass fills one more field before submitting, so each toast names the first field
		// still wrong; the last pass sets 1.5, below the 2 minimum.
		for (int i = 0; i < toasts.length; i++) {
			if (i == 1) type(publish, R.id.et_inputYourNeed, "买水");
			if (i == 2) type(publish, R.id.et_whereYouGo, "6号楼");
			if (i == 3) pickTomorrow(publish);
			if (i == 4) type(publish, R.id.et_money, "1.5");
			if (i == 5) click(publish, R.id.radioButton3);
			click(publish, R.id.bt_publish_order);
			assertEquals(toasts[i], toast());
		}
		// A lone dot passes the empty check but is refused as a bad number.
		type(publish, R.id.et_money, ".");
		click(publish, R.id.bt_publish_order);
		assertEquals("亲，佣金格式不对哦", toast());
		type(publish, R.id.et_money, "5");
		type(publish, R.id.et_desc, "两瓶");
		// submit() goes through the confirmation screen and presses its submit button, which opens
		// the pay dialog.
		Activity confirm = submit(publish);
		assertEquals("6号楼", text(confirm, R.id.et_task_place));
		assertEquals("全部", text(confirm, R.id.et_order_sex));
		assertEquals("两瓶", text(confirm, R.id.et_task_description));
		// Submitting creates order 1007 on the service, unpaid until the dialog pays.
		assertEquals(0.0, service.order("1007").getDouble("paidAmount"), 0);
		// checkBox1 selects balance payment, and the label must show the full 5.0 from the
		// balance.
		click(dialogView(R.id.checkBox1));
		assertEquals("余额支付￥5.0", ((TextView) dialogView(R.id.tv_payByBal)).getText().toString());
		click(dialogView(R.id.tv_alipay));
		// Paying from the balance returns to the order tab with the new order first.
		assertMyOrdersStartWith(confirm, "买水");
		assertEquals(30.5, service.balanceOf("13800000001"), 0.001);
		logIn("13800000002", "123456");
		// Another user's home list starts with the new order, so it is open to others.
		assertEquals("买水", rowText(list(launch(null).getCurrentActivity(), R.id.homepage_listview), 0, R.id.task_head));
	}

	/**
	 * A refused submit and a failed balance payment must both leave the order unpaid and the
	 * dialog on screen.
	 */
	@Test
	public void refusedOrderOrPaymentIsNotShownAsDone() throws Exception {
		logIn("13800000002", "123456");
		Activity publish = filledPublish("5");
		// A deadline in the past makes the service refuse the order, so no pay dialog appears and
		// order 1007 does not exist.
		type(publish, R.id.et_time1, "20200101 10:00");
		Activity confirm = submit(publish);
		assertEquals("订单提交失败", toast());
		assertNull(dialogView(R.id.tv_alipay));
		assertNull(service.order("1007"));
		// The second submit succeeds and becomes order 1007.
		confirm = submit(filledPublish("5"));
		Server.post("submitWithdrawRequest", new JSONObject().put("withdrawAmt", "4").put("aliAccount", "a@b.c"),
				app().getCookie()); // the balance (8) is spent elsewhere meanwhile
		click(dialogView(R.id.checkBox1));
		click(dialogView(R.id.tv_alipay));
		// The balance payment fails, so the confirm screen and its dialog stay and paidAmount
		// stays 0.
		assertEquals("余额支付失败", toast());
		assertFalse(confirm.isFinishing());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0.0, service.order("1007").getDouble("paidAmount"), 0);
	}

	/**
	 * An Alipay payment that does not complete must move no money from the balance and leave the
	 * order unpaid.
	 */
	@Test
	public void alipayLeftUnpaidMovesNoMoney() throws Exception {
		logIn("13800000002", "123456");
		Activity confirm = submit(filledPublish("10"));
		// With only Alipay chosen, the started intent carries the full 10.0 as orderMoney.
		click(dialogView(R.id.checkBox2));
		click(dialogView(R.id.tv_alipay));
		assertEquals("10.0", started(confirm).getStringExtra("orderMoney"));
		// The second submit becomes order 1008, since the first made 1007.
		confirm = submit(filledPublish("10"));
		click(dialogView(R.id.checkBox1));
		assertTrue(((CheckBox) dialogView(R.id.checkBox2)).isChecked());
		// Choosing the balance with a balance of 8 against 10 leaves 2.00 for Alipay, and Alipay
		// stays checked to cover it.
		assertEquals("支付宝支付￥2.00", ((TextView) dialogView(R.id.tv_payByAlipay)).getText().toString());
		click(dialogView(R.id.tv_alipay));
		Activity pay = next(confirm, PayDemoActivity.class);
		assertEquals("支付宝支付￥2.0，余额支付￥8.0", text(pay, R.id.tv_amount));
		click(pay, R.id.bt_pay);
		// Without the PaidPayTask shadow the pay result is not success, so the pay screen stays
		// and no balance is taken.
		assertEquals("支付未完成", toast());
		assertFalse(pay.isFinishing());
		assertEquals(8.0, service.balanceOf("13800000002"), 0);
		assertEquals(0.0, service.order("1008").getDouble("paidAmount"), 0);
	}

	/**
	 * The shadow makes PayTask report payment, so the balance part of the split is charged.
	 */
	@Test
	@Config(shadows = PaidPayTask.class)
	public void alipayPaidPaysTheBalancePart() throws Exception {
		logIn("13800000002", "123456");
		Activity confirm = submit(filledPublish("10"));
		click(dialogView(R.id.checkBox1));
		click(dialogView(R.id.tv_alipay));
		Activity pay = next(confirm, PayDemoActivity.class);
		click(pay, R.id.bt_pay);
		assertEquals("支付成功", toast());
		assertMyOrdersStartWith(pay, "买书");
		// The 8 balance part is spent in full and recorded as paidAmount on order 1007.
		assertEquals(0.0, service.balanceOf("13800000002"), 0);
		assertEquals(8.0, service.order("1007").getDouble("paidAmount"), 0);
	}

	/**
	 * Sorting, then taking an order, first while offline and then online, then trying to take the
	 * same order again.
	 */
	@Test
	public void takeSortsAndTakes() throws Exception {
		logIn("13800000002", "123456");
		GetOrderActivity get = getOrders();
		ListView rows = list(get, R.id.listview_1);
		assertTitles(rows, "借充电器", "代取快递", "带份午饭");
		// Each arrow's first click reverses the list and its second click restores it.
		int[] arrows = {R.id.iv_sort_arrow, R.id.iv_sort_money_arrow};
		for (int arrow : arrows) {
			click(get, arrow);
			assertTitles(rows, "带份午饭", "代取快递", "借充电器");
			click(get, arrow);
			assertTitles(rows, "借充电器", "代取快递", "带份午饭");
		}
		clickRow(rows, 1);
		Activity ts = next(get, Ts_OrderDetailActivity.class);
		// Offline, the take request cannot reach the service, so the success toast must not
		// appear.
		offline();
		click(ts, R.id.bt_get_order);
		assertNotEquals("恭喜您，抢单成功！", toast());
		online();
		click(ts, R.id.bt_get_order);
		assertEquals("恭喜您，抢单成功！", toast());
		assertEquals("代取快递", text(next(ts, Sis_OrderDetailActivity.class), R.id.task_head));
		// The order was already taken, so the second attempt gets the already-taken toast.
		click(ts, R.id.bt_get_order);
		assertEquals("下手晚了，这个单刚被别人抢了哦！", toast());
		// Reopening the taken order must hide the take button.
		clickRow(rows, 1);
		assertEquals(View.GONE, next(get, Ts_OrderDetailActivity.class).findViewById(R.id.bt_get_order).getVisibility());
	}

	/**
	 * The first user may not take row 0, and row 2 allows only women, so both hide the button; the
	 * third user is refused for taking too often.
	 */
	@Test
	public void takeKeepsTheSchoolAndGenderRules() {
		logIn("13800000001", "123456");
		GetOrderActivity get = getOrders();
		ListView rows = list(get, R.id.listview_1);
		clickRow(rows, 0);
		assertEquals(View.GONE, next(get, Ts_OrderDetailActivity.class).findViewById(R.id.bt_get_order).getVisibility());
		clickRow(rows, 2);
		Activity ts = next(get, Ts_OrderDetailActivity.class);
		assertEquals(View.GONE, ts.findViewById(R.id.bt_get_order).getVisibility());
		assertEquals("该发单者只允许女性接单", text(ts, R.id.genderNotMatch));
		logIn("13800000003", "123456");
		get = getOrders();
		clickRow(list(get, R.id.listview_1), 1);
		click(next(get, Ts_OrderDetailActivity.class), R.id.bt_get_order);
		assertEquals("对不起，您抢单过于频繁，请先完成您已经接的单后再接新单哦！", toast());
	}

	/**
	 * The adapters must still build rows when publish time is missing or in a form other than the
	 * seeded one.
	 */
	@Test
	public void orderRowsWithoutAReadablePublishTimeStillShow() throws Exception {
		JSONObject missing = service.order("1001");
		missing.remove("orderPublishTime");
		// Order 1001 loses its publish time and 1003 gets a month-and-day text instead.
		JSONArray orders = new JSONArray().put(missing).put(service.order("1003").put("orderPublishTime", "12月17日"));
		ListView rows = new ListView(app());
		// GetOrderAdapter reads the JSON array directly, while HomePageAdapter gets the list
		// JsonUtil parses from the same JSON.
		GetOrderAdapter take = new GetOrderAdapter(2, app(), orders);
		HomePageAdapter home = new HomePageAdapter(app(), new JsonUtil().parseOrderListfromJson(orders.toString()));
		String[] titles = {"代取快递", "借充电器"};
		for (int i = 0; i < 2; i++) {
			assertEquals(titles[i], ((TextView) take.getView(i, null, rows).findViewById(R.id.task_head)).getText());
			assertEquals(titles[i], ((TextView) home.getView(i, null, rows).findViewById(R.id.task_head)).getText());
		}
	}

	/**
	 * Every avatar download is run against a socket that never answers; each must return null
	 * within 30 seconds rather than hang.
	 */
	@Test
	public void avatarDownloadsGiveUpOnASilentServer() throws Exception {
		try (ServerSocket silent = new ServerSocket(0)) { // takes connections, never answers
			String url = "http://127.0.0.1:" + silent.getLocalPort() + "/images/nameImages/1.png";
			List<Callable<Bitmap>> downloads = List.of(() -> Sis_OrderDetailActivity.getHttpBitmap(url),
					() -> Sevs_OrderDetailActivity.getHttpBitmap(url), () -> Ts_OrderDetailActivity.getHttpBitmap(url),
					() -> Fivs_OrderDetailActivity.getHttpBitmap(url), () -> view_OrderDetailActivity.getHttpBitmap(url),
					() -> UseInformationActivity.getHttpBitmap(url), () -> HomePageAdapter.getHttpBitmap(url),
					() -> GetOrderAdapter.getHttpBitmap(url), () -> PublishOrderAdapter.getHttpBitmap(url),
					() -> com.quavanor.facehelp.order.adapter.GetOrderAdapter.getHttpBitmap(url));
			ExecutorService pool = Executors.newFixedThreadPool(downloads.size());
			// invokeAll cancels tasks still running at the deadline, and get() on a cancelled
			// future throws, so a download that hangs fails the test.
			for (Future<Bitmap> download : pool.invokeAll(downloads, 30, TimeUnit.SECONDS)) {
				assertNull(download.get());
			}
			pool.shutdown();
		}
	}

	/**
	 * Shows the status of each published order, that the tab rebuilds after recreate, the progress
	 * bar, the taken list and refresh.
	 */
	@Test
	public void myOrdersShowStatusAndRefresh() throws Exception {
		logIn("13800000001", "123456");
		Activity orders = tab(launch(null), 1);
		ListView mine = list(orders, R.id.get_listview);
		String[] status = {"耐心等待", "进行中", "进行中(已超时!)"};
		for (int i = 0; i < status.length; i++) {
			assertEquals(status[i], rowText(mine, i, R.id.task_progress));
		}
		// recreate() destroys the activity and builds it again; the frame must hold one page
		// afterwards, not a doubled one.
		OrderActivity restored = Robolectric.buildActivity(OrderActivity.class, new Intent().putExtra("getOrder", "false"))
				.setup().recreate().get();
		assertEquals(1, ((ViewGroup) restored.findViewById(R.id.order_frame)).getChildCount());
		// For the waiting order the bar's maximum is 60 and its progress 12.
		ProgressBar bar = (ProgressBar) row(mine, 0).findViewById(R.id.progressBar2);
		assertEquals(60, bar.getMax());
		assertEquals(12, bar.getProgress());
		clickRow(mine, 0);
		next(orders, Fivs_OrderDetailActivity.class);
		// The get-order button adds the taken list as the frame's second child, which is read by
		// index.
		click(orders, R.id.bt_get_order);
		ListView taken = (ListView) ((ViewGroup) orders.findViewById(R.id.order_frame)).getChildAt(1)
				.findViewById(R.id.get_listview);
		assertEquals("取外卖", rowText(taken, 0, R.id.task_head));
		clickRow(taken, 0);
		next(orders, Sevs_OrderDetailActivity.class);

		logIn("13800000002", "123456");
		orders = tab(launch(null), 1);
		assertEquals("已完成", rowText(list(orders, R.id.get_listview), 1, R.id.task_progress));
		click(orders, R.id.bt_get_order);
		View takenView = ((ViewGroup) orders.findViewById(R.id.order_frame)).getChildAt(1);
		taken = (ListView) takenView.findViewById(R.id.get_listview);
		// The second user has taken nothing yet, so the taken list starts empty.
		assertEquals(0, taken.getAdapter().getCount());
		GetOrderActivity get = getOrders();
		clickRow(list(get, R.id.listview_1), 1);
		click(next(get, Ts_OrderDetailActivity.class), R.id.bt_get_order);
		// The refresh listener is read through reflection from SwipeRefreshLayout's field and
		// called directly, as a pull gesture would call it.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(takenView.findViewById(R.id.swipe_container))).onRefresh();
		idle();
		assertEquals("刷新成功", toast());
		// After taking an order elsewhere, refresh shows it at the top of the taken list.
		assertEquals("代取快递", rowText(taken, 0, R.id.task_head));
	}

	/**
	 * Order 1001 is cancelled with a refund, order row 1 is completed and rated, and the Tes
	 * screen then refuses a done order and cancels 1006.
	 */
	@Test
	public void myPublishedOrderCancelsCompletesAndRates() throws Exception {
		logIn("13800000001", "123456");
		Activity orders = tab(launch(null), 1);
		ListView mine = list(orders, R.id.get_listview);
		clickRow(mine, 0);
		Activity fivs = next(orders, Fivs_OrderDetailActivity.class);
		assertEquals("请耐心等待，很快会有人接单咯", text(fivs, R.id.nickname));
		ViewGroup chat = (ViewGroup) fivs.findViewById(R.id.chatLayout);
		assertEquals(2, chat.getChildCount());
		// Clicking a commenter's nickname puts a reply hint into the comment field.
		click(((ViewGroup) chat.getChildAt(0)).getChildAt(0)); // a nickname in a comment
		assertEquals("回复：点击这里弹出键盘。", ((TextView) fivs.findViewById(R.id.comment_et)).getHint().toString());
		click(fivs, R.id.bt_cancle_task);
		// The first confirm is sent offline and fails, leaving the screen open; the dialog stays,
		// so online the same confirm is clicked again.
		offline();
		click(dialogView(R.id.tv_comfirm));
		assertEquals("取消订单失败", toast());
		assertFalse(fivs.isFinishing());
		online();
		click(dialogView(R.id.tv_comfirm));
		assertNull(service.order("1001"));
		// Cancelling refunds the 5 commission: 35.5 plus 5 gives 40.5.
		assertEquals(40.5, service.balanceOf("13800000001"), 0.001);

		clickRow(mine, 1);
		fivs = next(orders, Fivs_OrderDetailActivity.class);
		assertEquals("阿强", text(fivs, R.id.nickname));
		assertEquals("接单人正在为你服务", text(fivs, R.id.task_progress));
		// A taken order cannot be cancelled before it times out.
		click(fivs, R.id.bt_cancle_task);
		assertEquals("您好，被抢订单不可取消,订单超时后可以取消订单,佣金会自动返回到您的脸帮账户", toast());
		offline();
		click(fivs, R.id.bt_complete_task);
		assertEquals("完成订单失败", toast());
		assertFalse(fivs.isFinishing());
		online();
		click(fivs, R.id.bt_complete_task);
		// Completing pays the taker, user three, whose balance becomes 4.0.
		assertEquals(4.0, service.balanceOf("13800000003"), 0);
		Activity rate = next(fivs, EvaluateActivity.class);
		click(rate, R.id.evaluate_logo_good);
		offline();
		click(rate, R.id.bt_confirm_evaluate);
		assertEquals("评分失败，请重试", toast());
		assertFalse(rate.isFinishing());
		online();
		click(rate, R.id.bt_confirm_evaluate);
		assertEquals("谢谢，您对接单人的评分已生效！", toast());
		// Reopening the order shows the good rating count after the rating.
		clickRow(mine, 1);
		fivs = next(orders, Fivs_OrderDetailActivity.class);
		assertEquals("3", text(fivs, R.id.tv_good_evaluateNumber));
		click(fivs, R.id.photo_man);
		assertEquals("1003", next(fivs, UseInformationActivity.class).getIntent().getStringExtra("userID"));

		// Tes_OrderDetailActivity reads the order number from the cookie, so each build first sets
		// orderNo.
		app().getCookie().addCookie(new BasicClientCookie("orderNo", "1004")); // done: cancel refused
		Activity tes = Robolectric.buildActivity(Tes_OrderDetailActivity.class).setup().get();
		click(tes, R.id.tv_comfirm);
		assertEquals("取消订单失败", toast());
		assertFalse(tes.isFinishing());
		// Order 1006 can be cancelled; refusing first returns to Fivs, while the same Tes screen
		// still confirms afterwards.
		app().getCookie().addCookie(new BasicClientCookie("orderNo", "1006"));
		tes = Robolectric.buildActivity(Tes_OrderDetailActivity.class).setup().get();
		click(tes, R.id.tv_no);
		next(tes, Fivs_OrderDetailActivity.class);
		click(tes, R.id.tv_comfirm);
		assertNull(service.order("1006"));
	}

	/**
	 * The taken order's detail shows the publisher and can call them or open their profile.
	 */
	@Test
	public void myTakenOrderShowsThePublisher() {
		logIn("13800000001", "123456");
		Activity orders = launch("toGetOrderTab").getCurrentActivity();
		clickRow(list(orders, R.id.get_listview), 0);
		Activity sevs = next(orders, Sevs_OrderDetailActivity.class);
		String[] texts = {"小红", "￥6", "南门", "60分钟", "已完成"};
		int[] ids = {R.id.nickname, R.id.task_money, R.id.task_location, R.id.task_duration, R.id.task_progress};
		for (int i = 0; i < ids.length; i++) {
			assertEquals(texts[i], text(sevs, ids[i]));
		}
		// The call intent uses ACTION_CALL with a tel URI of the publisher's number.
		click(sevs, R.id.callout);
		Intent call = started(sevs);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800000002", call.getDataString());
		click(sevs, R.id.photo_man);
		assertEquals("1002", next(sevs, UseInformationActivity.class).getIntent().getStringExtra("userID"));
	}

	/**
	 * A null index launches without the extra, as the launcher does; idle() lets the first tab
	 * load its list.
	 */
	private static TabHostActvity launch(String index) {
		Intent intent = new Intent(app(), TabHostActvity.class);
		if (index != null) intent.putExtra("index", index);
		TabHostActvity main = Robolectric.buildActivity(TabHostActvity.class, intent).setup().get();
		idle();
		return main;
	}

	/**
	 * Clicks the tab view rather than setting the index, so the tab's own click handling runs.
	 */
	private static Activity tab(TabHostActvity main, int i) {
		click(main.getTabHost().getTabWidget().getChildTabViewAt(i));
		return main.getCurrentActivity();
	}

	/**
	 * Opens the take list from the home page, which needs a fresh launcher.
	 */
	private static GetOrderActivity getOrders() {
		Activity home = launch(null).getCurrentActivity();
		click(home, R.id.tv_getOrder);
		return next(home, GetOrderActivity.class);
	}

	/**
	 * Fills every field that is required and selects radioButton2, so only the money varies.
	 */
	private static Activity filledPublish(String money) {
		Activity publish = tab(launch(null), 2);
		type(publish, R.id.et_inputYourNeed, "买书");
		type(publish, R.id.et_whereYouGo, "书店");
		type(publish, R.id.et_money, money);
		click(publish, R.id.radioButton2);
		pickTomorrow(publish);
		return publish;
	}

	/**
	 * Opens the date dialog, sets tomorrow on its DatePicker and confirms; the field must then
	 * start with tomorrow as yyyyMMdd.
	 */
	private static void pickTomorrow(Activity publish) {
		click(publish, R.id.et_time1);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, 1);
		// The picker is found by type in the dialog's view tree, since it carries no id to look
		// up.
		find(dialog.getWindow().getDecorView(), DatePicker.class).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));
		click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals(new java.text.SimpleDateFormat("yyyyMMdd").format(c.getTime()),
				text(publish, R.id.et_time1).substring(0, 8));
	}

	/**
	 * Returns the confirmation screen after its submit, with the pay dialog, if any, as the latest
	 * dialog.
	 */
	private static Activity submit(Activity publish) {
		click(publish, R.id.bt_publish_order);
		Activity confirm = next(publish, Fs_OrderConfirmationActivity.class);
		click(confirm, R.id.bt_confirmation_submission);
		return confirm;
	}

	/**
	 * Depth-first search returning the first view of the type, or null when the tree has none.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) return type.cast(view);
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) return found;
		}
		return null;
	}

	/** The activity opened the order tab on 我发的单, newest order first. */
	private static void assertMyOrdersStartWith(Activity from, String title) {
		// Paying ends by starting TabHostActvity on tab 1; idle() lets it load its list before the
		// first row is read.
		TabHostActvity main = next(from, TabHostActvity.class);
		idle();
		assertEquals(1, main.getTabHost().getCurrentTab());
		assertEquals(title, rowText(list(main.getCurrentActivity(), R.id.get_listview), 0, R.id.task_head));
	}

	private static ListView list(Activity activity, int id) {
		return (ListView) activity.findViewById(id);
	}

	/**
	 * Builds a fresh row view from the adapter, so the ListView never needs to lay out.
	 */
	private static View row(ListView rows, int i) {
		return rows.getAdapter().getView(i, null, rows);
	}

	private static String rowText(ListView rows, int i, int id) {
		return ((TextView) row(rows, i).findViewById(id)).getText().toString();
	}

	/**
	 * Position and id are both the index, as the adapters' listeners read them.
	 */
	private static void clickRow(ListView rows, int i) {
		rows.performItemClick(row(rows, i), i, i);
		idle();
	}

	private static void assertTitles(ListView rows, String... titles) {
		assertEquals(titles.length, rows.getAdapter().getCount());
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], rowText(rows, i, R.id.task_head));
		}
	}

	/**
	 * Reads from the newest dialog, shown or not; returns null when that dialog has no such view.
	 */
	private static View dialogView(int id) {
		return ShadowDialog.getLatestDialog().findViewById(id);
	}

	/** Alipay answering paid: only this test's switch. */
	@Implements(PayTask.class)
	public static class PaidPayTask {
		/**
		 * Returns a fixed result string in place of the Alipay call, so the pay screen takes the
		 * paid branch.
		 */
		@Implementation
		protected String pay(String orderInfo, boolean isShowPayLoading) {
			return "resultStatus={9000};memo={};result={}";
		}
	}
}
