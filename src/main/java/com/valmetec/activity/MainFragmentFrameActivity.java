/*
 * Hosts three bottom-navigation tabs (home, personal, more) as fragments in R.id.content, switched
 * by a RadioGroup. Checking a radio button calls onCheckedChanged, which calls initTabs again,
 * switches to the matching tab and recolours the three buttons; the personal tab instead opens
 * LoginActivity when Constant.userInfo is null. onCreate and onNewIntent read the "tab" extra,
 * default 0, and select it by checking the radio button at that child index, so the layout's
 * button order must match the tab order in initTabs. showMainActivity is the static entry point
 * that sets that extra.
 */
package com.valmetec.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.valmetec.R;
import com.valmetec.data.Constant;
import com.valmetec.fragment.HomeFragmentDocDis;
import com.valmetec.fragment.MoreFragment;
import com.valmetec.fragment.PersonCenterFragment;

import java.lang.reflect.Method;

public class MainFragmentFrameActivity extends BaseTabHostActivity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener{
    private RadioButton home, personal, more;
    private RadioGroup mRadoiGroup;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_fragmenttabhost_frame);
        mRadoiGroup = (RadioGroup) findViewById(R.id.nav_tab_bar);
        home = (RadioButton) findViewById(R.id.nav_home);
        personal = (RadioButton) findViewById(R.id.nav_personal);
        more = (RadioButton) findViewById(R.id.nav_more);
        // Registered before changeCurrentTab below so that the initial check reaches
        // onCheckedChanged and recolours the buttons.
        mRadoiGroup.setOnCheckedChangeListener(this);
        int tab = this.getIntent().getIntExtra("tab", 0);
        initTabs();
        // The tab is switched directly and then through the radio check, which repeats the switch
        // and applies the colours when the button was not already checked.
        changeTab(tab);
        changeCurrentTab(tab);
        
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // If the requested tab's button is already checked, setChecked causes no change event and
        // nothing switches.
        int tab = intent.getIntExtra("tab", 0);
        changeCurrentTab(tab);
    }
    
    /**
     * The index must name an existing child that is a RadioButton; getChildAt returns null for any
     * other index.
     */
    public void changeCurrentTab(int index) {
    	((RadioButton) mRadoiGroup.getChildAt(index)).setChecked(true);
    }
    
    private void initTabs() {
        // Tags "0", "1" and "2" line up with the indexes passed to changeTab.
        addTab(R.id.content, new HomeFragmentDocDis(), "0");
        addTab(R.id.content, new PersonCenterFragment(), "1");
        addTab(R.id.content, new MoreFragment(), "2");
    }
    
    private void initTabIndicator() {
    }
    
    @Override
    public void onClick(View v) {
        resetOtherTabs();
        v.getId();
    }
    
    /**
     * 首页选中
     */
	private void homeSelected(){
    	// The selected button gets its highlight drawable and color_00a48f text, while the others
    	// get their plain drawables and color_6b6b6b; the two methods below follow the same
    	// pattern.
    	home.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.nav_button1, 0, 0);
    	personal.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.nav_button12, 0, 0);
    	more.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.nav_button13, 0, 0);
		home.setTextColor(getResources().getColor(R.color.color_00a48f));
		personal.setTextColor(getResources().getColor(R.color.color_6b6b6b));
		more.setTextColor(getResources().getColor(R.color.color_6b6b6b));
    }
    /**
     * 个人中心选中
     */
    private void personalSelected(){
    	home.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.nav_button11, 0, 0);
    	personal.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.nav_button2, 0, 0);
    	more.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.nav_button13, 0, 0);
		home.setTextColor(getResources().getColor(R.color.color_6b6b6b));
		personal.setTextColor(getResources().getColor(R.color.color_00a48f));
		more.setTextColor(getResources().getColor(R.color.color_6b6b6b));
    }
    /**
     * 更多选中
     */
    private void moreSelected(){
    	home.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.nav_button11, 0, 0);
    	personal.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.nav_button12, 0, 0);
    	more.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.nav_button3, 0, 0);
		home.setTextColor(getResources().getColor(R.color.color_6b6b6b));
		personal.setTextColor(getResources().getColor(R.color.color_6b6b6b));
		more.setTextColor(getResources().getColor(R.color.color_00a48f));
    }
    
    private void resetOtherTabs() {
    }
    
    @SuppressLint("NewApi") @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // Acts only on the action-bar menu whose class is simply named MenuBuilder; any reflection
        // failure is ignored and the menu opens without icons.
        if (featureId == Window.FEATURE_ACTION_BAR && menu != null) {
            if (menu.getClass().getSimpleName().equals("MenuBuilder")) {
                try {
                    // 通过反射让溢出菜单显示图标
                    Method m = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", Boolean.TYPE);
                    m.setAccessible(true);
                    m.invoke(menu, true);
                } catch (Exception e) {
                }
            }
        }
        return super.onMenuOpened(featureId, menu);
    }
    
    /**
     * Static launcher: FLAG_ACTIVITY_CLEAR_TOP closes activities above an existing instance in the
     * task before delivering the tab index.
     */
    public static void showMainActivity(Context con, int index) {
		Intent intent = new Intent(con, MainFragmentFrameActivity.class);
		intent.putExtra("tab", index);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		con.startActivity(intent);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Runs on every check change, including the -1 event that clearCheck fires.
        initTabs();
        switch (checkedId) {
        	case R.id.nav_home:
        		changeTab(0);
        		homeSelected();
        		break;
        	case R.id.nav_personal:
        		// For a guest, clearCheck fires this listener again with -1, which matches no
        		// case, so no tab button stays checked while the login screen opens.
        		if(Constant.userInfo == null){
        			Intent intent = new Intent(this,LoginActivity.class);
        			group.clearCheck();
        			startActivity(intent);
        		}else{
            		changeTab(1);
            		personalSelected();
        		}
        		break;
        	case R.id.nav_more:
        		changeTab(2);
        		moreSelected();
        		break;
        }
	}
}
