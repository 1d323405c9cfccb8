/*
 * Fragment that shows four HTML text sections for a disease. onCreateView inflates the layout,
 * looks up the views and puts the loading view into its initial status. It then registers a
 * listener with DiseaListDetailActivity. When the activity delivers the data, the listener renders
 * each section and moves the loading view to its finished status.
 */
package com.valmetec.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valmetec.R;
import com.valmetec.activity.DiseaListDetailActivity;
import com.valmetec.base.BaseFragment;
import com.valmetec.util.ViewUtils;
import com.valmetec.view.LoadingDataView;

public class DiseaseDetailDiseaseFragment extends BaseFragment {
	private TextView introduceText;
	private TextView aetiologicalText;
	private TextView preventText;
	private TextView treatText;
	//加载数据
	private LoadingDataView mLoadingView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = ViewUtils.inflaterView(getActivity(), null,
				R.layout.fragment_disease_pedia);
		// Views must be found before pergerss registers the callback, because the callback writes
		// into them.
		findViewById(view);
		
		
		//初始化动画初始状态
		mLoadingView.setCommentMessage(getString(R.string.loading_data_label));
		mLoadingView.setStatus(0);
		
		//获得传递回来的数据
		pergerss();
		
		return view;
	}

	@Override
	protected void findViewById(View view) {
		//简介内容
		introduceText  = (TextView) view.findViewById(R.id.disease_pedia_introduce);
		//病因
		aetiologicalText = (TextView) view.findViewById(R.id.disease_pedia_aetiological);
		//预防内容
		preventText = (TextView) view.findViewById(R.id.disease_pedia_prevent);
		//治疗内容
		treatText = (TextView) view.findViewById(R.id.disease_pedia_treat);
		//加载动画
		mLoadingView = (LoadingDataView) view.findViewById(R.id.dis_pedia_loading_view);
	}

	@Override
	protected void loadViewLayout() {
		
	}

	@Override
	protected void setListener() {
		
	}

	@Override
	protected void pergerss() {
		//调用父activity的方法去传递数据到medical_pedia界面
		DiseaListDetailActivity.setDiseaPediaFragment(new DiseaListDetailActivity.DiseaPediaFragmentListener() {
			
			@Override
			public void setOnDiseaPediaFragment(String[] date) {
				// date must hold at least four entries, in this order: introduction, cause,
				// prevention and treatment. Each entry is parsed as HTML before display.
				introduceText.setText(Html.fromHtml(date[0]));
				aetiologicalText.setText(Html.fromHtml(date[1]));
				preventText.setText(Html.fromHtml(date[2]));
				treatText.setText(Html.fromHtml(date[3]));
				//告诉控件数据请求结束
				mLoadingView.setStatus(2);
			}
		});
		
		
	}

}
