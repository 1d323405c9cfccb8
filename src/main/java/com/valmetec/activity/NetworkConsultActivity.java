/*
 * Shows a doctor's summary (name, hospital, department, avatar) for a network consultation and
 * links its rows to follow-up screens. loadViewLayout supplies the layout, findViewById binds the
 * widgets into fields, and setListener wires the title bar and row clicks. onCreate then fills the
 * doctor header from the "name", "hospital", "depart" and "icon" Intent extras. The header views
 * must already be bound when onCreate writes to them.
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

@TargetApi(5)
@SuppressLint("NewApi")
public class NetworkConsultActivity extends BaseActivity
{
  
  private TitleBarView titleBar;
  private RelativeLayout  relative_consult_user;
  private RelativeLayout  relative_diagnosis_records;
  private RelativeLayout  relative_sympton_signs;
  private RelativeLayout  relative_problem;
  private RelativeLayout  relative_doctor_help;
  private ListView        networkListView;
  private List<DortorData> mNetworkList;
  private ImageView user_img;
  private TextView doctor_name;
  private TextView doctor_hospital;
  private TextView doctor_department;
  private RoundImageView network_doctor_icon;
  
  
  /**
   * Caches each widget from network_consult_information; it needs loadViewLayout to have set that
   * layout first, or every lookup returns null.
   */
  protected void findViewById()
  {
    titleBar = (TitleBarView) findViewById(R.id.network_consult_titlebar);
    relative_consult_user = (RelativeLayout) findViewById(R.id.relative_consult_user);
    relative_diagnosis_records = (RelativeLayout) findViewById(R.id.relative_diagnosis_records);
    relative_sympton_signs = (RelativeLayout) findViewById(R.id.relative_sympton_signs);
    relative_problem = (RelativeLayout) findViewById(R.id.relative_problem);
    relative_doctor_help = (RelativeLayout) findViewById(R.id.relative_doctor_help);
    // Hidden in setListener, so this screen never shows the user picture.
    user_img = (ImageView)findViewById(R.id.user_img);
    doctor_name = (TextView)findViewById(R.id.doctor_name);
    doctor_hospital = (TextView)findViewById(R.id.doctor_hospital);
    doctor_department = (TextView)findViewById(R.id.doctor_department);
    // Filled in onCreate from the "icon" extra through a 50x50 downloader.
    network_doctor_icon = (RoundImageView)findViewById(R.id.network_doctor_icon);
  }
  
  
  protected void loadViewLayout()
  {
    setContentView(R.layout.network_consult_information);
  }
  
  @SuppressLint("NewApi")
  @TargetApi(5)
@Override
  protected void setListener()
  {
    titleBar.setTitle(getString(R.string.consult_network));
    titleBar.setLeftImg(R.drawable.button_back);
    // The back arrow removes this screen through AppManager rather than a bare finish().
    titleBar.setLeftImgListener(new View.OnClickListener()
    {
      
      @Override
      public void onClick(View v)
      {
        AppManager.getAppManager().finishActivity(NetworkConsultActivity.this);
      }
    });
    
    // Opens the patient chooser; addPatientType "0" is passed for PhoneChoiceUserActivity to read.
    relative_consult_user.setOnClickListener(new View.OnClickListener()
    {
      
      @Override
      public void onClick(View v)
      {
        Intent intent = new Intent(NetworkConsultActivity.this,
            PhoneChoiceUserActivity.class);
        intent.putExtra("addPatientType", "0");
        startActivity(intent);
      }
    });
    
    // The symptom, problem and doctor-help rows all open the same DetailActivity with no extras,
    // so that screen cannot tell which row was tapped.
    relative_sympton_signs.setOnClickListener(new View.OnClickListener()
    {
      
      @Override
      public void onClick(View v)
      {
        Intent intent = new Intent(NetworkConsultActivity.this,
            DetailActivity.class);
        startActivity(intent);
      }
    });
    
    relative_problem.setOnClickListener(new View.OnClickListener()
    {
      
      @Override
      public void onClick(View v)
      {
        Intent intent = new Intent(NetworkConsultActivity.this,
            DetailActivity.class);
        startActivity(intent);
      }
    });
    
    relative_doctor_help.setOnClickListener(new View.OnClickListener()
    {
      
      @Override
      public void onClick(View v)
      {
        Intent intent = new Intent(NetworkConsultActivity.this,
            DetailActivity.class);
        startActivity(intent);
      }
    });
    user_img.setVisibility(View.GONE);
    
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    mNetworkList = new ArrayList<DortorData>();
    // Read but not used further in this method.
    String uid = getIntent().getStringExtra("uid");
    
    // A missing extra gives null, which setText shows as empty text.
    doctor_name.setText(getIntent().getStringExtra("name"));
    doctor_hospital.setText(getIntent().getStringExtra("hospital"));
    doctor_department.setText(getIntent().getStringExtra("depart"));
    // Sized to 50x50 so the round avatar is decoded at a small size.
    AbImageDownloader mAbImageDownloader = new AbImageDownloader(
        NetworkConsultActivity.this);
    mAbImageDownloader.setHeight(50);
    mAbImageDownloader.setWidth(50);
    String url = getIntent().getStringExtra("icon");
    network_doctor_icon.setImageUrl(url, mAbImageDownloader);
  }
  
}
