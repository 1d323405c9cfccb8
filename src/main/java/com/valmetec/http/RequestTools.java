/*
 * Builds form parameters for calls to a remote mobile API and sends each one through the shared
 * client from HttpRequestWrap, with the reply going to the caller's AbHttpResponseListener. Each
 * public request method fills an AbRequestParams (or null) and passes it to the private post,
 * which logs the call, swaps a null listener for NULL_LISTENER, sets the timeout on the shared
 * client and then posts. Several methods read the uid and cookie from the global
 * Constant.userInfo, and most of those return without sending anything when it is null. checkError
 * turns the "state" field of a JSON reply into a message, or null when the code has no mapped
 * message.
 */
package com.valmetec.http;

import android.util.Log;

import com.ab.http.AbHttpResponseListener;
import com.ab.http.AbRequestParams;
import com.ab.http.FileUploadParams;
import com.valmetec.data.Constant;
import com.valmetec.model.PatientData;
import com.valmetec.model.PatientQuestion;
import com.valmetec.model.reply.OrderInfo;
import com.valmetec.util.HttpRequestWrap;

import java.io.File;

import org.apache.http.params.BasicHttpParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 封装了网络请求的工具类
 */
public class RequestTools {

	private static final String TAG = "RequestTools";
	/**
	 * When true, post and get log the URL joined to the params' string form before each request.
	 */
	private static final boolean DBG = true;
	/**
	 * One shared listener that post and get use in place of a null one, so the client never gets a
	 * null callback.
	 */
	private static final AbHttpResponseListener NULL_LISTENER = new AbHttpResponseListener();
	
	public static final int ORDER_TYPE_PHONE = 0;
	public static final int ORDER_TYPE_TEXT = 1;

	/**
	 * Sends no params; with DBG on, the log line reads the URL followed by "?null", since string
	 * concatenation prints a null reference as "null".
	 */
	public static void getAssistantList(AbHttpResponseListener l) {
		String url = "http://mobileapi.medconsult.example/mobile5/assistant";
		post(url, l, null);
	}

	public static void registNewUser(AbHttpResponseListener l,
                                      String nick_name, String phone, String email, String code,
                                      String passwd) {
		String url = "https://mobileapi.medconsult.example/mobile5/register";
		AbRequestParams params = new AbRequestParams();
		params.put("nick_name", nick_name);
		params.put("phone", phone);
		params.put("email", email);
		params.put("code", code);
		params.put("passwd", passwd);
		// user_type is fixed at "0" for every registration made here.
		params.put("user_type", "0");
		post(url, l, params);
	}

	/**
	 * The int bounds become decimal strings through + "", so start 0 and end 10 go out as "0" and
	 * "10".
	 */
	public static void getExpertInfo(AbHttpResponseListener l, int start,
			int end) {
		String url = "http://mobileapi.medconsult.example/mobile5/find";
		AbRequestParams params = new AbRequestParams();
		params.put("start", start + "");
		params.put("end", end + "");
		post(url, l, params);
	}

	public static void getExpertArticleList(AbHttpResponseListener l,
			String doctorId, int start, int end) {
		String url = "http://mobileapi.medconsult.example/mobile5/special";
		AbRequestParams params = new AbRequestParams();
		// doctorId + "" turns a null id into the literal text "null" instead of passing null.
		params.put("doctorId", doctorId + "");
		params.put("start", start + "");
		params.put("end", end + "");
		post(url, l, params);
	}

	public static void getRecommendExpert(AbHttpResponseListener l, int start,
			int end) {
		String url = "http://mobileapi.medconsult.example/mobile5/doctor_list";
		AbRequestParams params = new AbRequestParams();
		params.put("start", start + "");
		params.put("end", end + "");
		post(url, l, params);
	}

	/**
	 * Overloaded with the String version below: this one pages through a list by start and end,
	 * while the other fetches one article by id under the key "maid".
	 */
	public static void getHealthArticle(AbHttpResponseListener l, int start,
			int end) {
		String url = "http://mobileapi.medconsult.example/mobile5/article/health_article";
		AbRequestParams params = new AbRequestParams();
		params.put("start", start + "");
		params.put("end", end + "");
		post(url, l, params);
	}

	public static void getHomeArticleList(AbHttpResponseListener l, int start,
			int end) {
		String url = "http://mobileapi.medconsult.example/mobile5/article_list";
		AbRequestParams params = new AbRequestParams();
		params.put("start", start + "");
		params.put("end", end + "");
		post(url, l, params);
	}

