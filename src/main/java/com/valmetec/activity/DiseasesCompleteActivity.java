/*
 * Shows the full description of one disease and the experts linked to it. The screen title and the
 * id to look up come from the "title" and "id" intent extras. setListener binds the title and then
 * requests the disease detail by that id. The response fills four text sections rendered from HTML
 * and a horizontal list of experts parsed with Gson. A progress dialog covers the request and is
 * removed on finish; a failed request shows a connection toast.
 */
package com.valmetec.activity;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valmetec.R;
import com.valmetec.adapter.DiseasesCompleteAdapter;
import com.valmetec.base.BaseActivity;
import com.valmetec.listsuite.HorizontalListView;
import com.valmetec.model.Expert;
import com.valmetec.util.AppManager;
import com.valmetec.view.TitleBarView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DiseasesCompleteActivity extends BaseActivity {

	private TitleBarView titleBar;
	private TextView disease_pedia_introduce;
	private TextView disease_pedia_aetiological;
	private TextView disease_pedia_prevent;
	private TextView disease_pedia_treat;
	private TextView disearse_complete_title;
	private HorizontalListView recommend_expert_listview;
	private List<Expert> doctorList;
	private String did;
	@Override
	protected void findViewById() {
		titleBar=(TitleBarView) findViewById(R.id.disearse_complete_titlebar);
		recommend_expert_listview=(HorizontalListView) findViewById(R.id.recommend_expert_listview);
		disease_pedia_introduce=(TextView) findViewById(R.id.disease_pedia_introduce);
		disease_pedia_aetiological=(TextView) findViewById(R.id.disease_pedia_aetiological);
		disease_pedia_prevent=(TextView) findViewById(R.id.disease_pedia_prevent);
		disease_pedia_treat=(TextView) findViewById(R.id.disease_pedia_treat);
		disearse_complete_title=(TextView) findViewById(R.id.disearse_complete_title);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_diseases_complete);
	}

	@Override
	protected void setListener() {
		// The title extra is used twice: as the title bar text and, with a suffix appended, as the
		// heading of the introduction section.
		titleBar.setTitle(getIntent().getStringExtra("title"));
		disearse_complete_title.setText(getIntent().getStringExtra("title")+"介绍");
		titleBar.setLeftImgListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppManager.getAppManager().finishActivity();
			}
		});
		// The request is started from setListener, so the detail is loaded as soon as listeners
		// are set up.
		did=getIntent().getStringExtra("id");
		acquireInformationFromService(did);
	}
	
	private void acquireInformationFromService(String did){
		AbRequestParams params=new AbRequestParams();
		params.put("did", did);
		mAbhttpUtil.get("http://api.example/mobile5/disease/detail?", params, new AbStringHttpResponseListener(){

			@Override
			public void onStart() {
				super.onStart();
				showProgressDialog();
			}
			
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				if(content==null||content.length()==0){
					return;
				}
				try {
					JSONObject object=new JSONObject(content);
					// org.json's getJSONObject throws when the key is missing, so a response
					// without "disease" falls into the outer catch and skips the expert list as
					// well.
					if(object.getJSONObject("disease")!=null){
						object.getJSONObject("disease").getString("introduce");
						disease_pedia_introduce.setText(Html.fromHtml(object.getJSONObject("disease").getString("introduce")));
						disease_pedia_aetiological.setText(Html.fromHtml(object.getJSONObject("disease").getString("aetiological")));
						disease_pedia_prevent.setText(Html.fromHtml(object.getJSONObject("disease").getString("prevent")));
						disease_pedia_treat.setText(Html.fromHtml(object.getJSONObject("disease").getString("treat")));
					}
					if(object.getJSONObject("disease_doctor")!=null){
						JSONObject docJsonObject=object.getJSONObject("disease_doctor");
						// The inner try lets a bad or missing expert array fail on its own without
						// undoing the text sections already set.
						try {
							if(docJsonObject.getJSONArray("message")!=null){
								Gson gson=new Gson();
								doctorList=new ArrayList<Expert>();
								Type listType=new TypeToken<ArrayList<Expert>>(){}.getType();
								String dataDocStr=docJsonObject.getJSONArray("message").toString();
								doctorList=gson.fromJson(dataDocStr, listType);
								// A new adapter is built for each response, wrapping the list Gson
								// just produced.
								DiseasesCompleteAdapter adapter=new DiseasesCompleteAdapter(DiseasesCompleteActivity.this, doctorList);
								recommend_expert_listview.setAdapter(adapter);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			
			
			@Override
			public void onFinish() {
				super.onFinish();
				removeProgressDialog();
			}
			
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				super.onFailure(statusCode, content, error);
				showToast("连接服务器失败，请稍后重试");
			}
		});
	}
}
