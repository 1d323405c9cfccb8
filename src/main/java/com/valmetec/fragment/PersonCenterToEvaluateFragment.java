/*
 * Loads a logged-in user's bill list from the server in pages and shows it in a pull-to-refresh
 * ListView. getUserOrder posts the user id with a start/end pair, reads the "total" count and
 * parses the "message" array into Bill objects with Gson, then appends them to the static billdata
 * list that backs MyOrderAdapter. Pulling the header clears the list and reloads from "0". Pulling
 * the footer asks for the next page, starting at the current list size, until that size reaches
 * the total; the total reaches getTotal through mHandler. Tapping a row opens
 * PersonalCenterOrderDetailActivity with that bill's fields.
 */
package com.valmetec.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.pullview.AbPullToRefreshView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valmetec.R;
import com.valmetec.activity.PersonalCenterOrderDetailActivity;
import com.valmetec.adapter.MyOrderAdapter;
import com.valmetec.base.BaseFragment;
import com.valmetec.data.Constant;
import com.valmetec.model.Bill;
import com.valmetec.model.Expert;
import com.valmetec.util.ViewUtils;
import com.valmetec.view.LoadingDataView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonCenterToEvaluateFragment extends BaseFragment {

    private String consult_typeString;
    private String billno;
    private String doctor_nameString, doctor_qualifications;
    private ListView myOrderListView;
    private RelativeLayout noDataContent;
    private LoadingDataView loadingView;
    private MyOrderAdapter adapter;
    private String userId;
    /**
     * Static, so every instance of this fragment shares the loaded bills and they outlive a
     * recreated view; a request with start "0" clears the list before adding.
     */
    private static List<Bill> billdata = new ArrayList<Bill>();
    private String money;
    private String state;
    private String cousult_user_logo;
    private AbHttpUtil mAbHttpUtil = null;
    private AbPullToRefreshView mAbPullToRefreshView;
    private String start;
    private String total;
    private String getTotal;
    /**
     * Created in onResume; it copies the "total" string from each successful response into
     * getTotal, which the footer check reads.
     */
    private Handler mHandler;
    private int testint;
    private Expert doctorInfo = new Expert();

    @Override
    public void onResume() {
        super.onResume();
        setListener();
        if (Constant.userInfo != null) {
            // 登录
            userId = Constant.userInfo.getUid();
        }
        // Without a logged-in user no request is sent and no handler is created, so getTotal stays
        // null and footer loads finish at once.
        if (userId != null) {
            // Each resume reloads the first page; because start is "0", the success callback
            // clears billdata first, so returning to the fragment does not duplicate rows.
            getUserOrder(userId, "0", "20");

            mHandler = new Handler() {
                @Override
                public void handleMessage(android.os.Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == 1) {
                        // 通过bundle取上面传递的数据
                        Bundle bundle = msg.getData();

                        getTotal = bundle.getString("total");

                    }
                }
            };
        }
    }

    public PersonCenterToEvaluateFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = ViewUtils.inflaterView(getActivity(), null,
                R.layout.fragment_my_order);
        findViewById(view);
        pergerss();
        setListener();
        // userId is set only in onResume, which runs after this on first creation, so here the
        // request fires only when an earlier resume of this instance already set it.
        if (userId != null) {
            getUserOrder(userId, "0", "20");
        }
        mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(
                this.getResources().getDrawable(R.drawable.progress_circular));
        mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(
                this.getResources().getDrawable(R.drawable.progress_circular));
        return view;
    }

    @Override
    protected void findViewById(View view) {
        myOrderListView = (ListView) view.findViewById(R.id.my_order_listview);// 我的订单列表
        noDataContent = (RelativeLayout) view.findViewById(R.id.no_data_group);
        loadingView = (LoadingDataView) view.findViewById(R.id.order_loading_view);
        mAbPullToRefreshView = (AbPullToRefreshView) view
                .findViewById(R.id.order_refresh_view);
    }

    @Override
    protected void loadViewLayout() {

    }

    @Override
    protected void setListener() {
        // 设置上拉下拉刷新
        mAbPullToRefreshView.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {

            @Override
            public void onHeaderRefresh(AbPullToRefreshView view) {
                // Clearing before the reload empties the visible list at once; the start "0"
                // request clears it again on success.
                if (billdata.size() > 0) {
                    billdata.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                getUserOrder(userId, "0", "20");
            }
        });

        mAbPullToRefreshView.setOnFooterLoadListener(new AbPullToRefreshView.OnFooterLoadListener() {

            @Override
            public void onFooterLoad(AbPullToRefreshView view) {
                if (getTotal == null) {
                    mAbPullToRefreshView.onFooterLoadFinish();
                    return;
                }
                // getTotal must be a decimal integer string, or Integer.valueOf throws. Example:
                // with total "45" and 20 bills loaded, the next call uses start "20"; at 40 it
                // uses start "40"; at 45 the toast shows instead.
                int intTotal = Integer.valueOf(getTotal);
                if (billdata.size() < intTotal) {
                    getUserOrder(userId, String.valueOf(billdata.size()), "20");
                    // The footer animation ends right after the request is sent, before the
                    // response arrives; onFinish ends it again when the request completes.
                    mAbPullToRefreshView.onFooterLoadFinish();
                } else {
                    Toast.makeText(getActivity(), "没有更多数据！", 1000).show();
                    mAbPullToRefreshView.onFooterLoadFinish();
                }
            }
        });


        myOrderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // position is used directly as an index into billdata, the list passed to the
                // adapter.
                if (billdata.size() != 0) {

                    Intent intent = new Intent(getActivity(), PersonalCenterOrderDetailActivity.class);
                    Bundle bundle = new Bundle();

                    bundle.putString("from", "MyOrderActivity");
                    bundle.putString("billno", billdata.get(position).getBillno());
                    bundle.putString("type", billdata.get(position).getProduct_type());
                    bundle.putString("date", billdata.get(position).getAdd_date());
                    bundle.putString("icon", billdata.get(position).getPatient_pic());
                    bundle.putString("consult_clinical", billdata.get(position).getClinical_title());
                    // "type1" goes on the intent itself, while the other values travel in the
                    // bundle added next.
                    intent.putExtra("type1", "1");
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * start and end are sent as strings exactly as given; every caller in this class passes "20"
     * as end. The callbacks run after the response arrives and touch the fragment's views.
     */
    public void getUserOrder(final String userid, final String start, final String end) {
        //获取HttpUtil实例
        if (mAbHttpUtil == null) {
            mAbHttpUtil = AbHttpUtil.getInstance(getActivity());
        }
        //请求参数
        AbRequestParams params = new AbRequestParams();
        params.put("userid", userid);
        params.put("type", "3");
        params.put("start", start);
        params.put("end", end);

        //获取数据
        mAbHttpUtil.post("https://mobileapi.clinic.example/mobile5//mybill", params,
                new AbStringHttpResponseListener() {
                    @Override
                    public void onSuccess(int statusCode, String content) {
                        super.onSuccess(statusCode, content);

                        if (content != null && content.length() != 0) {
                            try {
                                JSONObject object = new JSONObject(content);

                                // getString throws JSONException when "total" is missing, and the
                                // catch below swallows it, so that response adds no bills. A total
                                // of "0" shows the empty-state group.
                                if (object.getString("total") != null) {
                                    total = object.getString("total");
                                    if ("0".equals(total)) {
                                        noDataContent.setVisibility(View.VISIBLE);
                                    } else {
                                        noDataContent.setVisibility(View.GONE);
                                    }
                                }
                                // getJSONArray throws unless "message" is a JSON array; its string
                                // form is then parsed again by Gson into ArrayList<Bill>.
                                if (object.getJSONArray("message") != null) {
                                    String jsonStr = object.getString("message");
                                    List<Bill> billList = new ArrayList<Bill>();
                                    Type listType = new TypeToken<ArrayList<Bill>>() {
                                    }.getType();
                                    Gson gson = new Gson();
                                    billList = gson.fromJson(jsonStr, listType);
                                    // The handler reads only "total" from this message, which is
                                    // how footer loads learn the server's count.
                                    Message msg = new Message();
                                    msg.what = 1;
                                    Bundle bundle = new Bundle();
                                    ArrayList list = new ArrayList();
                                    // 传递List数据
                                    list.add(billList);
                                    bundle.putParcelableArrayList("list", list);
                                    bundle.putString("total", total);
                                    msg.setData(bundle);
                                    // 发送给handler线程
                                    if (mHandler != null) {
                                        mHandler.sendMessage(msg);
                                    }

                                    // A start of "0" means a fresh first page, so earlier rows are
                                    // dropped before appending; later pages append to what is
                                    // already there.
                                    if ("0".equals(start) && billdata != null && billdata.size() > 0) {
                                        billdata.clear();
                                    }
                                    billdata.addAll(billList);
                                    // The adapter is rebuilt while the list holds at most 20 bills
                                    // and is set on the ListView below; past 20 the existing
                                    // adapter is only notified. Example: a first page of 20 gives
                                    // a new adapter set on the list, and a second page bringing
                                    // the list to 40 only calls notifyDataSetChanged.
                                    if (adapter == null || billdata.size() <= 20) {
                                        adapter = new MyOrderAdapter(getActivity(), billdata, userId);
                                    }
                                    if (billdata.size() == 0) {
                                        noDataContent.setVisibility(View.VISIBLE);
                                    } else if (billdata.size() <= 20 && billdata.size() > 0) {
                                        noDataContent.setVisibility(View.GONE);
                                        myOrderListView.setAdapter(adapter);
                                    } else {
                                        adapter.notifyDataSetChanged();
                                    }

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();

                            }
                        }
                    }

                    @Override
                    public void onStart() {
                        // Callbacks may arrive after the fragment is detached, and getString and
                        // the views need it attached, hence the isAdded check.
                        if (isAdded()) {
                            loadingView.setCommentMessage(getString(R.string.loading_data_label));
                            loadingView.setStatus(0);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String content,
                                          Throwable error) {
                        if (isAdded()) {
                            loadingView.setCommentMessage(error.getMessage());
                            loadingView.setStatus(1);
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        if (isAdded()) {
                            // Both the header and footer animations stop here, whichever pull
                            // started the request, and the loading view gets status 2.
                            mAbPullToRefreshView.onHeaderRefreshFinish();
                            mAbPullToRefreshView.onFooterLoadFinish();
                            loadingView
                                    .setStatus(2);
                        }
                    }
                });
    }

    @Override
    protected void pergerss() {

    }
}