	public static void getExpertDetail(AbHttpResponseListener l, String uid) {
		String url = "http://mobileapi.medconsult.example/mobile5/doctorlist";
		AbRequestParams params = new AbRequestParams();
		params.put("doctorId", uid);
		post(url, l, params);
	}

	public static void getHealthArticle(AbHttpResponseListener l, String id) {
		String url = "http://mobileapi.medconsult.example/mobile5/health_article_details";
		AbRequestParams params = new AbRequestParams();
		params.put("maid", id);
		post(url, l, params);
	}

	/**
	 * start and end are sent as empty strings next to dcaid instead of being left out.
	 */
	public static void getArticleDetail(AbHttpResponseListener l, String id) {
		String url = "http://mobileapi.medconsult.example/mobile5/article";
		AbRequestParams params = new AbRequestParams();
		params.put("start", "");
		params.put("end", "");
		params.put("dcaid", id);
		post(url, l, params);
	}

	public static void searchExpert(AbHttpResponseListener l, String key) {
		String url = "http://mobileapi.medconsult.example/mobile5/search";
		AbRequestParams params = new AbRequestParams();
		params.put("keyword", key);
		post(url, l, params);
	}
	
	public static void searchExpertByDoctor(AbHttpResponseListener l, String docName, int start, int end) {
		String url = "http://mobileapi.medconsult.example/mobile5/search/new_search?";
		AbRequestParams params = new AbRequestParams();
		params.put("docName", docName);
		params.put("start", start + "");
		params.put("end", end + "");
		get(url, l, params);
	}

	public static void searchExpertByPathology(AbHttpResponseListener l,
			String pnid, int start, int end) {
		String url = "http://mobileapi.medconsult.example/mobile5/dempart_doctor_all";
		AbRequestParams params = new AbRequestParams();
		params.put("pnid", pnid);
		params.put("start", start + "");
		params.put("end", end + "");
		post(url, l, params);
	}

	/**
	 * Uses the same app_search endpoint as searchExpertByYiyuan; the only difference is that this
	 * method sends its id under "did" and that one under "hid".
	 */
	public static void searchExpertByJibing(AbHttpResponseListener l,
			String pnid, int start, int end) {
		String url = "http://mobileapi.medconsult.example/mobile5/app_search";
		AbRequestParams params = new AbRequestParams();
		params.put("did", pnid);
		params.put("start", start + "");
		params.put("end", end + "");
		post(url, l, params);
	}

	public static void searchExpertByYiyuan(AbHttpResponseListener l,
			String hid, int start, int end) {
		String url = "http://mobileapi.medconsult.example/mobile5/app_search";
		AbRequestParams params = new AbRequestParams();
		params.put("hid", hid);
		params.put("start", start + "");
		params.put("end", end + "");
		post(url, l, params);
	}

	public static void getAmountInfo(AbHttpResponseListener l) {
		String url = "http://mobileapi.medconsult.example/mobile5/amount";
		post(url, l, null);
	}
	
	/**
	 * orderType goes out as a decimal string under "type", so ORDER_TYPE_TEXT (1) is sent as "1".
	 */
	public static void getOrderPriceInfo(AbHttpResponseListener l,
			String doctorId, int orderType) {
		String url = "http://mobileapi.medconsult.example/mobile5/consult";
		AbRequestParams params = new AbRequestParams();
		params.put("doctorId", doctorId);
		params.put("type", orderType + "");
		post(url, l, params);
	}

	public static void getHealthDetails(AbHttpResponseListener l,
			String patient_id) {
		String url = "http://mobileapi.medconsult.example/mobile5/health_details";
		AbRequestParams params = new AbRequestParams();
		params.put("patient_id", patient_id);
		post(url, l, params);
	}

	/**
	 * There is no guard on Constant.userInfo here, so it must already be set before this is
	 * called.
	 */
	public static void getUserPatientList(AbHttpResponseListener l) {
		String url = "http://mobileapi.medconsult.example/mobile5/consult/patient";
		AbRequestParams params = new AbRequestParams();
		params.put("userid", Constant.userInfo.getUid());
		post(url, l, params);
	}

	public static void getPatientDataInfo(AbHttpResponseListener l,
			String patientid, int start, int num) {
		String url = "http://mobileapi.medconsult.example/mobile5/consult/means";
		AbRequestParams params = new AbRequestParams();
		params.put("start", start + "");
		// The num argument is sent under the key "end", so a caller passing start 0 and num 10
		// sends end "10".
		params.put("end", num + "");
		params.put("patientid", patientid);
		post(url, l, params);
	}

