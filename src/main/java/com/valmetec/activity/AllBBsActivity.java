/*
 * Shows a grid of community boards fetched from a paged server endpoint, with pull-down to reload
 * from the start and pull-up to append more. Both requests post a start offset and a fixed end
 * value of 20, then read the status, total and list fields of the JSON reply into mListBBS. The
 * inner adapter reads that same list on every call. indexNow counts the boards held so the next
 * footer load continues after them. Each request's onFinish ends the matching pull state and
 * closes the progress dialog, and tapping a cell opens BBSInfoActivity with that board's id.
 */
package com.valmetec.activity;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.ab.bitmap.AbImageDownloader;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbStrUtil;
import com.ab.view.pullview.AbPullToRefreshView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valmetec.R;
import com.valmetec.base.BaseActivity;
import com.valmetec.model.BBS;
import com.valmetec.util.AppManager;
import com.valmetec.view.RoundImageView;
import com.valmetec.view.TitleBarView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全部论坛
 *
 */
public class AllBBsActivity extends BaseActivity implements AbPullToRefreshView.OnFooterLoadListener,
        AbPullToRefreshView.OnHeaderRefreshListener {

    private AbPullToRefreshView mAbPullToRefreshView;
    /**
     * AllBBSAdapter reads this field directly, so both the reassignment in getAllBBsFromServer and
     * the addAll in loadMoreFromServer show up after notifyDataSetChanged.
     */
    private List<BBS> mListBBS = new ArrayList<BBS>();//论坛列表
    private AllBBSAdapter mAdapter;
    private GridView gridView;
    private AbImageDownloader mAbImageDownloader;
    private AbHttpUtil mAbHttpUtil;
    private TitleBarView titlebar;
    /**
     * Number of boards currently held, sent as the start of the next footer load; for example it
     * is 20 after a first batch of 20.
     */
    private int indexNow;
    /**
     * Set from the reply's total field on each successful response.
     */
    private int totalCount;

    /**
     * Binds views and wires the title bar, grid and pull listeners, then creates the HTTP helper
     * and image downloader before starting the first load. getAllBBsFromServer uses mAbHttpUtil
     * and getView uses mAbImageDownloader, so both must exist before that call.
     */
    @Override
    protected void findViewById() {
        titlebar = (TitleBarView) findViewById(R.id.titlebar);
        //设置标题内容
        titlebar.setTitle("全部微社区");
        //标题左侧按钮设置
        titlebar.setLeftImgListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The back button hands closing the screen to AppManager.
                AppManager.getAppManager().finishActivity();

            }
        });

        mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.mPullRefreshView);
        gridView = (GridView) findViewById(R.id.gridview);
        mAdapter = new AllBBSAdapter(this);
        gridView.setAdapter(mAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent intent = new Intent();
                intent.setClass(view.getContext(), BBSInfoActivity.class);
                // The position indexes mListBBS directly and stays aligned with the grid, because
                // the adapter's getCount and getItem read the same list.
                intent.putExtra("id", mListBBS.get(position).getId());
                startActivity(intent);
            }
        });

        // Header pulls restart from offset 0, and footer pulls append from indexNow.
        mAbPullToRefreshView.setOnFooterLoadListener(this);
        mAbPullToRefreshView.setOnHeaderRefreshListener(this);

        mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(
                this.getResources().getDrawable(R.drawable.progress_circular));
        mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(
                this.getResources().getDrawable(R.drawable.progress_circular));

        mAbHttpUtil = AbHttpUtil.getInstance(this);
        mAbImageDownloader = new AbImageDownloader(this);

        // The initial load goes through the header-refresh path, so its onFinish also calls
        // onHeaderRefreshFinish.
        getAllBBsFromServer();
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_all_bbs);
    }

    @Override
    protected void setListener() {

    }

    // 从网络加载数据
    private void loadMoreFromServer() {
        // Appends the next batch, starting from the number of boards already held. With 20 loaded
        // it sends start=20, and a reply of 15 more makes indexNow 35.
        showProgressDialog("正在加载...");
        AbRequestParams params = new AbRequestParams();
        params.put("start", indexNow + "");
        params.put("end", "20");
        mAbHttpUtil.post("https://mobileapi.clinic.example/mobile1/community/all_community", params,
                new AbStringHttpResponseListener() {

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        super.onSuccess(statusCode, content);
                        // An empty or null body is only logged, and the dialog and footer are
                        // still cleared in onFinish.
                        if (content == null || content.length() == 0) {
                            Log.e("bbs", "服务器返回数据异常");
                            return;
                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject(content);
                                String stat = jsonObject.getString("status");
                                // Only status "1" counts as success. Any other value, or a missing
                                // key that raises JSONException, leaves the list unchanged.
                                if ("1".equals(stat)) {
                                    totalCount = jsonObject.getInt("total");
                                    String json = jsonObject.getString("list");
                                    // A blank list field or the literal text "null" means there is
                                    // nothing more to fetch, and this is shown as a toast from the
                                    // callback thread.
                                    if (!AbStrUtil.isEmpty(json) && !"null".equals(json)) {
                                        List<BBS> mListBBSTmp = new ArrayList<BBS>();
                                        Gson gson = new Gson();
                                        Type listType = new TypeToken<ArrayList<BBS>>() {
                                        }.getType();
                                        mListBBSTmp = gson.fromJson(json, listType);
                                        // Gson yields null for a JSON null, so the check keeps
                                        // addAll from failing. After appending, indexNow moves to
                                        // the new size, so the next footer load does not repeat
                                        // this offset.
                                        if (mListBBSTmp != null) {
                                            mListBBS.addAll(mListBBSTmp);
                                            indexNow = mListBBS.size();
                                            mAdapter.notifyDataSetChanged();
                                        }
                                    } else {
                                        showToastInThread("没有更多数据了");
                                        Log.e("bbs", "没有更多数据了");
                                    }
                                } else {
                                    Log.e("", "没有数据返回");
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    // 完成后调用，失败，成功
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Ends the footer loading state and closes the dialog opened at the start
                        // of this method, on success and failure alike.
                        mAbPullToRefreshView.onFooterLoadFinish();
                        removeProgressDialog();
                    }

                    @Override
                    public void onFailure(int statusCode, String content,
                                          Throwable error) {
                        super.onFailure(statusCode, content, error);
                    }

                });
    }

    // 从网络加载全部微社区数据
    private void getAllBBsFromServer() {
        // Reloads from offset 0 and replaces mListBBS outright instead of appending, so a
        // pull-down drops any batches added by footer loads.
        showProgressDialog("正在加载...");
        AbRequestParams params = new AbRequestParams();
        params.put("start", "0");
        params.put("end", "20");
        mAbHttpUtil.post("https://mobileapi.clinic.example/mobile1/community/all_community", params,
                new AbStringHttpResponseListener() {

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        super.onSuccess(statusCode, content);
                        if (content == null || content.length() == 0) {
                            Log.e("bbs", "服务器返回数据异常");
                            return;
                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject(content);
                                String stat = jsonObject.getString("status");
                                if ("1".equals(stat)) {
                                    totalCount = jsonObject.getInt("total");
                                    String json = jsonObject.getString("list");
                                    Gson gson = new Gson();
                                    Type listType = new TypeToken<ArrayList<BBS>>() {
                                    }.getType();
                                    // Unlike the footer path, the list string is parsed without a
                                    // blank check, and a JSON null here gives a null list that the
                                    // branch below replaces.
                                    mListBBS = gson.fromJson(json, listType);
                                    if (mListBBS != null) {
                                        // indexNow resets to the size of this first batch, for
                                        // example 20, so the next footer load continues from
                                        // there.
                                        indexNow = mListBBS.size();
                                        mAdapter.notifyDataSetChanged();
                                    } else {
                                        // 列表为空时保持适配器可用
                                        mListBBS = new ArrayList<BBS>();
                                        indexNow = 0;
                                        mAdapter.notifyDataSetChanged();
                                    }
                                } else {
                                    Log.e("", "没有数据返回");
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    // 完成后调用，失败，成功
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Ends the header refresh state, including after the initial load started
                        // from findViewById.
                        mAbPullToRefreshView.onHeaderRefreshFinish();
                        removeProgressDialog();
                    }

                    @Override
                    public void onFailure(int statusCode, String content,
                                          Throwable error) {
                        super.onFailure(statusCode, content, error);
                    }

                });
    }

    @Override
    public void onHeaderRefresh(AbPullToRefreshView view) {
        getAllBBsFromServer();
    }

    @Override
    public void onFooterLoad(AbPullToRefreshView view) {
        loadMoreFromServer();
    }

    /**
     * GridView适配器
     */
    class AllBBSAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public AllBBSAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        /**
         * Count and items come straight from the outer mListBBS on each call, so the adapter keeps
         * no copy and only needs notifyDataSetChanged after a change.
         */
        public int getCount() {
            return mListBBS.size();
        }

        public Object getItem(int position) {
            return mListBBS.get(position);
        }

        public long getItemId(int position) {
            // The position doubles as the id. The click handler ignores this id and reads the
            // board id from mListBBS instead.
            return position;
        }

        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            ViewHolder holder = null;
            // A recycled view without a ViewHolder tag is treated as new and inflated again.
            if (convertView == null || convertView.getTag() == null) {
                // Inflated with a null parent, so the item root's layout params are not resolved
                // against the grid.
                convertView = mInflater.inflate(R.layout.item_all_bbs,
                        null);
                holder = new ViewHolder();
                holder.imageview = (RoundImageView) convertView
                        .findViewById(R.id.ItemImage);
                holder.textView = (TextView) convertView
                        .findViewById(R.id.ItemText);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            BBS mBbs = mListBBS.get(position);
            // A null entry in the parsed list is skipped, and a reused cell then keeps whatever
            // icon and name it last showed.
            if (mBbs != null) {
                // Each icon loads through the activity's single shared downloader, using the
                // board's icon URL.
                holder.imageview.setImageUrl(mBbs.getIcon(), mAbImageDownloader);
                holder.textView.setText(mBbs.getName());
            }
            return convertView;
        }
    }

    /**
     * Caches a cell's two child views so that getView skips the lookups when the cell is reused.
     */
    final class ViewHolder {
        public RoundImageView imageview;
        public TextView textView;
    }
}
