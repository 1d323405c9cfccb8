/*
 * Hosts the app's four main pages in a ViewPager backed by a fixed fragment list, and keeps a row
 * of four tab indicators in step with it. Swiping cross-fades indicator alpha in onPageScrolled
 * and swaps icons in onPageSelected, while tapping a tab goes through onClick. On each fragment
 * resume it sends the installed versionName to the update endpoint. A reply of type "2" shows an
 * uncancellable prompt and type "1" a cancellable one; either way the download is installed only
 * if its signatures match this app's. The isChecked flag is shared by the update flow and
 * onKeyDown, and the personal and more tabs require Constant.userInfo, which onCreate loads, or
 * they open LoginActivity instead.
 */
package com.valmetec.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;

import com.ab.activity.AbActivity;
import com.ab.http.AbFileHttpResponseListener;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.valmetec.R;
import com.valmetec.data.Constant;
import com.valmetec.fragment.FamousDoctorFragment;
import com.valmetec.fragment.HomeFragment;
import com.valmetec.fragment.MoreFragment;
import com.valmetec.fragment.PersonCenterFragment;
import com.valmetec.model.infodata.UserInfo;
import com.valmetec.view.ChangeColorIconWithTextView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class MainFragmentActivity extends AbActivity implements ViewPager.OnPageChangeListener,View.OnClickListener{
	
	private  final int FORMAL = 86069805;
	/**
	 * Static handle to the most recently created instance, assigned in onCreate; each new instance
	 * overwrites it and the shown code never clears it.
	 */
	public static MainFragmentActivity main_activity;
	
	public ViewPager mViewPager;
	ChangeColorIconWithTextView home;
	ChangeColorIconWithTextView doctor;
	ChangeColorIconWithTextView personal;
	ChangeColorIconWithTextView more;
	/**
	 * item集合
	 */
	private List<Fragment> mTabs = new ArrayList<Fragment>();
	/**
	 * Built once in initDatas and serves fragments straight from mTabs, so index i of mTabs is
	 * page i of the pager.
	 */
	private FragmentPagerAdapter mAdapter;
	
	/**
	 * 切换指示器集合
	 */
	public List<ChangeColorIconWithTextView> mTabIndicator = new ArrayList<ChangeColorIconWithTextView>();
	AbHttpUtil mAbHttpUtil = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_fragmenttabhost);
		if (mAbHttpUtil == null) {  
		     //获取AbHttpUtil实例  
		    mAbHttpUtil = AbHttpUtil.getInstance(this);  
		}
		main_activity = MainFragmentActivity.this;
		setOverflowShowingAlways();
		mViewPager = (ViewPager) findViewById(R.id.main_fragmenttabhost_viewpager);
		// Starting page, default 0, supplied by showMainActivity; it is applied only after the
		// adapter is set, since the pager has no pages before that.
		int index = getIntent().getIntExtra("index", 0);
		// Loaded before the tabs are built so the login checks in ChangePersonalFragment and
		// ChangeMoreFragment see the stored user.
		Constant.userInfo = UserInfo.getStorUserInfo(this);
		// Must run before setAdapter because it creates mAdapter, which is null until then.
		initDatas();
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(this);
		
		mViewPager.setCurrentItem(index, false);
	}
	
	protected void findViewById() {};



	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
		
		// Runs on every fragment resume, so the update request is sent again each time the
		// activity comes back to the foreground, not only once.
		checkUpdate();
	}
	
	/**
	 * True while an update prompt or download is pending, which makes onKeyDown consume keys; set
	 * only when the server reports an update, and cleared on cancel, on the cancel button and in
	 * the download's onFinish.
	 */
	boolean isChecked = false;
	private void checkUpdate(){
		PackageInfo info = null;  
		try {
			//获取包管理器
			info = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}  
		String version = info.versionName;
		String url = "http://api.example/update_app?version=" + version + "&type=1";
		mAbHttpUtil.get(url, new AbStringHttpResponseListener() {   
	            
	        @Override  
	        public void onSuccess(int statusCode, String content) {
	            super.onSuccess(statusCode, content);  
	            if(null != content && content.length() != 0){  
	                	try {  
	                    	JSONObject object = new JSONObject(content);  
	                		String isUpdate = object.getString("status");  
	                		// Only status "1" goes on to the type check; an empty or any other
	                		// status is reported as a failed request.
	                		if("".equals(isUpdate) || !"1".equals(isUpdate)){
	                			showToast("请求失败");
	                		}else{
	                			// The reply is expected to carry type and url; type "2" gets the
	                			// mandatory prompt, "1" the optional one, and any other type
	                			// leaves isChecked false and shows nothing.
	                			if("2".equals(object.getString("type"))){
	                				final String updateUrlString = object.getString("url");
	                				isChecked = true;
	                				showDialogNO(updateUrlString);
	                			}else if("1".equals(object.getString("type")) ){
	                				final String updateUrlString = object.getString("url");
	                				isChecked = true;
	                				showDialog(updateUrlString);
	                			}
	                		}  
	                	}catch (Exception e) {  
	                    	e.printStackTrace();  
	                	}  
	            }  
	        }  
	            
	    });  
	
	}
	/**
	 * Not cancellable and has a single button that starts the download, so the user cannot dismiss
	 * it and isChecked stays true until the download finishes.
	 */
	protected void showDialogNO(final String updateUrlString){
		//弹出对话框，提示版本更新
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("检查到新版本，您必须进行升级才能继续使用...");
		builder.setCancelable(false);
		builder.setNegativeButton("确认",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				fileDownloader(updateUrlString);
				//创建进度条
				showProgressDialog("开始下载更新,请稍后....");
			}
		});
		AlertDialog ad=builder.create();
		ad.show();
	}
	/**
	 * Cancellable prompt: dismissing it or pressing cancel clears isChecked so keys work again,
	 * while confirm starts the download with the flag still set.
	 */
	protected void showDialog(final String updateUrlString){
		//弹出对话框，提示版本更新
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("检查到新版本，是否更新？");
		builder.setCancelable(true);
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				isChecked = false;
			}
		});
		builder.setPositiveButton("确认",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				fileDownloader(updateUrlString);
				//创建进度条
				showProgressDialog("开始下载更新,请稍后....");
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				isChecked = false;
			}
		});
		AlertDialog ad=builder.create();
		ad.show();
	}
	
	/**
	 * Returning false without calling super drops every key, back included, while isChecked is
	 * true.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(isChecked){
			return false;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * Downloads the package to a file and hands it to installApk only if isSignedLikeThisApp
	 * accepts it; onFinish removes the progress dialog and clears isChecked.
	 */
	private void fileDownloader(String url){
		mAbHttpUtil.get(url, new AbFileHttpResponseListener(url) {

			@Override
			public void onStart() {
				
			}

			@Override
			public void onSuccess(int statusCode, File file) {
				removeProgressDialog();
				if (!isSignedLikeThisApp(file)) {
					showToast("更新文件校验失败");
					return;
				}
				showToast("下载完成,马上进行安装");
				installApk(file);
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				showToast(error.getMessage());
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {}

			@Override
			public void onFinish() {
				removeProgressDialog();
				isChecked = false;
			}

		});
	}
	/**
	 * Accepts the file only if it parses as a package, names this app's package and has a
	 * signature array equal element by element (same count and order) to the installed app's. A
	 * null file, unparseable archive, empty signatures or different package name each yield false.
	 */
	private boolean isSignedLikeThisApp(File file) {
		if (file == null) {
			return false;
		}
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return own.signatures != null && Arrays.equals(own.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	/**
	 * Hands the file to the system package installer through a file Uri with the package archive
	 * MIME type.
	 */
	private void installApk(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * Insertion order fixes the page indices 0 home, 1 doctor, 2 personal, 3 more, which
	 * mTabIndicator and both switch statements rely on.
	 */
	void initDatas() {
		HomeFragment home = new HomeFragment();
		mTabs.add(home);
		mTabs.add(new FamousDoctorFragment());

		mTabs.add(new PersonCenterFragment());
		mTabs.add(new MoreFragment());
		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public Fragment getItem(int position) {
				return mTabs.get(position);
			}

			@Override
			public int getCount() {
				return mTabs.size();
			}

		};
		initTabIndicator();
	}

	/**
	 * Indicator order must match mTabs; home starts fully opaque because page 0 is the default
	 * page.
	 */
	private void initTabIndicator() {
		home = (ChangeColorIconWithTextView) findViewById(R.id.home);
		doctor = (ChangeColorIconWithTextView) findViewById(R.id.doctor);
		personal = (ChangeColorIconWithTextView) findViewById(R.id.personal);
		more = (ChangeColorIconWithTextView) findViewById(R.id.more);
		mTabIndicator.add(home);
		mTabIndicator.add(doctor);
		mTabIndicator.add(personal);
		mTabIndicator.add(more);
		home.setOnClickListener(this);
		personal.setOnClickListener(this);
		more.setOnClickListener(this);
		doctor.setOnClickListener(this);
		home.setIconAlpha(1.0f);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		// The offset is 0 once a page settles, so fading runs only mid-swipe, when position + 1
		// exists. Example: swiping from page 1 toward 2 at offset 0.3 gives doctor alpha 0.7 and
		// personal 0.3.
		if (positionOffset > 0) {
			ChangeColorIconWithTextView left = mTabIndicator.get(position);
			ChangeColorIconWithTextView right = mTabIndicator.get(position + 1);
			left.setIconAlpha(1 - positionOffset);
			right.setIconAlpha(positionOffset);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Only swaps icons; alpha is left to onPageScrolled or onClick.
		switch ( position) {
		case 0:
			homeSelected();
			break;
		case 1:
			doctorSelected();
			break;
		case 2:
			personalSelected();
			break;
		case 3:	
			moreSelected();
			break;

		default:
			break;
		}
		
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onClick(View v) {
		// Every indicator drops to alpha 0 first so only the chosen one ends at 1; personal and
		// more go through the methods that check login.
		resetOtherTabs();
		switch (v.getId()) {
		case R.id.home:	
			mTabIndicator.get(0).setIconAlpha(1.0f);
			mViewPager.setCurrentItem(0, false);
			homeSelected();
			break;
		case R.id.doctor:
			mTabIndicator.get(1).setIconAlpha(1.0f);
			mViewPager.setCurrentItem(1, false);
			doctorSelected();
			break;
		case R.id.personal:
			ChangePersonalFragment();
			break;
		case R.id.more:
			ChangeMoreFragment();
			break;
		default:
			break;
		}
		
	}
	/**
	 * With no stored user it opens LoginActivity and returns null; otherwise it switches to page 3
	 * and returns that page's fragment.
	 */
	public Object ChangeMoreFragment() {
		
		if(Constant.userInfo == null){ 
			Intent intent= new Intent(this, LoginActivity.class);
			startActivity(intent);
			return null;
		} else{ 
			mTabIndicator.get(3).setIconAlpha(1.0f);
			mViewPager.setCurrentItem(3, false);
			moreSelected();
			return mTabs.get(3);
		}
		
		
	}
	/**
	 * Same as ChangeMoreFragment but for page 2: null plus LoginActivity without a user, otherwise
	 * the page-2 fragment.
	 */
	public Object ChangePersonalFragment() {
		
		if(Constant.userInfo == null){ 
			Intent intent= new Intent(this, LoginActivity.class);
			startActivity(intent);
			return null;
		} else{ 
			mTabIndicator.get(2).setIconAlpha(1.0f);
			mViewPager.setCurrentItem(2, false);
			personalSelected();
			return mTabs.get(2);
		}
		
		
	}
	/**
	 * Each of the four *Selected methods gives its own tab the pressed icon and the other three
	 * their normal icon.
	 */
	private void homeSelected(){
		home.setIcon(R.drawable.nav_button1);
		personal.setIcon(R.drawable.nav_button12);
		more.setIcon(R.drawable.nav_button13);
		doctor.setIcon(R.drawable.icon_medical_department);
	}
	private void doctorSelected(){
		home.setIcon(R.drawable.nav_button11);
		personal.setIcon(R.drawable.nav_button12);
		more.setIcon(R.drawable.nav_button13);
		doctor.setIcon(R.drawable.icon_medical_department_press);
	}
	void personalSelected(){
		personal.setIcon(R.drawable.nav_button2);
		home.setIcon(R.drawable.nav_button11);
		more.setIcon(R.drawable.nav_button13);
		doctor.setIcon(R.drawable.icon_medical_department);
	}
	private void moreSelected(){
		more.setIcon(R.drawable.nav_button3);
		home.setIcon(R.drawable.nav_button11);
		personal.setIcon(R.drawable.nav_button12);
		doctor.setIcon(R.drawable.icon_medical_department);
	}
	
	private void resetOtherTabs() {
		for (int i = 0; i < mTabIndicator.size(); i++) {
			mTabIndicator.get(i).setIconAlpha(0.0f);
		}
	}
	
	/**
	 * Uses reflection to make the framework MenuBuilder show icons in the action bar overflow
	 * menu; the class-name check skips other Menu types, and any failure is swallowed so the menu
	 * opens without icons.
	 */
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		if(featureId == Window.FEATURE_ACTION_BAR && menu != null){
			if(menu.getClass().getSimpleName().equals("MenuBuilder")){
				try{
					Method m = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", Boolean.TYPE);
					m.setAccessible(true);
					m.invoke(menu, true);
				}catch(Exception e){
				}
			}
		}
		return super.onMenuOpened(featureId, menu);
	}
	
	/**
	 * Sets ViewConfiguration's private sHasPermanentMenuKey to false so the action bar shows an
	 * overflow button even on devices with a hardware menu key; if the field is missing the
	 * exception is printed and nothing changes.
	 */
	private void setOverflowShowingAlways(){
		try{
			ViewConfiguration config = ViewConfiguration.get(this);
			Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			menuKeyField.setAccessible(true);
			menuKeyField.setBoolean(config, false);
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * CLEAR_TOP removes activities above an existing instance in the task, and the index extra
	 * selects the page onCreate opens.
	 */
	public static void showMainActivity(Context con,int index){
		Intent intent = new Intent(con, MainFragmentActivity.class);
		intent.putExtra("index", index);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		con.startActivity(intent);
	}
	
	@Override
	protected void onResume() {
		MobclickAgent.onPageStart("MainScreen"); // 统计页面
		MobclickAgent.onResume(this);  //统计时长
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd("MainScreen"); // 保证 onPageEnd 在onPause 之前调用
		MobclickAgent.onPause(this);  //统计时长
		super.onPause();
	}
}
