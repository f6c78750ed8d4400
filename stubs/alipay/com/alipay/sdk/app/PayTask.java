package com.alipay.sdk.app;

import android.app.Activity;

/**
 * STAND-IN for Alipay's payment SDK, a billing service that can't be had here. It takes no
 * money and always answers that the payment was not made (resultStatus 6001: not paid).
 * Only test code may make it answer paid.
 */
public class PayTask {

	public PayTask(Activity activity) {
	}

	/** The payment's result, in the SDK's form: resultStatus={code};memo={text};result={...}. */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		return "resultStatus={6001};memo={未支付};result={}";
	}
}
