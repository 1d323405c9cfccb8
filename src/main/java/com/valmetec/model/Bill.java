/*
 * Getter-only record of one order. It covers consultations and, through order, pic and htitle,
 * surgery bookings. Every value, including prices, statuses and times, is a string.
 */
package com.valmetec.model;

/**
 * 订单
 */
public class Bill {
	private String billno;// 订单号
	private String bid;
	/**
	 * These codes differ from Money_Cost.bill_type, where 3 means general and 5 means video, so
	 * the two can't be compared directly.
	 */
	private String product_type;// 0 网络, 1 电话, 2 面对面, 3 视频
	private String status;// 订单状态
	/**
	 * A string flag, so compare it with equals rather than parsing it as a boolean.
	 */
	private String pay_success;// "1" 已支付, "0" 未支付
	/**
	 * A decimal amount held as a string; parse it before any arithmetic.
	 */
	private String pay_price;// 支付金额
	private String add_date;// 下单时间
	private String confirm_time;// 确认的咨询时间
	private String user_tel_time;// 预约时间
	private String doctor_uid;
	private String doctor_accid;// 医生的视频账号
	private String doctor_name;
	private String doctor_pic;
	private String clinical_title;// 职称
	private String hospital;
	private String keshi;// 科室
	private String patient_pic;// 患者头像
	private String order;// 手术预约单号
	private String pic;// 手术预约的医生头像
	private String htitle;// 手术预约的医院

	public String getBillno() {
		return billno;
	}

	public String getBid() {
		return bid;
	}

	public String getProduct_type() {
		return product_type;
	}

	public String getStatus() {
		return status;
	}

	public String getPay_success() {
		return pay_success;
	}

	public String getPay_price() {
		return pay_price;
	}

	public String getAdd_date() {
		return add_date;
	}

	public String getConfirm_time() {
		return confirm_time;
	}

	public String getUser_tel_time() {
		return user_tel_time;
	}

	public String getDoctor_uid() {
		return doctor_uid;
	}

	public String getDoctor_accid() {
		return doctor_accid;
	}

	public String getDoctor_name() {
		return doctor_name;
	}

	public String getDoctor_pic() {
		return doctor_pic;
	}

	public String getClinical_title() {
		return clinical_title;
	}

	public String getHospital() {
		return hospital;
	}

	public String getKeshi() {
		return keshi;
	}

	public String getPatient_pic() {
		return patient_pic;
	}

	public String getOrder() {
		return order;
	}

	public String getPic() {
		return pic;
	}

	public String getHtitle() {
		return htitle;
	}
}