	public static void getPatientDataImageInfo(AbHttpResponseListener l,
			String patientid) {
		String url = "http://mobileapi.medconsult.example/mobile5/means/patientmeans";
		AbRequestParams params = new AbRequestParams();
		// The id parameter is sent under the key "pmid", not "patientid".
		params.put("pmid", patientid);
		post(url, l, params);
	}

	public static void choisePatientDataInfo(AbHttpResponseListener l,
			String patientid, int type, int start, int num) {
		String url = "http://mobileapi.medconsult.example/mobile5/consult/choose_means";
		AbRequestParams params = new AbRequestParams();
		params.put("start", start + "");
		params.put("end", num + "");
		params.put("type", type + "");
		params.put("patientid", patientid);
		post(url, l, params);
	}

	public static void editPatientmQuestionInfo(AbHttpResponseListener l,
			PatientQuestion question) {
		// Without a logged-in user the method returns at once, sends nothing and never calls l, so
		// the caller gets no callback at all.
		if(Constant.userInfo == null)return;
		String url = "https://mobileapi.medconsult.example/mobile5/mQuestionInfo";
		AbRequestParams params = new AbRequestParams();
		params.put("patientid", question.patientid);
		params.put("pmid", question.pmid);
		params.put("type", question.type);
		params.put("main_disease", question.main_disease);
		params.put("consult", question.consult);
		params.put("others_disease", question.others_disease);
		params.put("mQuestionInfo", question.mQuestionInfo);
		params.put("cookie", Constant.userInfo.getCookie());
		post(url, l, params);
	}

	public static void createPatientData(AbHttpResponseListener l,
			PatientData pt) {
		if(Constant.userInfo == null)return;
		String url = "https://mobileapi.medconsult.example/mobile5/means/upload_means";
		AbRequestParams params = new AbRequestParams();
		// The patient's pid goes out as "patient_id"; the fields of pt are copied into params
		// unchanged.
		params.put("patient_id", pt.pid);
		params.put("c1", pt.c1);
		params.put("c2", pt.c2);
		params.put("c3", pt.c3);
		params.put("c13", pt.c13);
		params.put("pmid_title", pt.pmid_title);
		params.put("cookie", Constant.userInfo.getCookie());
		post(url, l, params);
	}

	/**
	 * 上传图片
	 * 
	 * @param l
	 * @param pmid
	 * @param imageType
	 * @param file
	 */
	public static void addPatientDataImage(AbHttpResponseListener l,
										   String pmid, String imageType, File file) {
		if (Constant.userInfo == null) {
			return;
		}
		String url = "https://mobileapi.medconsult.example/mobile5/means/stream2Image?";
		// Upload metadata and the file are collected in a BasicHttpParams, which is then wrapped
		// with the file in FileUploadParams below.
		BasicHttpParams params = new BasicHttpParams();
		params.setParameter("userid", Constant.userInfo.getUid());
		params.setParameter("pmid", pmid);
		String fileName = file.getName();
		String imgType = ".jpg";// 默认为上传jpg文件
		// The extension is taken from the last dot only when that dot is past index 0: "scan.png"
		// gives ".png", while "photo" (index -1) and ".hidden" (index 0) both keep ".jpg".
		if (fileName.lastIndexOf(".") > 0) {
			imgType = fileName.substring(fileName.lastIndexOf("."));
		}
		params.setParameter("file_type", imgType);
		params.setParameter("image", imageType);
		// The File itself is stored under its own file name as the key.
		params.setParameter(file.getName(), file);
		params.setParameter("cookie", Constant.userInfo.getCookie());
		
		// The same fields are also appended as a query string; the URL already ends in "?", so the
		// result reads stream2Image?userid=…&pmid=…&file_type=…&image=…&cookie=….
		StringBuffer sbf = new StringBuffer();
        sbf.append("userid="+Constant.userInfo.getUid());
        sbf.append("&pmid="+pmid);
        sbf.append("&file_type="+imgType);
        sbf.append("&image="+imageType);
        sbf.append("&cookie="+Constant.userInfo.getCookie());
		
		// fup is passed where post expects an AbRequestParams, so FileUploadParams must be a
		// subtype of it for this to compile.
		FileUploadParams fup = new FileUploadParams(file,params);
		// 5 * 60 * 1000 = 300000 ms, in place of the 10000 ms that the three-argument post uses.
		int timeOut = 5*60*1000;//五分钟的超时时间
		post(url + sbf.toString(), l, fup,timeOut);
	}

