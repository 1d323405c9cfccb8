/*
 * Shows the signed-in user's member area: name, avatar, membership tier and six rows that open the
 * other membership screens. The name comes straight from the shared Constant.userInfo. The tier
 * row starts with a placeholder icon, then a POST of the user's id fetches the profile. The reply
 * fills in the avatar and, from its user_identity code, the tier icon and label. The setup in
 * findViewById needs the layout from loadViewLayout to be inflated already, and setListener needs
 * the title bar that findViewById looks up.
 */
package com.valmetec.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.bitmap.AbImageDownloader;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.google.gson.Gson;
import com.valmetec.R;
import com.valmetec.base.BaseActivity;
import com.valmetec.data.Constant;
import com.valmetec.model.infodata.UserAccountInfo;
import com.valmetec.model.infodata.UserInfo;
import com.valmetec.view.RoundImageView;
import com.valmetec.view.TitleBarView;

import org.json.JSONObject;

public class MemberAreaActivity extends BaseActivity implements View.OnClickListener {
	private TitleBarView titlebar;
	private TextView personal_name;
	private TextView mumber_tv;
	private RoundImageView personal_icon;
	private RelativeLayout personal_center_myFreeConsult_rl;
	private RelativeLayout personal_center_patient_rl;
	private RelativeLayout personal_center_member_rl;
	private RelativeLayout membership_service_content;
	private RelativeLayout personal_center_patient_vip_activation;
	private RelativeLayout personal_center_patient_vip_buy;

