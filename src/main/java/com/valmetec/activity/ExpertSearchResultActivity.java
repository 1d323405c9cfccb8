/*
 * Hosts a two-page expert search result screen. A ViewPager holds a doctor fragment at page 0 and
 * a disease fragment at page 1, and two radio buttons switch between them. onClick and
 * onPageSelected apply the same button styling, so a tap and a swipe leave the same selected look.
 * Text in the search box is saved as a search record when submitted by the keyboard action or the
 * search button; an empty box shows an error toast instead. All setup runs in onCreate.
 */
package com.valmetec.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.valmetec.R;
import com.valmetec.adapter.ExpertSearchAdapter;
import com.valmetec.base.BaseActivity;
import com.valmetec.fragment.FragmentDisExpert;
import com.valmetec.fragment.FragmentDocExpert;
import com.valmetec.listsuite.suite.ExpertListSuite;
import com.valmetec.util.SystemSetHelper;
import com.valmetec.view.LoadingDataView;

import java.util.ArrayList;
import java.util.List;

public class ExpertSearchResultActivity extends BaseActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener,  AdapterView.OnItemClickListener {

	private LoadingDataView mLoadingView;
	private List<Fragment> ExpertSearchList;
	private FragmentManager manager;
	private AbHttpUtil mAbHttpUtil;
	private com.valmetec.view.ClearEditText fragment_content_edite_search;
	private Button fragment_cancle_iconsearch;

	private ViewPager search_confirm_content_vp;
	private ListView search_confirm_list_view;
	private RadioButton search_content_doc_btn;
	private RadioButton search_content_dis_btn;
	private ExpertListSuite mListSuite;
	/**
	 * The default search type, used when the launching Intent has no "type" extra.
	 */
	public static final int SEARCH_TYPE_BY_KEY = 0;