	public static void getPatientInfo(AbHttpResponseListener l,
			String patientid, String pmid) {
		if (Constant.userInfo == null) {
			return;
		}
		String url = "http://mobileapi.medconsult.example/mobile5/means/showmeans";
		AbRequestParams params = new AbRequestParams();
		params.put("userid", Constant.userInfo.getUid());
		params.put("patientid", patientid);
		params.put("pmid", pmid);
		post(url, l, params);
	}

	public static void getCity(AbHttpResponseListener l) {
		String url = "http://mobileapi.medconsult.example/mobile5/wap_city";
		post(url, l, null);
	}

	/**
	 * 提交订单的
	 * 
	 * @param l
	 * @param orderInfo
	 */
	public static void commitOrder(AbHttpResponseListener l, OrderInfo orderInfo) {
		if (Constant.userInfo == null) {
			return;
		}
		String url = "https://mobileapi.medconsult.example/mobile5/conorder/order";
		AbRequestParams params = new AbRequestParams();
		params.put("uid", Constant.userInfo.getUid());
		params.put("type", orderInfo.type);
		params.put("doctor_id", orderInfo.doctorId);
		params.put("pay_type", orderInfo.mPayType + "");
		params.put("price", orderInfo.price);
		params.put("productId", orderInfo.productId);
		// orderInfo.mPatientData and orderInfo.mQuestionInfo are read directly, so both must be
		// non-null; "sult" carries main_disease, "description" carries desc and "mQuestionInfo"
		// carries hope_help.
		params.put("medical_id", orderInfo.mPatientData.pmid);
		params.put("sult", orderInfo.mQuestionInfo.main_disease);
		params.put("description", orderInfo.mQuestionInfo.desc);
		params.put("mQuestionInfo", orderInfo.mQuestionInfo.hope_help);
		params.put("phone", orderInfo.phone);
		params.put("cookie", Constant.userInfo.getCookie());
		// type must be a numeric string, because parseInt throws NumberFormatException otherwise;
		// that happens after params is built but before anything is posted.
		int type = Integer.parseInt(orderInfo.type);
		// "yyyy 年 MM 月 dd 日" 转为 "yyyy-MM-dd"
		orderInfo.startTime = orderInfo.startTime.replace(" 年 ", "-").replace(" 月 ", "-").replace(" 日", "");
		orderInfo.endTime = orderInfo.endTime.replace(" 年 ", "-").replace(" 月 ", "-").replace(" 日", "");
		// Type 1 sends the start and end as time_begin and time_end, and type 2 sends only the
		// start as referral_date; for any other type neither date is sent, but the order is still
		// posted.
		switch (type) {
		case 1:
			params.put("time_begin", orderInfo.startTime);
			params.put("time_end", orderInfo.endTime);
			break;
		case 2:
			params.put("referral_date", orderInfo.startTime);
			break;
		}
		post(url, l, params);
	}

	/**
	 * 通知服务器支付成功
	 * 
	 * @param l
	 * @param billNo
	 */
	public static void paySuccess(AbHttpResponseListener l, String billNo) {
		if (Constant.userInfo == null) {
			return;
		}
		String url = "https://mobileapi.medconsult.example/mobile5/paysuccess";
		AbRequestParams params = new AbRequestParams();
		params.put("billno", billNo);
		params.put("cookie", Constant.userInfo.getCookie());
		// pay_type is fixed at "1" here, whatever mPayType was used in commitOrder.
		params.put("pay_type", 1 + "");
		post(url, l, params);
	}

	public static void deleteImage(AbHttpResponseListener l, String pmid,
			String del_image, String image) {
		if(Constant.userInfo == null)return;
		String url = "https://mobileapi.medconsult.example/mobile5/means/delimg";
		AbRequestParams params = new AbRequestParams();
		params.put("pmid", pmid);
		params.put("del_image", del_image);
		params.put("image", image);
		params.put("cookie", Constant.userInfo.getCookie());
		post(url, l, params);
	}

	/**
	 * POST /mobile5/disclass，start 大于 0 时才分页
	 * 
	 * @param l
	 * @param cid
	 * @param start
	 * @param end
	 */
	public static void getDisclassList(AbHttpResponseListener l, String cid,
			int start, int end) {
		String url = "http://mobileapi.medconsult.example/mobile5/disclass";
		AbRequestParams params = new AbRequestParams();
		// A null cid is left out of the params. When start is 0 or below, end is dropped as well,
		// so start 0 with end 20 sends only cid, or nothing at all.
		if (cid != null) {
			params.put("cid", cid);
		}
		if (start > 0) {
			params.put("start", start + "");
			params.put("end", end + "");
		}
		post(url, l, params);
	}