	@Override
	protected void findViewById() {
		personal_name = (TextView) this.findViewById(R.id.personal_name);
		// Constant.userInfo is shared static state and must already hold the logged-in user; if it
		// is null this line and the uid read below throw.
		personal_name.setText(Constant.userInfo.getNick_name());
		mumber_tv = (TextView) this.findViewById(R.id.mumber_tv);
		personal_icon = (RoundImageView) this.findViewById(R.id.personal_icon);
		// Placeholder tier icon shown until the server reply replaces it in onSuccess.
		Drawable img = this.getResources().getDrawable(R.drawable.icon_member_v2);
		// setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are set
		// to the drawable's own minimum size first.
		img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
		mumber_tv.setCompoundDrawables(img, null, null, null);
		mumber_tv.setCompoundDrawablePadding(10);

		personal_center_myFreeConsult_rl = (RelativeLayout) this.findViewById(R.id.personal_center_myFreeConsult_rl);
		personal_center_patient_rl = (RelativeLayout) this.findViewById(R.id.personal_center_patient_rl);
		personal_center_member_rl = (RelativeLayout) this.findViewById(R.id.personal_center_member_rl);
		membership_service_content = (RelativeLayout) this.findViewById(R.id.membership_service_content);
		personal_center_patient_vip_activation = (RelativeLayout) this
				.findViewById(R.id.personal_center_patient_vip_activation);
		personal_center_patient_vip_buy = (RelativeLayout) this.findViewById(R.id.personal_center_patient_vip_buy);

		titlebar = (TitleBarView) this.findViewById(R.id.titlebar);
		titlebar.setTitle("会员专区");
		titlebar.setLeftImg(R.drawable.button_back);

		// All six rows share this activity's onClick, which tells them apart by view id.
		personal_center_patient_vip_activation.setOnClickListener(this);
		personal_center_patient_vip_buy.setOnClickListener(this);
		membership_service_content.setOnClickListener(this);
		personal_center_myFreeConsult_rl.setOnClickListener(this);
		personal_center_patient_rl.setOnClickListener(this);
		personal_center_member_rl.setOnClickListener(this);

		final String userid = Constant.userInfo.getUid();

		AbRequestParams params = new AbRequestParams();
		params.put("userid", userid);
		// The listener methods below update the views when the reply arrives, so the views above
		// must be bound before this call is made.
		mAbhttpUtil.post("http://mobileapi.vipclinic.example/mobile5/center", params, new AbStringHttpResponseListener() {

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				Log.i("uid", String.valueOf(content));

				// A null or empty body leaves the placeholder icon and the layout's default label
				// in place.
				if (null != content && content.length() != 0) {
					try {
						JSONObject userJsonObject = new JSONObject(content);
						// getString throws JSONException when "mobile" is absent, and the catch
						// below then also skips the tier update. With an empty mobile only the
						// avatar step is skipped.
						if (!"".equals(userJsonObject.getString("mobile"))) {
							UserAccountInfo uai = new UserAccountInfo();
							Gson gson = new Gson();
							// the server names the avatar field "my_pic", the model expects "icon"
							String json = content.replace("\"my_pic\"", "\"icon\"");
							uai = gson.fromJson(json, UserAccountInfo.class);
							AbImageDownloader mAbImageDownloader = new AbImageDownloader(MemberAreaActivity.this);
							// The avatar is fetched at 50x50 pixels to fit the round icon.
							mAbImageDownloader.setHeight(50);
							mAbImageDownloader.setWidth(50);
							String url = uai.getIcon();
							personal_icon.setImageUrl(url, mAbImageDownloader);
						}
						// Fallback icon if user_identity matches none of the six codes. In that
						// case the label text is left as it was.
						Drawable img = MemberAreaActivity.this.getResources().getDrawable(R.drawable.icon_member_v0);
						String memberId = userJsonObject.getString("user_identity");
						
						// The codes map to tiers in ascending order. For example, "1" selects
						// icon_member_v3 with the platinum label. The same codes "-1" to "3" are
						// the card_type values sent from MemberBuyActivity.
						if (memberId.equals("-2")) {
							img = MemberAreaActivity.this.getResources().getDrawable(R.drawable.icon_member_v0);
							mumber_tv.setText("普通会员");
						} else if (memberId.equals("-1")) {
							img = MemberAreaActivity.this.getResources().getDrawable(R.drawable.icon_member_v1);
							mumber_tv.setText("银卡会员");
						} else if (memberId.equals("0")) {
							img = MemberAreaActivity.this.getResources().getDrawable(R.drawable.icon_member_v2);
							mumber_tv.setText("金卡会员");
						} else if (memberId.equals("1")) {
							img = MemberAreaActivity.this.getResources().getDrawable(R.drawable.icon_member_v3);
							mumber_tv.setText("铂金卡会员");
						} else if (memberId.equals("2")) {
							img = MemberAreaActivity.this.getResources().getDrawable(R.drawable.icon_member_v4);
							mumber_tv.setText("钻石卡会员");
						}else if (memberId.equals("3")) {
							img = MemberAreaActivity.this.getResources().getDrawable(R.drawable.icon_member_v5);
							mumber_tv.setText("至尊卡会员");
						} 
						// A freshly loaded drawable again needs bounds before setCompoundDrawables
						// will draw it.
						img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
						mumber_tv.setCompoundDrawables(img, null, null, null);
						mumber_tv.setCompoundDrawablePadding(10);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFinish() {
				super.onFinish();

				UserInfo userInfo = Constant.userInfo;

			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				// A network failure shows a short "could not connect, try again later" toast and
				// leaves the placeholder tier.
				Toast toast = Toast.makeText(MemberAreaActivity.this, "连接服务器失败，请稍后重试", Toast.LENGTH_SHORT);
				toast.show();
			}

		});
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_member_area);
	}

	@Override
	protected void setListener() {
		// The title bar's back image closes this screen, which returns to whatever activity opened
		// it.
		titlebar.setLeftImgListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MemberAreaActivity.this.finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		// Each row opens its own screen. Any other id is ignored.
		switch (v.getId()) {
		case R.id.personal_center_patient_vip_buy:
			intent = new Intent(this, MemberBuyActivity.class);
			startActivity(intent);
			break;
		case R.id.personal_center_patient_vip_activation:
			intent = new Intent(this, MemberActivationActivity.class);
			startActivity(intent);
			break;
		case R.id.personal_center_myFreeConsult_rl:
			intent = new Intent(this, MemberAssociationActivity.class);
			startActivity(intent);
			break;
		case R.id.personal_center_patient_rl:
			intent = new Intent(this, MemberUseRuleActivity.class);
			startActivity(intent);
			break;
		case R.id.personal_center_member_rl:
			intent = new Intent(this, MemberUpgradeRuleActivity.class);
			startActivity(intent);
			break;
		case R.id.membership_service_content:
			intent = new Intent(this, MemberServiceContentActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

}
