/*
 * Lets the user pick up to PublicWay.num photos from the device's media store, shown in a
 * three-column grid. onCreate first fills the checked path list from Bimp.tempSelectBitmap. It
 * then loads the images as soon as read permission is available, either at once or after the
 * permission result arrives. Each tap toggles a path in checked and refreshes the count in the
 * title bar. The done button rebuilds Bimp.tempSelectBitmap from checked, in checked order, while
 * the back button leaves it untouched; grid cells ask isChecked, which looks up file paths lazily
 * through pathOf.
 */
package com.valmetec.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.TextView;

import com.example.localalbum.common.LocalImageHelper;
import com.example.localalbum.ui.LocalAlbum;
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
		// Existing selections are pre-checked by path and keep their order, so confirm can match
		// them back to their ImageItem objects.
		for (ImageItem item : Bimp.tempSelectBitmap) {
			checked.add(item.imagePath);
		}
		adapter = new AlbumAdapter();
		gridview.setAdapter(adapter);
		gridview.setEmptyView(emptyText);
		updateCount();
		// When permission still has to be granted, loading waits for onRequestPermissionsResult
		// with REQUEST_READ_IMAGES.
		if (LocalAlbum.canReadImages(this, REQUEST_READ_IMAGES)) {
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
		// A fresh array of nulls, one entry per file, drops any paths from an earlier load; pathOf
		// fills the entries on demand.
		paths = new String[files.size()];
		adapter.notifyDataSetChanged();
	}

	/**
	 * 第position张图片的文件路径，读不到时为null
	 */
	private String pathOf(int position) {
		// position must be below files.size(). A null entry is looked up again on every call, so a
		// path that could not be read stays null and is retried next time.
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
		// A checked path can always be removed, but a new one is refused once the limit is
		// reached. With PublicWay.num 9 and 9 checked, tapping a new image only shows the toast
		// and nothing is redrawn; tapping a checked one drops the count to 8.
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
		// Shows 完成(2/9) when two images are checked and nine are allowed.
		titlebar.setRightText("完成(" + checked.size() + "/" + PublicWay.num + ")");
	}

	/**
	 * 把勾选的图片写回Bimp.tempSelectBitmap，已有的图片保留原来的ImageItem
	 */
	private void confirm() {
		ArrayList<ImageItem> items = new ArrayList<ImageItem>();
		for (String path : checked) {
			ImageItem item = null;
			// An ImageItem already in the list is reused for the same path, so whatever it carries
			// is kept; only new paths get a fresh item holding just imagePath.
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
		// The shared list is cleared and refilled in place rather than replaced, so a page holding
		// the same list sees the result; images that were unchecked drop out here.
		Bimp.tempSelectBitmap.clear();
		Bimp.tempSelectBitmap.addAll(items);
		finish();
	}

	/**
	 * 图片格子：图片和勾选框
	 */
	private class AlbumAdapter extends LocalAlbum.ImageGridAdapter {

		/**
		 * Cells are square, with a side of a third of the screen width, e.g. 1080 / 3 = 360
		 * pixels; files is handed over as the adapter's data.
		 */
		AlbumAdapter() {
			// 正方形的格子
			super(files, getResources().getDisplayMetrics().widthPixels / COLUMNS);
		}

		@Override
		protected ViewGroup newCell(ViewGroup parent) {
			return (ViewGroup) mInflater.inflate(R.layout.item_album, parent, false);
		}

		@Override
		protected boolean isChecked(int position) {
			// 没有勾选的图片时不必查询路径
			return !checked.isEmpty() && checked.contains(pathOf(position));
		}
	}
}