	private int mSearchType = SEARCH_TYPE_BY_KEY;
	private int prePosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_result_content);
		search_content_doc_btn = (RadioButton) findViewById(R.id.search_content_doc_btn);
		search_content_dis_btn = (RadioButton) findViewById(R.id.search_content_dis_btn);

		fragment_content_edite_search = (com.valmetec.view.ClearEditText) findViewById(R.id.fragment_content_edite_search);
		fragment_cancle_iconsearch = (Button) findViewById(R.id.fragment_cancle_iconsearch);
		search_confirm_content_vp = (ViewPager) findViewById(R.id.search_confirm_content_vp);
		search_confirm_list_view = (ListView) findViewById(R.id.search_confirm_list_view);
		// Falls back to SEARCH_TYPE_BY_KEY (0) when the Intent has no "type" extra.
		mSearchType = getIntent().getIntExtra("type", SEARCH_TYPE_BY_KEY);
		// Order matters: index 0 is the doctor page and index 1 the disease page. This matches the
		// setCurrentItem calls in onClick and the cases in onPageSelected.
		ExpertSearchList = new ArrayList<Fragment>();
		ExpertSearchList.add(new FragmentDocExpert());
		ExpertSearchList.add(new FragmentDisExpert());
		ExpertSearchAdapter adapter = new ExpertSearchAdapter(
				getSupportFragmentManager(), ExpertSearchList);
		search_confirm_content_vp.setAdapter(adapter);
		initFragment();
		initListener();
		// mListSuite wraps the result ListView.
		mListSuite = new ExpertListSuite(search_confirm_list_view);
		mLoadingView = (LoadingDataView) findViewById(R.id.loading_view);

		fragment_content_edite_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Runs for every editor action and returns true to consume it, whether or not the
				// text was saved.
				String searchText = fragment_content_edite_search.getText().toString();
				if (TextUtils.isEmpty(searchText)) {
					Toast.makeText(ExpertSearchResultActivity.this,ExpertSearchResultActivity. this.getString(R.string.error_search_key_null),Toast.LENGTH_LONG ).show();
				} else {
					SystemSetHelper.getInstances().saveSearchRecord(ExpertSearchResultActivity.this, searchText);
				}
				return true;
			}
		});
		
		
		fragment_content_edite_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				String searchText = fragment_content_edite_search.getText().toString();
				if (searchText.toString().length() > 0) {
					fragment_cancle_iconsearch.setEnabled(true);
				} else {
					Toast.makeText(ExpertSearchResultActivity.this,ExpertSearchResultActivity. this.getString(R.string.error_search_key_null),Toast.LENGTH_LONG ).show();
					fragment_cancle_iconsearch.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		
	}

	private void initFragment() {

		// Commits a show/hide transaction on two newly created fragment instances, which are
		// separate from the ones held in ExpertSearchList.
		manager = getSupportFragmentManager();

		manager.beginTransaction()
				.show(new FragmentDocExpert()).hide(new FragmentDisExpert())
				.commit();
	}

	private void initListener() {
		fragment_cancle_iconsearch.setOnClickListener(this);
		search_content_doc_btn.setOnClickListener(this);
		search_content_dis_btn.setOnClickListener(this);
		search_confirm_content_vp.setOnPageChangeListener(this);
	}


	/**
	 * Layout and views are bound directly in onCreate, so this hook and the next two are empty.
	 */
	@Override
	protected void findViewById() {

	}

	@Override
	protected void loadViewLayout() {

	}

	@Override
	protected void setListener() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fragment_cancle_iconsearch:
			// Follows the same rule as the keyboard action: empty text shows a toast, and
			// otherwise the key is stored through SystemSetHelper.
			String searchKey = fragment_content_edite_search.getText().toString();
			if (TextUtils.isEmpty(searchKey)) {
				Toast.makeText(ExpertSearchResultActivity.this, this.getString(R.string.error_search_key_null),Toast.LENGTH_LONG).show();
			} else {
				SystemSetHelper.getInstances().saveSearchRecord(this, searchKey);
			}
			break;
		// Moves to page 0. The doctor button gets the selected background with white text, and the
		// disease button gets the unselected background with 0xff00907f text.
		case R.id.search_content_doc_btn:
			search_confirm_content_vp.setCurrentItem(0);
			search_content_doc_btn
					.setBackgroundResource(R.drawable.corners_search_doc_button);
			search_content_doc_btn.setTextColor(Color.WHITE);
			search_content_dis_btn
					.setBackgroundResource(R.drawable.corners_search_dis_button);
			search_content_dis_btn.setTextColor(0xff00907f);
			break;
		// The mirror case for page 1, with the selected and unselected styles swapped between the
		// two buttons.
		case R.id.search_content_dis_btn:
			search_confirm_content_vp.setCurrentItem(1);
			search_content_doc_btn
					.setBackgroundResource(R.drawable.corners_search_doc_button2);
			search_content_doc_btn.setTextColor(0xff00907f);
			search_content_dis_btn
					.setBackgroundResource(R.drawable.corners_search_dis_button2);
			search_content_dis_btn.setTextColor(Color.WHITE);
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {

		// Repeats the styling from onClick so that a swipe shows the same state as a tap.
		// prePosition records the last selected page.
		switch (position) {
		case 0:
			search_content_doc_btn
					.setBackgroundResource(R.drawable.corners_search_doc_button);
			search_content_doc_btn.setTextColor(Color.WHITE);
			search_content_dis_btn
					.setBackgroundResource(R.drawable.corners_search_dis_button);
			search_content_dis_btn.setTextColor(0xff00907f);
			prePosition = position;
			break;
		case 1:
			search_content_doc_btn
					.setBackgroundResource(R.drawable.corners_search_doc_button2);
			search_content_doc_btn.setTextColor(0xff00907f);
			search_content_dis_btn
					.setBackgroundResource(R.drawable.corners_search_dis_button2);
			search_content_dis_btn.setTextColor(Color.WHITE);
			prePosition = position;

			break;
		}

	}

	/**
	 * Taps on list items are not handled here.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}

}
