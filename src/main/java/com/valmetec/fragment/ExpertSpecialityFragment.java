/*
 * Shows an expert's specialty area and introduction as HTML-rendered text in two text views. In
 * onAttach it registers a callback with ExpertHomeFloatViewActivity, which stores the pushed
 * Expert's strings in the public fields and writes them into the views. onCreateView re-applies
 * whatever strings are already stored, so text that arrived before the layout was inflated still
 * appears.
 */
package com.valmetec.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valmetec.R;
import com.valmetec.activity.ExpertHomeFloatViewActivity;
import com.valmetec.base.BaseFragment;
import com.valmetec.model.Expert;
import com.valmetec.util.ViewUtils;

public class ExpertSpecialityFragment extends BaseFragment {

	private TextView territoryContent;
	private TextView introduceContent;

	public String territory;
	public String introduce;
	private Handler handler = new Handler();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Registration happens in onAttach, before onCreateView, so the callback can fire before
		// the text views exist.
		pergerss();
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = ViewUtils.inflaterView(getActivity(), null, R.layout.fragment_expert_speciality);
		findViewById(view);
		// Either field may already hold text from the callback; null means nothing has been
		// delivered yet, and the view keeps its layout default.
		if (territory!=null) {
			territoryContent.setText(Html.fromHtml(territory));
		}
		if (introduce!=null) {
			introduceContent.setText(Html.fromHtml(introduce));
		}
		return view;
	}
	

	@Override
	protected void findViewById(View view) {
		territoryContent = (TextView)view.findViewById(R.id.territory_content);
		introduceContent = (TextView)view.findViewById(R.id.introduce_content);
		
	}

	@Override
	protected void loadViewLayout() {
		
	}

	@Override
	protected void setListener() {
		
	}

	@Override
	protected void pergerss() {
		//接受从主页里面传过来的
		ExpertHomeFloatViewActivity.setSpecialitlyFragmentListener(new ExpertHomeFloatViewActivity.SpecialitlyFragmentListener() {
			
			@Override
			public void setOnSpecialitly(Expert doctor) {
				territory = doctor.getTerritory();
				introduce = doctor.getIntroduce();
				// A null string becomes "" so text from a previous expert is cleared instead of
				// left on screen.
				territoryContent.setText(territory == null ? "" : Html.fromHtml(territory));
				introduceContent.setText(introduce == null ? "" : Html.fromHtml(introduce));
				
			}
		});
		
	}

}
