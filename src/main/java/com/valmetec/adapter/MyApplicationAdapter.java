/*
 * Binds consultation application records, copied from an ApplicationBean, to list rows whose
 * labels, price and action buttons depend on each record's pay_success flag, status and
 * is_difference flag. getView reuses row views through a ViewHolder kept in the row tag. Before
 * branching it hides both buttons and restores the third button's original text colours, then
 * shows and wires only the buttons the record calls for. Pay buttons open
 * ApplicationDoctorPayActivity with the order number, the amount and the rest_money given to the
 * constructor. Detail buttons open MyApplicationShowActivity with the order number. The refund
 * button goes through a confirmation dialog to a POST that cancels the order, and the outcome is
 * reported through the registered OnItemClickListener's onRefresh.
 */
package com.valmetec.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.bitmap.AbImageDownloader;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.valmetec.R;
import com.valmetec.activity.ApplicationDoctorPayActivity;
import com.valmetec.activity.MyApplicationShowActivity;
import com.valmetec.model.ApplicationBean;
import com.valmetec.model.Expert;
import com.valmetec.util.ViewUtils;
import com.valmetec.view.RoundImageView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyApplicationAdapter extends BaseAdapter{
	/**
	 * Created lazily by ReturnMoney on the first refund request.
	 */
	private AbHttpUtil mAbhttpUtil = null;
	
	private Context mContext;
	MyApplicationAdapter adapter;
	
	/**
	 * The four-argument constructor replaces this default instance with the caller's bean.
	 */
	ApplicationBean applicationBean = new ApplicationBean();
	
	private String doctor_nameString;
	
	/**
	 * state, billno and pay_success are overwritten by every getView call, so they hold the most
	 * recently bound row, not the row a button belongs to. Click handlers use billno only for
	 * logging.
	 */
	private String state; 
	private String billno;
	private String money;
	private String doctor_qualifications;
	private String userId;
	/**
	 * Passed unchanged as the "rest_money" extra to every payment screen this adapter opens.
	 */
	private String rest_money;
	private String pay_success;
	private String type;
	private String consult_typeString;
	private String cousult_user_logo;
	private Intent intent;
	private Handler mHandler2;
	private Expert doctorInfo = new Expert();

	/**
	 * Filled by addAll in the constructor, so later additions to or removals from the bean's own
	 * list do not reach the adapter. getData() must not return null, because addAll throws on a
	 * null collection.
	 */
	private List<ApplicationBean.DataBean> billdata=new ArrayList<ApplicationBean.DataBean>();
	/**
	 * Leaves mContext null and the list empty, so getCount reports 0 rows.
	 */
	public MyApplicationAdapter(){
		
	}
	public MyApplicationAdapter(Context _context,ApplicationBean data,String _userid, String _rest_money){
		mContext=_context;
		applicationBean=data;
		userId = _userid;
		rest_money = _rest_money;
		billdata.addAll(applicationBean.getData());
	}
	/**
	 * The row count is the size of the copied list.
	 */
	public int getCount() {
		return billdata==null?0:billdata.size();
	}

	public Object getItem(int position) {
		return billdata.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Builds a row for the record at position. The click listeners capture position and read
	 * billdata when clicked, so they act on the record bound when the listener was set.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			holder=new ViewHolder();
			
			convertView=ViewUtils.inflaterView(mContext, null, R.layout.my_application_item);
			holder.doctor_content6=(RelativeLayout) convertView.findViewById(R.id.doctor_content6);
			holder.doctor_content5= (RelativeLayout) convertView.findViewById(R.id.doctor_content5);
			holder.tv_keshi=(TextView) convertView.findViewById(R.id.tv_keshi);
			holder.pay_type= (TextView) convertView.findViewById(R.id.pay_type);
			holder.doctorIcon=(RoundImageView) convertView.findViewById(R.id.doctor_icon);
			holder.pay_state= (TextView) convertView.findViewById(R.id.pay_state);
			holder.doctor_name=(TextView) convertView.findViewById(R.id.doctor_name);
			holder.tv_consult_type=(TextView) convertView.findViewById(R.id.tv_consult_type);
			holder.content_consult=(TextView) convertView.findViewById(R.id.content_consult);
			holder.tv_date=(TextView) convertView.findViewById(R.id.tv_date);
			holder.order_number=(TextView) convertView.findViewById(R.id.order_number);
			holder.date_price=(TextView) convertView.findViewById(R.id.date_price);
			holder.tv_hospital=(TextView) convertView.findViewById(R.id.tv_hospital);
			holder.check_order_btn_2=(Button) convertView.findViewById(R.id.check_order_btn2);
			holder.check_order_btn_3=(Button) convertView.findViewById(R.id.check_order_btn3);
			// Saves the button's default text colours when the row is first inflated. The
			// difference-payment branch recolours this button, and binding a recycled row to
			// another record restores these colours.
			holder.btn3TextColors=holder.check_order_btn_3.getTextColors();
			// price and date_price look up the same view, R.id.date_price. The binding code writes
			// the amount through price.
			holder.price=(TextView) convertView.findViewById(R.id.date_price);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		
		//获取处理后的图片
		AbImageDownloader mAbImageDownloader = new AbImageDownloader(mContext);;  
				// Configured as a 50x50 downloader with the launcher icon for the no-image, error
				// and loading cases. The row icon is then bound with a null URL.
				mAbImageDownloader.setHeight(50);
				mAbImageDownloader.setWidth(50);
				mAbImageDownloader.setNoImage(R.drawable.ic_launcher);
				mAbImageDownloader.setErrorImage(R.drawable.ic_launcher);
				mAbImageDownloader.setLoadingImage(R.drawable.ic_launcher);
				
				// With an empty list the method returns null instead of a row.
				if(billdata.size()<1){
					convertView=null;
			    }else{
			    	holder.order_number.setText(billdata.get(position).getUnion_no());
			    	holder.doctorIcon.setImageUrl(null, mAbImageDownloader);
			    	holder.doctor_name.setText(billdata.get(position).getDoctor_name());
			    	// "1" is labelled as a phone consultation and "2" as face to face. Anything
			    	// else, null included, shows "未选择", because "1".equals tolerates null.
			    	String consult_type=billdata.get(position).getProduct_type();
			    	if("1".equals(consult_type)){
			    		holder.tv_consult_type.setText("电话咨询");
			    	}else if("2".equals(consult_type)){
			    		holder.tv_consult_type.setText("面对面咨询");
			    	}else{
			    		holder.tv_consult_type.setText("未选择");
			    	}
			    	holder.tv_hospital.setText(billdata.get(position).getHospital_name());
			    	holder.tv_keshi.setText(billdata.get(position).getKeshi());
			    	// A null or empty user date is shown as "未填写".
			    	holder.tv_date.setText((billdata.get(position).getUser_date()==null||billdata.get(position).getUser_date().equals(""))?"未填写":billdata.get(position).getUser_date());
			    	state = billdata.get(position).getStatus();
			    	billno=billdata.get(position).getUnion_no();
			    	pay_success=billdata.get(position).getPay_success();
			    	
			    	String is_difference=billdata.get(position).getIs_difference();
			    	String status=billdata.get(position).getStatus();
			    	
			    	// The holder may come from a row that showed another record, so both buttons
			    	// are hidden and the colour reset first. Each branch then reveals only its own
			    	// buttons.
			    	holder.check_order_btn_2.setVisibility(View.GONE);
					holder.check_order_btn_3.setVisibility(View.GONE);
					holder.check_order_btn_3.setTextColor(holder.btn3TextColors);
			    	// For pay_success "0", the row shows the deposit price and a "去支付" button.
			    	if("0".equals(pay_success)){//定金未付
			    		holder.pay_type.setText("定金");
			    		holder.pay_state.setText("未支付");
			    		holder.price.setText(billdata.get(position).getPrice());
						holder.check_order_btn_3.setVisibility(View.VISIBLE);
						holder.check_order_btn_3.setText("去支付");
						// Sends pay_price from getPay_price, while the row displays getPrice.
						// pay_one is "2" here and "3" in the difference-payment button.
						holder.check_order_btn_3.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent intent=new Intent(mContext,ApplicationDoctorPayActivity.class);
								intent.putExtra("billno", billdata.get(position).getUnion_no());
								intent.putExtra("pay_price", billdata.get(position).getPay_price());
								intent.putExtra("treat_doctor_name", billdata.get(position).getDoctor_name());
								intent.putExtra("treat_hospital", billdata.get(position).getHospital_name());
								intent.putExtra("rest_money", rest_money);
								intent.putExtra("pay_one","2");
								mContext.startActivity(intent);
							}
						});
			    	}else if("1".equals(pay_success)){//定金已付
			    		// With the deposit paid, status "2" is shown as cancelled, "3" or "4" as
			    		// refund requested and "5" as refunded. Each of these shows the deposit
			    		// price and a details button on the second button. Any other status is
			    		// decided by is_difference.
			    		if(status.equals("2")){
				    		holder.pay_state.setText("取消");
				    		holder.pay_type.setText("实付");
				    		holder.price.setText(billdata.get(position).getPrice());
				    		holder.check_order_btn_2.setVisibility(View.VISIBLE);
							holder.check_order_btn_2.setText("查看详情");
				    		holder.check_order_btn_2.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(mContext, 
											MyApplicationShowActivity.class);
									intent.putExtra("billno", billdata.get(position).getUnion_no());
									Log.v("zzy", "billno" + billno);
									mContext.startActivity(intent);
								}
							});
				    	}else if(status.equals("3") || status.equals("4")){
				    		holder.pay_state.setText("退款申请中");
				    		holder.pay_type.setText("实付");
				    		holder.price.setText(billdata.get(position).getPrice());
				    		holder.check_order_btn_2.setVisibility(View.VISIBLE);
							holder.check_order_btn_2.setText("查看详情");
							holder.check_order_btn_2.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(mContext, 
											MyApplicationShowActivity.class);
									intent.putExtra("billno", billdata.get(position).getUnion_no());
									Log.v("zzy", "billno" + billno);
									mContext.startActivity(intent);
								}
							});
				    	}else if(status.equals("5")){
				    		holder.pay_state.setText("已退款");
				    		holder.pay_type.setText("实付");
				    		holder.price.setText(billdata.get(position).getPrice());
							holder.check_order_btn_2.setVisibility(View.VISIBLE);
							holder.check_order_btn_2.setText("查看详情");
							holder.check_order_btn_2.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(mContext, 
											MyApplicationShowActivity.class);
									intent.putExtra("billno", billdata.get(position).getUnion_no());
									Log.v("zzy", "billno" + billno);
									mContext.startActivity(intent);
								}
							});
				    	}else{
		    				// For is_difference "1", the row shows the difference amount and a
		    				// "补差价" button in R.color.btn.
		    				if("1".equals(is_difference)){//是否涉及补差价
								holder.pay_type.setText("差价");
								holder.pay_state.setText("补差价");
								holder.price.setText(billdata.get(position).getDiff_pay_price());
								holder.check_order_btn_3.setVisibility(View.VISIBLE);
								holder.check_order_btn_3.setText("补差价");
								holder.check_order_btn_3.setTextColor(mContext.getResources().getColor(R.color.btn));
								holder.check_order_btn_3.setOnClickListener(new View.OnClickListener() {
								
									@Override
									public void onClick(View v) {
										Intent intent=new Intent(mContext,ApplicationDoctorPayActivity.class);
										intent.putExtra("billno", billdata.get(position).getUnion_no());
										// Passes the main order number and the difference order
										// number, the difference as pay_price and the deposit as
										// dingjin_price.
										intent.putExtra("billno2", billdata.get(position).getDifference_no());
										intent.putExtra("pay_price", billdata.get(position).getDiff_pay_price());
										intent.putExtra("treat_doctor_name", billdata.get(position).getDoctor_name());
										intent.putExtra("treat_hospital", billdata.get(position).getHospital_name());
										intent.putExtra("dingjin_price", billdata.get(position).getPrice());
										intent.putExtra("rest_money", rest_money);
										intent.putExtra("pay_one","3");
										mContext.startActivity(intent);
									}
								});
							}else if("0".equals(is_difference)){
								// For is_difference "0", the row offers a refund on the second
								// button and details on the third. The price shown is the deposit
								// plus any difference.
								holder.pay_type.setText("实付");
								holder.pay_state.setText("待预约");
								holder.check_order_btn_2.setVisibility(View.VISIBLE);
								holder.check_order_btn_2.setText("申请退款");
								holder.check_order_btn_2.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										ApplicationReturnOrder(position);
									}
								});
								// The price must be a decimal string, or parseDouble throws. For
								// example, price "100" with an empty diff_pay_price leaves chajia
								// at 0, and the row shows "100.0".
								double dingjin = Double.parseDouble(billdata.get(position).getPrice());
								double chajia = 0;
								if(billdata.get(position).getDiff_pay_price() != null && !"".equals(billdata.get(position).getDiff_pay_price())){
									chajia = Double.parseDouble(billdata.get(position).getDiff_pay_price());
								}
								// BigDecimal.valueOf goes through Double.toString, so 0.1 plus 0.2
								// sums to 0.3 rather than the double result 0.30000000000000004.
								BigDecimal fudong = BigDecimal.valueOf(dingjin).add(BigDecimal.valueOf(chajia));
								// The sum keeps the decimal places of its inputs. For example,
								// 100 + 50 is displayed as "150.0".
								String fudong2 = new StringBuilder(String.valueOf(fudong)).toString();
								holder.price.setText(fudong2);
								
								holder.check_order_btn_3.setVisibility(View.VISIBLE);
								holder.check_order_btn_3.setText("查看详情");
								holder.check_order_btn_3.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(mContext, 
												MyApplicationShowActivity.class);
										intent.putExtra("billno", billdata.get(position).getUnion_no());
										Log.v("zzy", "billno" + billno);
										mContext.startActivity(intent);
									}
								});
							}else if("2".equals(is_difference)){
								// For is_difference "2", the total is computed as in the "0" case,
								// but only the details button is shown and no refund is offered.
								holder.pay_type.setText("实付");
								holder.pay_state.setText("待预约");
								double dingjin = Double.parseDouble(billdata.get(position).getPrice());
								double chajia = 0;
								if(billdata.get(position).getDiff_pay_price() != null && !"".equals(billdata.get(position).getDiff_pay_price())){
									chajia = Double.parseDouble(billdata.get(position).getDiff_pay_price());
								}
								BigDecimal fudong = BigDecimal.valueOf(dingjin).add(BigDecimal.valueOf(chajia));
								String fudong2 = new StringBuilder(String.valueOf(fudong)).toString();
								holder.price.setText(fudong2);
								
								holder.check_order_btn_3.setVisibility(View.VISIBLE);
								holder.check_order_btn_3.setText("查看详情");
								holder.check_order_btn_3.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(mContext, 
												MyApplicationShowActivity.class);
										intent.putExtra("billno", billdata.get(position).getUnion_no());
										Log.v("zzy", "billno" + billno);
										mContext.startActivity(intent);
									}
								});
							}
						}
				    	//已完成
						if(billdata.get(position).getIs_deal().equals("1")){
							// For any deposit-paid record, is_deal "1" replaces the status text
							// set above with "已完成", and leaves the buttons and price as the branch
							// set them.
							holder.pay_state.setText("已完成");
						}
			    	}
			    }
		return convertView;
	}
	/**
	 * Shows a dialog that cannot be dismissed by back or outside touches. Only the positive button
	 * continues to ReturnMoney; the negative button just closes it.
	 */
	protected void ApplicationReturnOrder(final int position) {
		AlertDialog.Builder builder=new AlertDialog.Builder(mContext);
		builder.setMessage("确定要申请退款吗？");
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ReturnMoney(position);
			}
		});
		builder.setNegativeButton("取消", null);
		builder.create();
		builder.show();
	}
	/**
	 * Posts the row's union_no to the cancel endpoint. The response listener below handles the
	 * result asynchronously.
	 */
	protected void ReturnMoney(final int position) {
		AbRequestParams params = new AbRequestParams();
		params.put("union_no", billdata.get(position).getUnion_no());
		if(mAbhttpUtil == null){
			mAbhttpUtil = AbHttpUtil.getInstance(mContext);
		}
		// A JSON "status" of "1" means success, "-1" failure and "-2" order not found. onRefresh
		// runs after every response whose status parses, so setOnItemClickListener must have been
		// called before a refund is requested.
		mAbhttpUtil.post("http://mobileapi.app-backend.example/mobile5/appointment/cancel", params,new AbStringHttpResponseListener(){

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				try {
					JSONObject json = new JSONObject(content);
					Log.v("zzy", "content" + content);
					// getString throws JSONException when "status" is absent. The catch below then
					// skips both the toast and the refresh.
					String status = json.getString("status");
					Log.v("zzy", "status" + status);
					if(status.equals("1")){
						Toast.makeText(mContext, "申请退款成功", 0).show();
						mOnItemClickListener.onRefresh();
					}else if(status.equals("-1")){
						Toast.makeText(mContext, "申请退款失败", 0).show();
					}else if(status.equals("-2")){
						Toast.makeText(mContext, "订单不存在", 0).show();
					}
					mOnItemClickListener.onRefresh();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				// A failed request only reaches the superclass: no toast and no refresh.
				super.onFailure(statusCode, content, error);
				
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}
	/**
	 * Set by the host through setOnItemClickListener. Of its methods, this adapter calls only
	 * onRefresh.
	 */
	private OnItemClickListener mOnItemClickListener; 
	
	public void setOnItemClickListener(OnItemClickListener l) {  
        this.mOnItemClickListener = l;  
    }
	
    /**
     * Callbacks for the hosting screen. The refund flow uses onRefresh to have the host reload the
     * list.
     */
    public interface OnItemClickListener {
    	public void onDeleteClick(int position);
    	
    	public void onRefresh();
    	
    	public void onPay(String _billno, String _netConsultTagName, int _re, String pay_price);
    }
	
	/**
	 * Stored as the row's tag on first inflation and read back for recycled rows, so the view
	 * lookups run once per inflated row.
	 */
	class ViewHolder{
        private RoundImageView doctorIcon;  
        private Button product_type;
        private TextView doctor_name;
        public Button check_order_btn_2;
        private Button check_order_btn_3;
        private ColorStateList btn3TextColors;
        private TextView consult_type;
        private RoundImageView accountIcon;
        private TextView account_name;
        private TextView order_number;
        private TextView date_content;
        private TextView tv_hospital;
        private TextView tv_date;
        private TextView content_profession;
        private TextView content_administrative;
        public TextView tv_consult_type;
        private TextView content_consult;
        private TextView pay_state;
        public TextView date_price;
        public RelativeLayout doctor_content5,doctor_content6;
        public TextView pay_type;
        public TextView price;
        public TextView tv_keshi;

    }
}
