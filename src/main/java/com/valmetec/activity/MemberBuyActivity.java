/*
 * Lets the user pick one of five membership card tiers and accept the service agreement before
 * continuing to the purchase form. Two fields hold the state: vipType (the card_type code sent on)
 * and agree. Tapping a tier tile sets the code and highlights that tile. Tapping the agreement
 * icon flips agree and greys or restores the submit button. Submit forwards vipType to
 * MemberBuyMessageActivity only while agree is true.
 */
package com.valmetec.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmetec.R;
import com.valmetec.base.BaseActivity;
import com.valmetec.view.TitleBarView;

public class MemberBuyActivity extends BaseActivity implements View.OnClickListener {
	private TitleBarView titlebar;
	private Button bt_commit;
	private LinearLayout ll_vip1, ll_vip2, ll_vip3, ll_vip4, ll_vip5;
	private ImageView iv_btn;
	private TextView tv_member;
	/**
	 * Boxed Boolean that stays null until findViewById sets it to true; the comparisons below
	 * unbox it. Listeners are attached in that same method, so no click can arrive while it is
	 * still null.
	 */
	private Boolean agree;
	/**
	 * Defaults to the code of the first tile, so submitting without tapping a tile sends "-1".
	 */
	private String vipType = "-1";

	@Override
	protected void findViewById() {
		agree = true;
		ll_vip1 = (LinearLayout) this.findViewById(R.id.ll_vip1);
		ll_vip2 = (LinearLayout) this.findViewById(R.id.ll_vip2);
		ll_vip3 = (LinearLayout) this.findViewById(R.id.ll_vip3);
		ll_vip4 = (LinearLayout) this.findViewById(R.id.ll_vip4);
		ll_vip5 = (LinearLayout) this.findViewById(R.id.ll_vip5);
		bt_commit = (Button) this.findViewById(R.id.bt_commit);
		iv_btn = (ImageView) this.findViewById(R.id.iv_btn);
		tv_member = (TextView) this.findViewById(R.id.tv_member);

		titlebar = (TitleBarView) this.findViewById(R.id.titlebar);
		titlebar.setTitle("会员卡购买");
		titlebar.setLeftImg(R.drawable.button_back);

		ll_vip1.setOnClickListener(this);
		ll_vip2.setOnClickListener(this);
		ll_vip3.setOnClickListener(this);
		ll_vip4.setOnClickListener(this);
		ll_vip5.setOnClickListener(this);
		bt_commit.setOnClickListener(this);
		iv_btn.setOnClickListener(this);
		tv_member.setOnClickListener(this);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_member_buy);
	}

	@Override
	protected void setListener() {
		titlebar.setLeftImgListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MemberBuyActivity.this.finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.bt_commit:
			// With the agreement off, submit does nothing and shows no message.
			if (agree == true) {
				intent = new Intent(this, MemberBuyMessageActivity.class);
				// MemberBuyMessageActivity reads this extra under the same "card_type" key.
				intent.putExtra("card_type", vipType);
				startActivity(intent);
			}
			break;
		case R.id.ll_vip1:
			// Tiles 1 to 5 map to codes "-1", "0", "1", "2" and "3" in order. For example, tapping
			// ll_vip4 sends "2".
			vipType = "-1";
			// Every tile case resets all five backgrounds, so exactly one tile shows its "now"
			// image.
			ll_vip1.setBackground(getResources().getDrawable(R.drawable.img_vip_grade_1_now));
			ll_vip2.setBackground(getResources().getDrawable(R.drawable.img_vip_grade_2_normal));
			ll_vip3.setBackground(getResources().getDrawable(R.drawable.img_vip_grade_3_normal));
			ll_vip4.setBackground(getResources().getDrawable(R.drawable.img_vip_grade_4_normal));
			ll_vip5.setBackground(getResources().getDrawable(R.drawable.img_vip_grade_5_normal));
			break;
		case R.id.ll_vip2:
			vipType = "0";

			ll_vip1.setBackground(getResources().getDrawable(R.drawable.img_vip_grade_1_normal));
			ll_vip2.setBackground(getResources().getDrawable(R.drawable.img_vip_grade_2_now));
			ll_vip3.setBackground(getResources().getDrawable(R.drawable.img_vip_grade_3_normal));
			ll_vip4.setBackground(getResources().getDrawable(R.drawable.img_vip_grade_4_normal));
			ll_vip5.setBackground(getResources().getDrawable(R.drawable.img_vip_grade_5_normal));
			break;
		case R.id.ll_vip3:
			vipType = "1";
			ll_vip1.setBackground(getResources().getDrawable(R.drawable.img_vip_grade_1_normal));
			ll_vip2.setBackground(getResources().getDrawable(R.drawable.img_vip_grade_2_normal));
			ll_vip3.setBackground(getResources().getDrawable(R.drawable.img_vip_grade_3_now));
			ll_vip4.setBackground(getResources().getDrawable(R.drawable.img_vip_grade_4_normal));
			ll_vip5.setBackground(getResources().getDrawable(R.drawable.img_vip_grade_5_normal));
			break;
		case R.id.ll_vip4:
			vipType = "2";

			ll_vip1.setBackground(getResources().getDrawable(R.drawable.img_vip_grade_1_normal));
			ll_vip2.setBackground(getResources().getDrawable(R.drawable.img_vip_grade_2_normal));
			ll_vip3.setBackground(getResources().getDrawable(R.drawable.img_vip_grade_3_normal));
			ll_vip4.setBackground(getResources().getDrawable(R.drawable.img_vip_grade_4_now));
			ll_vip5.setBackground(getResources().getDrawable(R.drawable.img_vip_grade_5_normal));
			break;
		case R.id.ll_vip5:
			vipType = "3";

			ll_vip1.setBackground(getResources().getDrawable(R.drawable.img_vip_grade_1_normal));
			ll_vip2.setBackground(getResources().getDrawable(R.drawable.img_vip_grade_2_normal));
			ll_vip3.setBackground(getResources().getDrawable(R.drawable.img_vip_grade_3_normal));
			ll_vip4.setBackground(getResources().getDrawable(R.drawable.img_vip_grade_4_normal));
			ll_vip5.setBackground(getResources().getDrawable(R.drawable.img_vip_grade_5_now));
			break;
		case R.id.iv_btn:
			// The icons switch according to the state before the flip. Starting from true, the
			// first tap shows the cancel icon and the greyed submit button, and agree becomes
			// false.
			if (agree == true) {
				iv_btn.setBackground(getResources().getDrawable(R.drawable.vip_btn_cancel));
				bt_commit.setBackground(getResources().getDrawable(R.drawable.feedback_comit_no));
			} else {
				iv_btn.setBackground(getResources().getDrawable(R.drawable.vip_btn_sel));
				bt_commit.setBackground(getResources().getDrawable(R.drawable.feedback_comit));
			}
			agree = !agree;
			break;
		case R.id.tv_member:
			// The membership text opens the charter page.
			intent = new Intent(this, MemberAssociationActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

}
