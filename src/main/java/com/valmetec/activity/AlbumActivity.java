package com.valmetec.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.localalbum.common.LocalImageHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valmetec.R;
import com.valmetec.base.BaseActivity;
import com.valmetec.util.Bimp;
import com.valmetec.util.GalleryImageFileUtils;
import com.valmetec.util.ImageItem;
import com.valmetec.util.PublicWay;
import com.valmetec.view.TitleBarView;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description:相册选图。列出本机的图片，已在Bimp.tempSelectBitmap中的图片先勾上，最多勾选PublicWay.num张；
 * 点“完成”把勾选的图片写回Bimp.tempSelectBitmap（打开本页的页面已让它指向自己的图片列表，所以就地修改），
 * 返回则不做修改。
 */
public class AlbumActivity extends BaseActivity {
	private static final int REQUEST_READ_IMAGES = 1;
	private static final int COLUMNS = 3;

	// 控件
	private TitleBarView titlebar;
	private GridView gridview;
	private TextView emptyText;

	// 本机的图片，新的在前
	private final List<LocalImageHelper.LocalFile> files = new ArrayList<LocalImageHelper.LocalFile>();
	// 与files对应的文件路径，用到时才查询
	private String[] paths = new String[0];
	// 勾选的图片路径，按勾选的顺序
	private final List<String> checked = new ArrayList<String>();
	private AlbumAdapter adapter;
	private DisplayImageOptions options;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_album);
	}

	@Override
	protected void findViewById() {
		titlebar = (TitleBarView) findViewById(R.id.titlebar);
		titlebar.setTitle("相册");
		titlebar.setLeftImg(R.drawable.button_back);
		gridview = (GridView) findViewById(R.id.gridview);
		emptyText = (TextView) findViewById(R.id.text);
	}

	@Override
	protected void setListener() {
		titlebar.setLeftImgListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 完成
		titlebar.setRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirm();
			}
		});
		gridview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				toggle(position);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		for (ImageItem item : Bimp.tempSelectBitmap) {
			checked.add(item.imagePath);
		}
		options = new DisplayImageOptions.Builder().cacheInMemory(true).build();
		adapter = new AlbumAdapter();
		gridview.setAdapter(adapter);
		gridview.setEmptyView(emptyText);
		updateCount();
		String permission = Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_IMAGES
				: Manifest.permission.READ_EXTERNAL_STORAGE;
		if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { permission }, REQUEST_READ_IMAGES);
		} else {
			loadImages();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == REQUEST_READ_IMAGES) {
			// 没有权限时查不到图片，显示空提示
			loadImages();
		}
	}

	/**
	 * 从媒体库读取本机的图片
	 */
	private void loadImages() {
		LocalImageHelper.init(this);
		files.clear();
		files.addAll(LocalImageHelper.getInstance().queryImages());
		paths = new String[files.size()];
		adapter.notifyDataSetChanged();
	}

	/**
	 * 第position张图片的文件路径，读不到时为null
	 */
	private String pathOf(int position) {
		if (paths[position] == null) {
			paths[position] = GalleryImageFileUtils.getPath(this,
					Uri.parse(files.get(position).getOriginalUri()));
		}
		return paths[position];
	}

	private void toggle(int position) {
		String path = pathOf(position);
		if (path == null) {
			showToast("无法读取该图片");
			return;
		}
		if (checked.contains(path)) {
			checked.remove(path);
		} else if (checked.size() >= PublicWay.num) {
			showToast("最多只能选择" + PublicWay.num + "张图片");
			return;
		} else {
			checked.add(path);
		}
		updateCount();
		adapter.notifyDataSetChanged();
	}

	private void updateCount() {
		titlebar.setRightText("完成(" + checked.size() + "/" + PublicWay.num + ")");
	}

	/**
	 * 把勾选的图片写回Bimp.tempSelectBitmap，已有的图片保留原来的ImageItem
	 */
	private void confirm() {
		ArrayList<ImageItem> items = new ArrayList<ImageItem>();
		for (String path : checked) {
			ImageItem item = null;
			for (ImageItem old : Bimp.tempSelectBitmap) {
				if (path.equals(old.imagePath)) {
					item = old;
					break;
				}
			}
			if (item == null) {
				item = new ImageItem();
				item.imagePath = path;
			}
			items.add(item);
		}
		Bimp.tempSelectBitmap.clear();
		Bimp.tempSelectBitmap.addAll(items);
		finish();
	}

	/**
	 * 图片格子：图片和勾选框
	 */
	private class AlbumAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return files.size();
		}

		@Override
		public Object getItem(int position) {
			return files.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_album, parent, false);
				// 正方形的格子
				convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						getResources().getDisplayMetrics().widthPixels / COLUMNS));
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			LocalImageHelper.LocalFile file = files.get(position);
			holder.image.setRotation(file.getOrientation());
			ImageLoader.getInstance().displayImage(file.getThumbnailUri(), holder.image, options);
			// 没有勾选的图片时不必查询路径
			holder.checkbox.setChecked(!checked.isEmpty() && checked.contains(pathOf(position)));
			return convertView;
		}
	}

	private static class ViewHolder {
		ImageView image;
		CheckBox checkbox;
	}
}
