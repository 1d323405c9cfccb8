/*
 * Runs a combined doctor and disease search screen: typing, the keyboard search action, or tapping
 * a hot word sends the box's text as keywords to a search endpoint. The JSON reply is parsed into
 * Expert and Disease lists, which are pushed to the two result fragments through static listeners
 * those fragments register. A ViewPager holds the two fragments, and the radio buttons and
 * underline images are kept in step with the visible page. A second request runs shortly after
 * start and fills up to eight hot-word slots.
 */
package com.valmetec.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valmetec.R;
import com.valmetec.adapter.ExpertSearchAdapter;
import com.valmetec.base.BaseActivity;
import com.valmetec.fragment.FragmentDisExpert;
import com.valmetec.fragment.FragmentDocExpert;
import com.valmetec.model.Disease;
import com.valmetec.model.Expert;
import com.valmetec.util.AppManager;
import com.valmetec.util.SystemSetHelper;
import com.valmetec.view.TitleBarView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnItemClickListener with an empty body; the click and page-change callbacks are the
 * ones the screen uses.
 */
public class SearchActivity extends BaseActivity implements
        View.OnClickListener, ViewPager.OnPageChangeListener,
        AdapterView.OnItemClickListener {
    /**
     * Not read anywhere in this class.
     */
    public static final int REQUESTCODE = 100;
    private EditText mSearchEdit;
    private LinearLayout search_content; //搜索内容主体
    private ViewPager fragment_home_content; //搜索切换界面
    private RadioButton fragment_home_doctor, fragment_home_disease; //医生、疾病
    private Button fragment_home_iconsearch; //搜索/取消按钮
    private TitleBarView serch_center_titlebar; //titlebar

    private ImageView doctor_img, disease_img; //医生、疾病标题栏下划线
    private LinearLayout linear_group;
    private View view;
    /**
     * Result totals from the last parsed reply; onFinish reads them to decide which tab to open.
     */
    private int totalDoc, totalDis;
    /**
     * Declared as wildcard lists so the Gson results for Expert and Disease can be stored and
     * handed to the listeners as List<?>.
     */
    private List<?> docList = new ArrayList<Expert>();
    private List<?> disList = new ArrayList<Disease>();
    private JSONObject jsonDoc;
    private JSONObject jsonDis;
    private TextView tv_Change;

    /**
     * Type codes passed with each result list so a fragment can tell which search produced it.
     */
    public static final int SEARCH_TYPE_DOC = 1;
    public static final int SEARCH_TYPE_DIS = 2;
    /**
     * SearchActiviy向DocExpertFragment传递值
     */
    public static SearchToDosFragmentListener searchToDosFragmentListener;

    /**
     * SearchActiviy向DisExpertFragment传递值
     */
    public static SearchToDisFragmentListener searchToDisFragmentListener;

    /**
     * Index 0 is the doctor fragment and index 1 the disease fragment; changeColor and colorChange
     * rely on that order.
     */
    private List<Fragment> mList; //Fragment的集合
    /**
     * 传递最新搜索关键字到FragmentDocExpert
     */
    public static SearchDocKeywordsListener searchDocKeywordsListener; //最新的查询关键字
    private RelativeLayout search_hotword_title_ll; //热词标题栏
    /**
     * Trimmed length of the box text at the last non-empty change; compared with the new length to
     * tell typing from deleting.
     */
    private int old_length; //长度
    /**
     * Created on the main thread, so the delayed hot-word request posted in initView starts on the
     * UI thread.
     */
    private Handler handler = new Handler();

    /**
     * 获取热词需要的AbHttpUtil
     */
    private AbHttpUtil mAbHttpUtil = null;
    /**
     *  最热的八个关键字
     */
    private List<String> hotWord = new ArrayList<String>();
    /**
     * 热词控件
     */
    private TextView hot_word_1, hot_word_2, hot_word_3, hot_word_4, hot_word_5,
            hot_word_6, hot_word_7, hot_word_8;
    private LinearLayout hotword_ll;
    /**
     * Holds the eight hot-word TextViews in slot order, so the server list's index i maps to slot
     * i.
     */
    private List<TextView> hotWordList = new ArrayList<TextView>();
    /**
     * initView must run first because initData and initListener use the views it looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_home);
        initView();
        initData();
        initListener();
        // Tabs, underlines and divider stay hidden until the first search finishes and onFinish
        // shows them.
        doctor_img.setVisibility(View.GONE);
        disease_img.setVisibility(View.GONE);
        linear_group.setVisibility(View.GONE);
        view.setVisibility(View.GONE);
        // Looked up before the TextWatcher below is attached, because that watcher hides this bar
        // on every change.
        search_hotword_title_ll = (RelativeLayout) findViewById(R.id.search_hotword_title_ll);

        //点击navigation的搜索键时
        mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // Returning true consumes the action for any action id, empty text included, so the
            // keyboard does not handle it further.
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String s = mSearchEdit.getText().toString();
                if (TextUtils.isEmpty(s)) {
                    Toast.makeText(SearchActivity.this,
                            getString(R.string.error_search_key_null),
                            Toast.LENGTH_LONG).show();
                } else {
                    // The record is saved before the request starts, so it is kept even if the
                    // search fails.
                    SystemSetHelper.getInstances().saveSearchRecord(SearchActivity.this, s);
                    SearchContent();
                }

                return true;
            }
        });
        //控制搜索与取消按钮文字颜色、点击事件监听器
        mSearchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
                String s = mSearchEdit.getText().toString();
                search_hotword_title_ll.setVisibility(View.GONE);
                hotword_ll.setVisibility(View.GONE);
                // Over 20 trimmed characters only shows a toast; no search is made.
                if (mSearchEdit.getText().toString().trim().length() > 20) {
                    showToast(R.string.limit_text);
                } else if (s.toString().trim().length() > 0) {
                    // Example: going from "ab" (2) to "abc" (3) searches; going from "abc" to "ab"
                    // does not search but still sets old_length to 2.
                    int new_length = mSearchEdit.getText().toString().trim().length();
                    //判断是点击删除键还是点击添加字符
                    if (new_length >= old_length) {
                        //执行搜索任务
                        SearchContent();
                    }
                    // Only updated for non-empty text, so clearing the box leaves the last
                    // non-empty length in place.
                    old_length = new_length;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty box sets the cancel label; a non-empty box only changes the text
                // colour, leaving the label as it was.
                if (mSearchEdit.getText().toString().length() == 0) {
                    fragment_home_iconsearch.setText("取消");
                } else {

                    fragment_home_iconsearch.setTextColor(0xFF00907F);
                }
            }
        });

        //点击搜索按钮、取消按钮时进行事件监听
        fragment_home_iconsearch.setOnClickListener(new View.OnClickListener() {

            // This listener replaces the one set in initListener, since a View keeps a single
            // click listener.
            @Override
            public void onClick(View v) {
                //清除搜索框的内容
                mSearchEdit.setText("");
                String s = mSearchEdit.getText().toString();
                if (s.length() == 0) {

                    // Since the text was just cleared, this branch runs and the screen is replaced
                    // by a fresh SearchActivity instance.
                    Intent intent1 = new Intent(SearchActivity.this, SearchActivity.class);
                    //结束原来的SearchActivity
                    finish();
                    //开启新的SearchActivity
                    startActivity(intent1);

                } else {
                    mSearchEdit.setText("");
                }
            }
        });
        //titlebar监听事件
        serch_center_titlebar.setTitle(getString(R.string.search_center));
        // Closing is delegated to AppManager rather than calling finish directly.
        serch_center_titlebar.setLeftImgListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppManager.getAppManager().finishActivity();
            }
        });

    }

    /**
     * 关于疾病和医生的搜索内容
     */
    @SuppressWarnings("deprecation")
    private void SearchContent() {
        // Keywords are sent exactly as typed; only the TextWatcher trims for its length checks.
        String keywords = mSearchEdit.getText().toString();
        if (!"".equals(keywords) && keywords != null) {
            AbRequestParams params = new AbRequestParams();
            // 放入文本参数
            params.put("keywords", keywords);
            Intent intent = new Intent(getApplicationContext(), FragmentDocExpert.class);
            intent.putExtra("keywords", keywords);
            mAbhttpUtil.get("http://mobileapi.health-search.example/mobile5/search/new_search?", params, new AbStringHttpResponseListener() {
                @Override
                public void onSuccess(int statusCode, String content) {
                    super.onSuccess(statusCode, content);
                    getDataFromServer(content); //请求网络数据
                }

                @Override
                public void onStart() {
                    super.onStart();
                    // 显示进度框
                    showProgressDialog();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Example: totalDoc 0 and totalDis 5 opens the disease tab; any other pair,
                    // including both zero, opens the doctor tab. The totals keep their old values
                    // when the reply did not set them.
                    if (totalDoc == 0 && totalDis != 0) {
                        colorChange(); // 变化颜色到疾病
                    } else {
                        changeColor(); // 变化颜色到医生（默认医生）
                    }
                    removeProgressDialog(); //结束进程框
                    linear_group.setVisibility(View.VISIBLE);
                    view.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFailure(int statusCode, String content, Throwable error) {
                    showToast("获取数据失败");
                }

                /**
                 * 解析得到json数据并保存在相应的链表中
                 * @param content
                 */
                private void getDataFromServer(String content) {
                    // A null or empty body is ignored: no parse, no toast, and the fragments are
                    // not notified.
                    if (content != null && content.length() != 0) {
                        // json数据解析
                        try {
                            JSONObject jsonObject = new JSONObject(content);
                            // optString yields an empty string both when "state" is absent and
                            // when it is empty, so either case counts as success here.
                            if ("".equals(jsonObject.optString("state"))) {
                                if (jsonObject.getJSONObject("message") != null) {
                                    JSONObject jsonObjectMessage = jsonObject.getJSONObject("message");
                                    jsonDoc = jsonObjectMessage.getJSONObject("doctors");
                                    jsonDis = jsonObjectMessage.getJSONObject("diseases");
                                    totalDoc = jsonDoc.getInt("total");
                                    totalDis = jsonDis.getInt("total");

                                    Gson gson = new Gson();
                                    docList = new ArrayList<Expert>();
                                    disList = new ArrayList<Disease>();

                                    // Anonymous TypeToken subclasses keep the generic element type
                                    // that erasure would drop, so Gson builds Expert and Disease
                                    // objects rather than maps.
                                    Type listType = new TypeToken<ArrayList<Expert>>() {
                                    }.getType();
                                    Type disListType = new TypeToken<ArrayList<Disease>>() {
                                    }.getType();

                                    // Each of "doctors" and "diseases" must carry "total" and a
                                    // "message" array, or a JSONException ends the parse.
                                    String dataDocStr = jsonDoc.getJSONArray("message").toString();
                                    String dataDisStr = jsonDis.getJSONArray("message").toString();

                                    docList = gson.fromJson(dataDocStr, listType);
                                    disList = gson.fromJson(dataDisStr, disListType);

                                }
                            } else if (jsonObject.getString("state").equals("-1")) {  //如果没有相关的内容，则显示没有数据
                                // Reached only when "state" is present and equals "-1"; the lists
                                // are emptied but the totals keep their previous values.
                                showToast("没有数据");
                                if (docList != null) {
                                    docList.clear();
                                }
                                if (disList != null) {
                                    disList.clear();
                                }
                            }
                            // For any other non-empty state, neither branch runs and the previous
                            // lists and totals are sent again.
                            searchToDosFragmentListener.setOnDataToDosFragment(docList, SEARCH_TYPE_DOC, keywords, totalDoc);
                            searchToDisFragmentListener.setOnDataToDisFragment(disList, SEARCH_TYPE_DIS, keywords, totalDis);
                        } catch (JSONException e) {
                            // On malformed JSON, the stack trace is printed and a toast is shown,
                            // and the fragments are not notified.
                            e.printStackTrace();
                            showToast("解析数据异常");
                        }
                    }
                }
            });


        } else {
            showToast(R.string.error_search_key_null);
        }
    }

    /**
     * 事件的监听
     */
    private void initListener() {
        // The listener set on fragment_home_iconsearch here is replaced later in onCreate by the
        // anonymous one.
        fragment_home_doctor.setOnClickListener(this);
        fragment_home_disease.setOnClickListener(this);
        fragment_home_content.setOnPageChangeListener(this);
        fragment_home_iconsearch.setOnClickListener(this);

    }

    /**
     * SearchActivity里面各控件初始化
     */
    private void initView() {
        mSearchEdit = (EditText) findViewById(R.id.fragment_home_edite_search);
        search_content = (LinearLayout) findViewById(R.id.search_content);
        fragment_home_content = (ViewPager) findViewById(R.id.fragment_home_content);
        fragment_home_doctor = (RadioButton) findViewById(R.id.fragment_home_doctor);
        fragment_home_disease = (RadioButton) findViewById(R.id.fragment_home_disease);
        fragment_home_iconsearch = (Button) findViewById(R.id.fragment_home_iconsearch);
        serch_center_titlebar = (TitleBarView) findViewById(R.id.serch_center_titlebar);
        doctor_img = (ImageView) findViewById(R.id.doctor_image);
        disease_img = (ImageView) findViewById(R.id.disease_image);
        linear_group = (LinearLayout) findViewById(R.id.linear_group);
        hot_word_1 = (TextView) findViewById(R.id.hot_word_1);
        hot_word_2 = (TextView) findViewById(R.id.hot_word_2);
        hot_word_3 = (TextView) findViewById(R.id.hot_word_3);
        hot_word_4 = (TextView) findViewById(R.id.hot_word_4);
        hot_word_5 = (TextView) findViewById(R.id.hot_word_5);
        hot_word_6 = (TextView) findViewById(R.id.hot_word_6);
        hot_word_7 = (TextView) findViewById(R.id.hot_word_7);
        hot_word_8 = (TextView) findViewById(R.id.hot_word_8);
        // Slot order here fixes which server hot word each TextView shows.
        hotWordList.add(hot_word_1);
        hotWordList.add(hot_word_2);
        hotWordList.add(hot_word_3);
        hotWordList.add(hot_word_4);
        hotWordList.add(hot_word_5);
        hotWordList.add(hot_word_6);
        hotWordList.add(hot_word_7);
        hotWordList.add(hot_word_8);

        view = (View) findViewById(R.id.view);
        hotword_ll = (LinearLayout) findViewById(R.id.search_hotword_ll);

        //延迟从网络获取热门关键词
        handler.postDelayed(new Runnable() {
            // Runs 100 ms after initView, so the hot-word request starts once onCreate has moved
            // on.
            @Override
            public void run() {
                addHotWordAndChange();
            }
        }, 100);


    }

    /**
     * 设置最新的关键搜索字
     */
    private void addHotWord() {
        //获取SharedPreferences文档中热词
        SharedPreferences sharedPreferences = this.getSharedPreferences("hotWord", Context.MODE_PRIVATE);
        // The stored value is one "|"-joined string parsed by SharedPreferencesHandler; a missing
        // or empty value yields an empty set.
        Set<String> set = SharedPreferencesHandler.getStringSet(sharedPreferences, "hotWord", new HashSet<String>());
        List<String> list = new ArrayList<String>();
        list.addAll(set);
        // Caps the words at 16, i.e. four rows of four; HashSet order decides which 16 are kept.
        if (list.size() >= 16) {
            list = list.subList(0, 16);
        }
        //添加关键字布局，类似流式布局，每行四个关键字
        LinearLayout ll1 = new LinearLayout(SearchActivity.this);
        // A new row starts at i = 0, 4, 8 and 12. Example: 10 words give rows of 4, 4 and 2.
        for (int i = 0; i < list.size(); i++) {
            //每行四个关键字
            if (i % 4 == 0) {
                ll1 = new LinearLayout(SearchActivity.this);
                ll1.setOrientation(LinearLayout.HORIZONTAL);
                // Height 0 with weight 1 splits the panel's height evenly among the rows.
                LinearLayout.LayoutParams linearLayoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
                linearLayoutParam.weight = 1;
                ll1.setLayoutParams(linearLayoutParam);
                hotword_ll.addView(ll1);
            }
            //添加关键字 小按钮
            Button button = new Button(SearchActivity.this);
            button.setSingleLine();
            button.setEllipsize(TextUtils.TruncateAt.END);
            button.setBackgroundColor(Color.WHITE);
            button.setTextColor(0xFF7D7D7D);
            button.setText(list.get(i));
            button.setTextSize(14);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    search_hotword_title_ll.setVisibility(View.GONE);
                    hotword_ll.setVisibility(View.GONE);
                    // setText also fires the TextWatcher, which may start its own search when the
                    // new text is not shorter than the previous one.
                    mSearchEdit.setText(((Button) v).getText().toString());
                    SearchContent();
                }
            });
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Width uses the panel's current measured width. Example: 1080 px gives (1080 - 30) /
            // 4 = 262 px per button, before the 5 px side margins.
            int pwidth = hotword_ll.getWidth();
            //根据父布局宽度设置每个关键字的宽度
            LinearLayout.LayoutParams lvHlayout = new LinearLayout.LayoutParams((pwidth - 30) / 4, ViewGroup.LayoutParams.WRAP_CONTENT);
            lvHlayout.setMargins(5, 2, 5, 2);
            button.setLayoutParams(lvHlayout);
            ll1.addView(button);
        }
    }

    /***
     * 初始化数据
     */
    private void initData() {
        // The two fragments are created once per activity instance; search results reach them only
        // through the static listeners.
        mList = new ArrayList<Fragment>();
        mList.add(new FragmentDocExpert());
        mList.add(new FragmentDisExpert());
        ExpertSearchAdapter adapter = new ExpertSearchAdapter(
                getSupportFragmentManager(), mList);
        fragment_home_content.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();


    }

    /**
     * Convenience entry point; a plain startActivity with no extras.
     */
    public static void showSearchActivity(Context mContext) {
        Intent intent = new Intent(mContext, SearchActivity.class);
        mContext.startActivity(intent);

    }

    /**
     * Viewpager Fragment 界面切换
     */
    @Override
    public void onClick(View v) {
        // Tapping a tab radio button moves the pager; the pager's page change then calls the same
        // method again through onPageSelected.
        switch (v.getId()) {

            case R.id.fragment_home_doctor:
                changeColor();
                break;
            case R.id.fragment_home_disease:

                colorChange();
                break;

        }

    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @SuppressWarnings("deprecation")
    @Override
    public void onPageSelected(int arg0) {

        // Keeps the radio text colour and underline in step when the user swipes between pages;
        // other page indexes are ignored.
        switch (arg0) {
            case 0:
                changeColor();
                break;
            case 1:
                colorChange();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

    }

    @SuppressLint("NewApi")
    static class SharedPreferencesHandler { // SharedPreference需要通过这个类来存数组等
        /**
         * A literal "|" separator; it is escaped when splitting because String.split takes a
         * regular expression.
         */
        static final String regularEx = "|";
        /**
         * Returns a new set of the non-empty pieces, or defaultReturnValue when nothing is stored.
         * Example: "a|b|" gives {"a", "b"}.
         */
        public static Set<String> getStringSet(SharedPreferences prefs, String key, Set<String> defaultReturnValue) {
            String values = prefs.getString(key, "");
            if (!values.isEmpty()) {
                final String[] kk = values.split("\\" + regularEx);
                // A parsed set is returned whenever the stored string yields any pieces. Empty
                // pieces from the trailing separator are skipped.
                if (kk.length > 0) {
                    Set<String> ts = new HashSet<String>();
                    for (String r : kk) {
                        if (!r.isEmpty()) {
                            ts.add(r);
                        }
                    }
                    return ts;
                }
            }
            return defaultReturnValue;
        }

        /**
         * Example: {"a", "b"} is stored as "a|b|" in the set's iteration order. A null set returns
         * the editor without writing the key. Values containing "|" would split into extra pieces
         * on reading.
         */
        public static SharedPreferences.Editor putStringSet(SharedPreferences.Editor editor, String key, Set<String> value) {
            String set = "";
            if (value != null) {
                for (Object x : value.toArray()) {
                    set += x.toString();
                    set += regularEx;
                }
            } else {
                return editor;
            }

            return editor.putString(key, set);
        }
    }


    /**
     * SearchActivity向DocExpertFragment传递搜索结果
     */
    public interface SearchToDosFragmentListener {
        void setOnDataToDosFragment(List<?> list, int type, String keywords, int total);
    }

    /**
     * Static, so the most recent registration overrides any earlier one for every SearchActivity
     * instance.
     */
    public static void setSearchToDosFragment(SearchToDosFragmentListener Listener) {
        searchToDosFragmentListener = Listener;
    }

    /**
     * SearchActivity向DisExpertFragment传递搜索结果
     */
    public interface SearchToDisFragmentListener {
        void setOnDataToDisFragment(List<?> list, int type, String keywords, int total);
    }

    /**
     * Despite the name, only stores the disease-fragment listener; the data itself is sent from
     * getDataFromServer.
     */
    public static void setOnDataToDisFragment(SearchToDisFragmentListener Listener) {
        searchToDisFragmentListener = Listener;
    }

    /**
     * 传递最新搜索查询关键字到DocExpertFragment
     */
    public interface SearchDocKeywordsListener {
        void setOnDocKeywordsLisnter(List<?> docList, int searchDoc, String keywords);
    }

    /**
     * Stores the keyword listener in a static field.
     */
    public static void setOnKeyToDocListener(SearchDocKeywordsListener Listener) {
        searchDocKeywordsListener = Listener;
    }

    /**
     * The BaseActivity hooks are left empty; this screen does its setup directly in onCreate.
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

    /**
     * Shows page 0 (doctors): highlight colour 0xFF00907F on the doctor tab, grey 0xFF747474 on
     * the other, and only the doctor underline visible.
     */
    private void changeColor(){

        fragment_home_content.setCurrentItem(0);
        fragment_home_doctor.setTextColor(0xFF00907F);
        doctor_img.setVisibility(View.VISIBLE);
        disease_img.setVisibility(View.GONE);
        fragment_home_disease.setTextColor(0xFF747474);
    }

    /**
     * Mirror of changeColor for page 1 (diseases).
     */
    private void colorChange(){
        fragment_home_content.setCurrentItem(1);
        fragment_home_doctor.setTextColor(0xFF747474);
        disease_img.setVisibility(View.VISIBLE);
        doctor_img.setVisibility(View.GONE);
        fragment_home_disease.setTextColor(0xFF00907F);
    }


    /**
     * 获取最热的八个关键字，并设置点击后的搜索
     */
    public void addHotWordAndChange() {
        // The HTTP helper is created lazily on first use and then reused.
        if (mAbHttpUtil == null) {
            mAbHttpUtil = AbHttpUtil.getInstance(SearchActivity.this);
        }
        mAbHttpUtil.get("http://mobileapi.health-search.example/mobile5/hot_searchwords?", new AbStringHttpResponseListener() {

            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                if (content != null && content.length() != 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        // Only status "1" fills the slots; any other status shows a red failure
                        // note in the first slot.
                        if (jsonObject.getString("status").equals("1")) {
                            JSONArray ja = jsonObject.getJSONArray("list");
                            //获取的最热八个关键字在布局中的表示形式
                            for (int i = 0; i < ja.length(); i++) {
                                // Copied into a final local so the click listener can capture the
                                // current index.
                                final int index = i;
                                // The name is appended to hotWord, and hotWord.get(i) is read
                                // back, so slot i shows entry i only while the list starts empty.
                                hotWord.add(ja.getJSONObject(i).getString("name"));
                                hotWordList.get(i).setVisibility(View.VISIBLE);
                                hotWordList.get(i).setText(hotWord.get(i));
                                hotWordList.get(i).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Setting the text also fires the TextWatcher, which hides
                                        // the hot-word panels before the keyboard is dismissed and
                                        // the search runs.
                                        mSearchEdit.setText(hotWordList.get(index).getText());
                                        if (SearchActivity.this.getCurrentFocus() != null) {
                                            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(SearchActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                                        }
                                        SearchContent();
                                    }
                                });
                            }
                        } else {
                            // Only the first slot is used for the message; the other slots keep
                            // their layout visibility.
                            hot_word_1.setVisibility(View.VISIBLE);
                            hot_word_1.setText("获取热词失败");
                            hot_word_1.setTextColor(Color.RED);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(SearchActivity.this, "解析数据异常", Toast.LENGTH_SHORT).show();
                    }
                }
            }
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                super.onFailure(statusCode, content, error);

            }
            @Override
            public void onFinish() {
                super.onFinish();
            }

        });
    }
}