	/**
	 * 获取医院列表
	 * 
	 * @param l
	 * @param city
	 */
	public static void getHospitalList(AbHttpResponseListener l, String city) {
		String url = "http://mobileapi.medconsult.example/mobile5/by_hospital";
		// With a null city, params stays null and the request goes out with no form fields;
		// otherwise the city is sent under the key "province".
		AbRequestParams params = null;
		if (city != null) {
			params = new AbRequestParams();
			params.put("province", city);
		}
		post(url, l, params);
	}

	private static void post(String url, AbHttpResponseListener l,
			AbRequestParams params) {
		// The default timeout is 10 * 1000 = 10000 ms.
		post(url, l, params, 10*1000);
	}
	private static void post(String url, AbHttpResponseListener l,
			AbRequestParams params,int timeOut) {
		if (DBG) {
			Log.d(TAG, url + "?" + params);
		}
		// Reassigning the parameter only changes the local reference, so the caller's variable is
		// left as it was.
		if (l == null) {
			l = NULL_LISTENER;
		}
		// The timeout is set on the shared client instance and stays there until the next call.
		// Because every post sets it first, the 300000 ms upload value does not carry into later
		// posts made here.
		HttpRequestWrap.getHttpUtilInstances().setTimeout(timeOut);
		HttpRequestWrap.getHttpUtilInstances()
				.post(url, params, l);
	}
	/**
	 * Uses the same 10000 ms default as post and hands it to the four-argument get.
	 */
	private static void get(String url, AbHttpResponseListener l,
			AbRequestParams params) {
		get(url, l, params, 10*1000);
	}
	// 只打印日志，不发送请求
	private static void get(String url, AbHttpResponseListener l,
			AbRequestParams params,int timeOut) {
		if (DBG) {
			Log.d(TAG, url + "?" + params);
		}
		if (l == null) {
			l = NULL_LISTENER;
		}
	}

	/**
	 * 统一处理返回状态码
	 * 
	 * @param jsonObj
	 * @return 错误信息，如果没有错误返回null
	 */
	public static String checkError(JSONObject jsonObj) {
		// A null reply gives a fixed "empty data" message instead of throwing.
		if (jsonObj == null)
			return "接收到空数据！";

		String errorMSG = null;
		try {
			// getInt throws JSONException when "state" is missing or cannot be read as an int;
			// that case is caught below.
			int state = jsonObj.getInt("state");
			// Any code not listed, including 0, positive values and gaps such as -11, leaves
			// errorMSG null, which the caller reads as success; for example, state 1 returns null.
			switch (state) {
			case -1:
				errorMSG = "用户名已存在";
				break;
			case -2:
				errorMSG = "手机号已存在";
				break;
			case -3:
				errorMSG = "注册失败";
				break;
			case -4:
				errorMSG = "手机号格式不对";
				break;
			case -5:
				errorMSG = "用户名为空";
				break;
			case -6:
				errorMSG = "手机号为空";
				break;
			case -7:
				errorMSG = "原始密码不正确";
				break;
			case -8:
				errorMSG = "密码为空";
				break;
			case -9:
				errorMSG = "手机号不存在";
				break;
			case -10:
				errorMSG = "新密码不能为空";
				break;
			case -12:
				errorMSG = "激活码不一样";
				break;
			case -13:
				errorMSG = "验证码已失效";
				break;
			case -15:
				errorMSG = "邮箱不能为空";
				break;
			case -16:
				errorMSG = "邮箱已经存在";
				break;
			case -20:
				errorMSG = "该手机号已经注册";
				break;
			case -88:
				errorMSG = "修改密码失败";
				break;
			case -99:
				errorMSG = "发送短信失败";
				break;
			case -100:
				errorMSG = "用户名或密码不正确";
				break;
			case -103:
				errorMSG = "邮件发送失败";
				break;
			case -104:
				errorMSG = "邮件格式不正确";
				break;
			case -201:
				errorMSG = "删除失败";
				break;
			case -202:
				errorMSG = "患者名字不能为空";
				break;
			case -205:
				errorMSG = "反馈内容不能为空";
				break;
			case -406:
				errorMSG = "身份证已经存在！";
				break;
			case -1001:
				errorMSG = "登陆信息已失效，请重新登陆。";
				break;
			}
		} catch (JSONException e) {
			// The stack trace is printed, and a "bad data format" message is returned in place of
			// a state message.
			e.printStackTrace();
			errorMSG = "返回数据格式错误";
		}
		// The result is null only when a "state" was read and matched none of the cases above.
		return errorMSG;
	}
}
