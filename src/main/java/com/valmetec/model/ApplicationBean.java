/*
 * Every field is private with a getter and no setter, so values can be set only inside the class
 * or by reflection.
 */
package com.valmetec.model;

import java.util.List;

/**
 * 我的申请单列表
 */
public class ApplicationBean {
	/**
	 * Stays null unless populated, so check it before iterating.
	 */
	private List<DataBean> data;

	public List<DataBean> getData() {
		return data;
	}

	/**
	 * 申请单
	 */
	public static class DataBean {
		private String union_no;// 申请单号
		private String doctor_name;
		private String product_type;// 1 电话, 2 面对面
		private String hospital_name;
		private String keshi;
		private String user_date;// 预约日期
		private String status;
		private String pay_success;
		private String is_difference;// 是否有差价
		/**
		 * Both price and pay_price are strings; parse them before any arithmetic.
		 */
		private String price;
		private String pay_price;
		private String diff_pay_price;// 差价
		private String difference_no;// 差价单号
		private String is_deal;

		public String getUnion_no() {
			return union_no;
		}

		public String getDoctor_name() {
			return doctor_name;
		}

		public String getProduct_type() {
			return product_type;
		}

		public String getHospital_name() {
			return hospital_name;
		}

		public String getKeshi() {
			return keshi;
		}

		public String getUser_date() {
			return user_date;
		}

		public String getStatus() {
			return status;
		}

		public String getPay_success() {
			return pay_success;
		}

		public String getIs_difference() {
			return is_difference;
		}

		public String getPrice() {
			return price;
		}

		public String getPay_price() {
			return pay_price;
		}

		public String getDiff_pay_price() {
			return diff_pay_price;
		}

		public String getDifference_no() {
			return difference_no;
		}

		public String getIs_deal() {
			return is_deal;
		}
	}
}
