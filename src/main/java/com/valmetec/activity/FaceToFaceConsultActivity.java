/*
 * Shows a consultation form for one doctor, whose name, hospital, department and icon come from
 * the launching Intent's extras, with five tappable rows that each open another screen. The
 * base-class hooks bind the views, set the layout and wire the listeners; onCreate then fills the
 * doctor header, so the text views and the icon view must already be bound when those lines run.
 * Each row click starts its target activity and then sets a left-slide transition; the title bar's
 * back image sets a right-slide transition and finishes the screen through AppManager.
 */
package com.valmetec.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.bitmap.AbImageDownloader;
import com.valmetec.R;
import com.valmetec.base.BaseActivity;
import com.valmetec.model.DortorData;
import com.valmetec.util.AppManager;
import com.valmetec.view.RoundImageView;
import com.valmetec.view.TitleBarView;

import java.util.ArrayList;
import java.util.List;

/**
 * 面对面咨询
*/
public class FaceToFaceConsultActivity extends BaseActivity {

	private List<DortorData> mFaceList;
	private ListView mFaceListView;
	private RelativeLayout relative_consult_user,relative_diagnosis_records,relative_sympton_signs,relative_problem,relative_doctor_help;
	private ImageView user_img;

	private TextView doctor_name,doctor_hospital,doctor_department;
	private RoundImageView face_doctor_icon;
	
	private TitleBarView face_consult_titlebar;
	
	@Override
	protected void findViewById() {
		face_consult_titlebar = (TitleBarView)findViewById(R.id.face_consult_titlebar);
		relative_consult_user = (RelativeLayout)findViewById(R.id.relative_consult_user);
		relative_diagnosis_records = (RelativeLayout)findViewById(R.id.relative_diagnosis_records);
		relative_sympton_signs = (RelativeLayout)findViewById(R.id.relative_sympton_signs);
		relative_problem = (RelativeLayout)findViewById(R.id.relative_problem);
		relative_doctor_help = (RelativeLayout)findViewById(R.id.relative_doctor_help);
		user_img = (ImageView)findViewById(R.id.user_img);
		
		doctor_name = (TextView)findViewById(R.id.doctor_name);
		doctor_hospital = (TextView)findViewById(R.id.doctor_hospital);
		doctor_department = (TextView)findViewById(R.id.doctor_department);
		face_doctor_icon = (RoundImageView)findViewById(R.id.face_doctor_icon);
		
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.face_consult_information);
	}

	@SuppressLint("NewApi")
	@Override
	protected void setListener() {
		
		face_consult_titlebar.setTitle(getString(R.string.consult_face));
		face_consult_titlebar.setLeftImg(R.drawable.button_back);
		// Back image handler: the exit animation is set first, then AppManager closes the
		// activity.
		face_consult_titlebar.setLeftImgListener(new View.OnClickListener() {
			@SuppressLint("NewApi") 
			@Override
			public void onClick(View v) {
				FaceToFaceConsultActivity.this.overridePendingTransition(R.anim.right_in, R.anim.right_out);
				AppManager.getAppManager().finishActivity();
			}
		});
		
		relative_consult_user.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(FaceToFaceConsultActivity.this,PhoneChoiceUserActivity.class);
				// The extra is the string "0", not an int, so the receiving screen has to read it
				// with getStringExtra.
				intent.putExtra("addPatientType", "0");
				startActivity(intent);
				// Set after startActivity so the slide animation applies to the launch just made;
				// each row handler below follows the same order.
				overridePendingTransition(R.anim.left_in, R.anim.left_out);
			}
		});
		
		relative_diagnosis_records.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi") @Override
			public void onClick(View v) {
				Intent intent=new Intent(FaceToFaceConsultActivity.this,PhoneChoiceRecordActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.left_in, R.anim.left_out);
			}
		});
		
		// This row, the problem row and the doctor-help row all open DetailActivity with no
		// extras, so that screen cannot tell which one was tapped.
		relative_sympton_signs.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(FaceToFaceConsultActivity.this,DetailActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.left_in, R.anim.left_out);
			}
		});
		
		relative_problem.setOnClickListener(new View.OnClickListener() {
			@TargetApi(5)
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(FaceToFaceConsultActivity.this,DetailActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.left_in, R.anim.left_out);
			}
		});
		
		relative_doctor_help.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(FaceToFaceConsultActivity.this,DetailActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.left_in, R.anim.left_out);
			}
		});
		
		// Hidden once the listeners are wired, and nothing else in this class shows it again.
		user_img.setVisibility(View.GONE);
		
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFaceList=new ArrayList<DortorData>();
		getIntent().getStringExtra("uid");
		// A missing extra yields null, which TextView.setText shows as empty text.
		doctor_name.setText(getIntent().getStringExtra("name"));
		doctor_hospital.setText(getIntent().getStringExtra("hospital"));
		doctor_department.setText(getIntent().getStringExtra("depart"));
		// A new downloader is made for each creation and limited to 50 by 50 before it is handed
		// to the round icon view together with the icon URL extra.
		AbImageDownloader mAbImageDownloader = new AbImageDownloader(this);
		mAbImageDownloader.setHeight(50);
        mAbImageDownloader.setWidth(50);
		String url=getIntent().getStringExtra("icon");
		face_doctor_icon.setImageUrl(url, mAbImageDownloader);
	}
}
