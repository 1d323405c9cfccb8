/*
 * Keeps static fields that all screens share: the logged-in user, settings, payment and coupon
 * choices, paid order numbers, and picture state for profile uploads. It also has two helpers that
 * open private SharedPreferences files by name.
 */
package com.valmetec.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.valmetec.model.infodata.UserInfo;

/**
 * 全局常量及运行时共享的状态
 */
public class Constant {

	/**
	 * 当前登录的用户，未登录时为null
	 */
	public static UserInfo userInfo;

	/**
	 * 系统设置"仅wifi模式下接收消息"，默认打开
	 */
	public static boolean isOpen = true;

	// 咨询下单的支付方式："1" 会员余额支付，"2" 转到确认信息页另行支付
	public static String is_vip_pay;
	// 电话咨询：是否使用会员余额支付
	public static boolean is_vip_pay1;
	// 选中的优惠券金额
	public static double ticket;
	// 优惠券抵扣后与原价的差额
	public static double ticketReduceMoney;
	/**
	 * 优惠券列表是否用于选择优惠券（列表末尾多出"不使用"一项）；从个人中心查看时置为false
	 */
	public static boolean shiyongyouhuiquan = true;

	// 视频咨询的订单号
	public static String billnonumber;
	// 支付成功的订单号及订单类型
	public static String successPayBillo;
	public static String successTypeString;

	// 完善资料：最近选择的图片路径（多张时以","分隔）
	public static String tudiz;
	// 完善资料：检验单图片数目
	public static int tupianshumu;
	// 完善资料：住院病历图片数目
	public static int caseDataPicture;
	// 完善资料：当前选择的是否为检验单图片
	public static boolean upload_pictures;

	/**
	 * 获取名为name的SharedPreferences的编辑器
	 */
	public static SharedPreferences.Editor getSimpleStorEdit(Context context,
			String name) {
		// Each call returns a new editor, and its changes reach storage only after the caller
		// commits or applies it.
		return getSimpleStorSharePre(context, name).edit();
	}

	/**
	 * 获取名为name的SharedPreferences（仅本应用可读写）
	 */
	public static SharedPreferences getSimpleStorSharePre(Context context,
			String name) {
		// MODE_PRIVATE limits the file to this app, and the same name always opens the same
		// preferences file.
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}
}
