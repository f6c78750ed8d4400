/*
 * Shows the order title and amounts from the starting intent's extras, and on pay runs the Alipay
 * SDK with the order number, title and Alipay amount. Only when the SDK's result begins with the
 * status it checks does it post the balance part, if payByBalAmt was given. It then reopens the
 * tab host on the published-orders tab and finishes.
 */
package com.quavanor.facehelp.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.quavanor.facehelp.R;
import com.quavanor.facehelp.act.TabHostActvity;
import com.quavanor.facehelp.application.myApp;
import com.quavanor.facehelp.util.Server;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付宝支付 of a new order: the Alipay part (orderMoney) and, in the combined mode, the part
 * paid from the balance (payByBalAmt), which is taken only once Alipay has paid.
 */
public class PayDemoActivity extends Activity {
	/**
	 * The extras used are orderNo, orderTitle, orderMoney and the optional payByBalAmt; a null
	 * payByBalAmt means the whole amount goes through Alipay.
	 */
	private Bundle bundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.paydemo);
		bundle = getIntent().getExtras();
		TextView tv_order = (TextView) findViewById(R.id.tv_order);
		tv_order.setText("订单：" + bundle.getString("orderTitle"));
		TextView tv_amount = (TextView) findViewById(R.id.tv_amount);
		String amount = "支付宝支付￥" + bundle.getString("orderMoney");
		if (bundle.getString("payByBalAmt") != null) {
			amount += "，余额支付￥" + bundle.getString("payByBalAmt");
		}
		tv_amount.setText(amount);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.bt_pay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pay();
			}
		});
	}

	private void pay() {
		String orderInfo = "out_trade_no=" + bundle.getString("orderNo") + "&subject="
				+ bundle.getString("orderTitle") + "&total_amount=" + bundle.getString("orderMoney");
		// PayTask.pay blocks until the Alipay flow returns, and here it is called on the main
		// thread.
		String result = new PayTask(this).pay(orderInfo, true);
		// Any other result leaves the screen open for another try and takes no balance.
		if (!result.startsWith("resultStatus={9000}")) {
			Toast.makeText(this, "支付未完成", Toast.LENGTH_SHORT).show();
			return;
		}
		if (bundle.getString("payByBalAmt") != null) {
			try {
				// payAmt is sent as a number parsed from the extra, so "3.50" becomes 3.5; a
				// non-numeric extra throws NumberFormatException here.
				Server.post("payByBalance", new JSONObject().put("orderId", bundle.getString("orderNo"))
						.put("payAmt", Double.parseDouble(bundle.getString("payByBalAmt"))),
						((myApp) getApplication()).getCookie());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
		startActivity(new Intent(this, TabHostActvity.class).putExtra("index", "toPublishOrderTab"));
		finish();
	}
}
