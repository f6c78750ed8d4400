/*
 * Adapts the transaction JSON array from AccountDetailActivity to list rows. getCount and getItem
 * read the array directly. getView inflates a row or reuses a recycled one, keeps the row's
 * widgets in a ViewHolder stored as the view's tag, and fills them from the entry at that
 * position. The entry's transactionStatus field picks the row's status label, the sign shown
 * before the amount, and the icon.
 */
package com.quavanor.facehelp.accountDetail;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.quavanor.facehelp.R;
import com.quavanor.facehelp.bean.OngoingOrder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountDetailAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater ;
	private JSONArray detailsArray;

	private int orderCount ;
	private List<OngoingOrder> orderLists = new ArrayList<OngoingOrder>();


	public AccountDetailAdapter(Context context,JSONArray detailsArray){
		this.context = context;
		this.detailsArray = detailsArray;
	}


	@Override
	public int getCount() {
		// no data when the request or its parsing failed
		return this.detailsArray == null ? 0 : this.detailsArray.length();
	}

	@Override
	public Object getItem(int position) {
		// opt returns null instead of throwing for an index outside the array; positions below
		// getCount are always in range.
		return detailsArray.opt(position);
		
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder  = null ;
		// A new row is inflated only when no recycled view is passed in; otherwise the holder
		// saved in the tag saves repeating the findViewById lookups.
		if(convertView == null){
			inflater = LayoutInflater.from(this.context);
			convertView = inflater.inflate(R.layout.accountdetail_item,null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		JSONObject jsonObjContent = (JSONObject) getItem(position);
		Log.e("Daniel!!", jsonObjContent.toString());
		
		
		try {
			
			holder.detail_title.setText(jsonObjContent.getString("transactionTitle"));
			
			holder.detail_time.setText(jsonObjContent.getString("transactionDate"));
			
			// Every field is reset first, so a status that matches none of the branches below
			// shows a blue dot with blank status and amount, not values left from an earlier row.
			holder.detail_action.setImageResource(R.drawable.point_blue);
			holder.detail_status.setText("");
			holder.detail_amt.setText("");
			
			// Statuses are compared after trimming and ignoring case. income, refund and
			// autoRefund put "+" before the amount; paid, paidByBal and paying show it unchanged;
			// the withdrawal status puts "-" before it.
			if(jsonObjContent.getString("transactionStatus").trim().equalsIgnoreCase("income")){
				holder.detail_status.setText("交易完成");
				holder.detail_amt.setText("+"+jsonObjContent.getString("transactionAmount"));
				holder.detail_action.setImageResource(R.drawable.account_icon_income);
			}
			else if(jsonObjContent.getString("transactionStatus").trim().equalsIgnoreCase("paid")){
				holder.detail_status.setText("订单支付");
				holder.detail_amt.setText(jsonObjContent.getString("transactionAmount"));
				holder.detail_action.setImageResource(R.drawable.point_blue);
			}
			else if(jsonObjContent.getString("transactionStatus").trim().equalsIgnoreCase("paidByBal")){
				holder.detail_status.setText("订单支付");
				holder.detail_amt.setText(jsonObjContent.getString("transactionAmount"));
				holder.detail_action.setImageResource(R.drawable.point_blue);
			}
			else if(jsonObjContent.getString("transactionStatus").trim().equalsIgnoreCase("paying")){
				holder.detail_status.setText("订单支付");
				holder.detail_amt.setText(jsonObjContent.getString("transactionAmount"));
				holder.detail_action.setImageResource(R.drawable.point_blue);
			}

			else if(jsonObjContent.getString("transactionStatus").trim().equalsIgnoreCase("refund")){
				holder.detail_status.setText("订单取消");
				holder.detail_amt.setText("+"+jsonObjContent.getString("transactionAmount"));
				holder.detail_action.setImageResource(R.drawable.account_icon_income);
			}
			else if(jsonObjContent.getString("transactionStatus").trim().equalsIgnoreCase("refundByBal")){
				holder.detail_status.setText("订单取消(余额支付)");
				// Drops the amount's first character before adding "+", so a value of -12.50 shows
				// as +12.50. An empty amount would throw StringIndexOutOfBoundsException, which
				// the JSONException handler does not catch.
				holder.detail_amt.setText("+"+jsonObjContent.getString("transactionAmount").substring(1));
				holder.detail_action.setImageResource(R.drawable.account_icon_income);
			}
			else if(jsonObjContent.getString("transactionStatus").trim().equalsIgnoreCase("autoRefund")){
				holder.detail_status.setText("自动取消");
				holder.detail_amt.setText("+" + jsonObjContent.getString("transactionAmount"));
				holder.detail_action.setImageResource(R.drawable.account_icon_income);
			}else  if(jsonObjContent.getString("transactionStatus").trim().equalsIgnoreCase("提现")){
				holder.detail_status.setText("提现");
				holder.detail_amt.setText("-"+jsonObjContent.getString("transactionAmount"));
				holder.detail_action.setImageResource(R.drawable.point_blue);
			}
			
		} catch (JSONException e) {
			// A missing key stops filling at that field. Fields after it keep what they had, which
			// for a recycled row may be another entry's title or time.
			e.printStackTrace();
		}
		
		
		return convertView;
	}
	

}
