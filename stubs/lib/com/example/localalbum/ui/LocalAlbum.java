// Stands in for the LocalAlbum screen of the LocalAlbum picker code (com.example.localalbum), which no
// registry serves: written from the app's calls. Its views are built in code.
package com.example.localalbum.ui;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.localalbum.common.LocalImageHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.valmetec.data.Constant;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks images of the device: shows them in a grid and lets the user check as many as the calling
 * screen still takes (it has the count given in the extra "shumu", of at most {@link #MAX_COUNT}).
 * "完成" hands the checked images to {@link LocalImageHelper} (result ok), stores the screen's new
 * image count in {@link Constant#tupianshumu} and returns RESULT_OK; "取消" or back returns nothing.
 */
public class LocalAlbum extends BaseActivity {

	/** The most images a screen takes (the callers show "n/15"). */
	private static final int MAX_COUNT = 15;
	private static final int COLUMNS = 3;
	private static final int REQUEST_READ_IMAGES = 1;

	private LocalImageHelper helper;
	/** Images the calling screen already has. */
	private int already;
	private final List<LocalImageHelper.LocalFile> files = new ArrayList<LocalImageHelper.LocalFile>();
	private final List<LocalImageHelper.LocalFile> checked = new ArrayList<LocalImageHelper.LocalFile>();
	private TextView countView;
	private BaseAdapter adapter;

	/** The helper this picker hands its images to. */
	protected LocalImageHelper helper() {
		LocalImageHelper.init(this);
		return LocalImageHelper.getInstance();
	}

	/** The extra that holds how many images the calling screen already has. */
	protected String countExtra() {
		return "shumu";
	}

	/** Stores the calling screen's image count once the checked images are added. */
	protected void storeCount(int count) {
		Constant.tupianshumu = count;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		helper = helper();
		already = getIntent().getIntExtra(countExtra(), helper.getCurrentSize());
		ImageLoader loader = ImageLoader.getInstance();
		if (!loader.isInited()) {
			loader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		}
		setContentView(createViews());
		updateCount();
		if (canReadImages(this, REQUEST_READ_IMAGES)) {
			loadImages();
		}
	}

	/**
	 * Whether the activity may read the device's images; if not, asks for it (the answer comes to its
	 * onRequestPermissionsResult with requestCode). The app's album screen asks the same way.
	 */
	public static boolean canReadImages(Activity activity, int requestCode) {
		String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES
				: Manifest.permission.READ_EXTERNAL_STORAGE;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
			activity.requestPermissions(new String[] { permission }, requestCode);
			return false;
		}
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == REQUEST_READ_IMAGES) {
			// Without the permission the query finds nothing and the grid says so.
			loadImages();
		}
	}

	private void loadImages() {
		files.clear();
		files.addAll(helper.queryImages());
		adapter.notifyDataSetChanged();
	}

	/** How many more images the calling screen takes. */
	private int available() {
		return Math.max(0, MAX_COUNT - already);
	}

	private void toggle(int position) {
		LocalImageHelper.LocalFile file = files.get(position);
		if (checked.contains(file)) {
			checked.remove(file);
		} else if (checked.size() >= available()) {
			Toast.makeText(this, "最多还能选择" + available() + "张图片", Toast.LENGTH_SHORT).show();
			return;
		} else {
			checked.add(file);
		}
		updateCount();
		adapter.notifyDataSetChanged();
	}

	private void updateCount() {
		countView.setText("已选择 " + checked.size() + "/" + available());
	}

	private void confirm() {
		helper.getCheckedItems().clear();
		helper.getCheckedItems().addAll(checked);
		helper.setResultOk(true);
		storeCount(already + checked.size());
		setResult(RESULT_OK);
		finish();
	}

	private View createViews() {
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		LinearLayout bar = new LinearLayout(this);
		bar.setBackgroundColor(Color.rgb(0x33, 0x33, 0x33));
		bar.setGravity(Gravity.CENTER_VERTICAL);
		int padding = dp(12);
		TextView cancel = barText("取消");
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		countView = barText(null);
		countView.setGravity(Gravity.CENTER);
		TextView done = barText("完成");
		done.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				confirm();
			}
		});
		bar.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(48)));
		bar.addView(countView, new LinearLayout.LayoutParams(0, dp(48), 1));
		bar.addView(done, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(48)));
		bar.setPadding(padding, 0, padding, 0);
		root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		FrameLayout content = new FrameLayout(this);
		GridView grid = new GridView(this);
		grid.setNumColumns(COLUMNS);
		grid.setHorizontalSpacing(dp(2));
		grid.setVerticalSpacing(dp(2));
		adapter = new ImageAdapter((getResources().getDisplayMetrics().widthPixels - dp(2) * (COLUMNS - 1)) / COLUMNS);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				toggle(position);
			}
		});
		TextView empty = new TextView(this);
		empty.setText("没有可选择的图片");
		empty.setTextColor(Color.DKGRAY);
		empty.setGravity(Gravity.CENTER);
		content.addView(grid);
		content.addView(empty);
		grid.setEmptyView(empty);
		root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		return root;
	}

	private TextView barText(String text) {
		TextView view = new TextView(this);
		view.setText(text);
		view.setTextColor(Color.WHITE);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		view.setGravity(Gravity.CENTER);
		return view;
	}

	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density);
	}

	/**
	 * The device's images, each a square with a check box.
	 */
	private class ImageAdapter extends ImageGridAdapter {

		ImageAdapter(int cellSize) {
			super(files, cellSize);
		}

		@Override
		protected ViewGroup newCell(ViewGroup parent) {
			FrameLayout cell = new FrameLayout(LocalAlbum.this);
			ImageView image = new ImageView(LocalAlbum.this);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.setBackgroundColor(Color.LTGRAY);
			cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			CheckBox box = new CheckBox(LocalAlbum.this);
			box.setClickable(false);
			box.setFocusable(false);
			cell.addView(box, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
			return cell;
		}

		@Override
		protected boolean isChecked(int position) {
			return checked.contains(files.get(position));
		}
	}

	/**
	 * A grid of images in square cells of cellSize pixels, each the image's thumbnail turned upright
	 * (the cell's first child) and a check box (its second). The app's album screen uses it too, with
	 * cells of its own layout.
	 */
	public abstract static class ImageGridAdapter extends BaseAdapter {

		private final List<LocalImageHelper.LocalFile> files;
		private final int cellSize;
		private final DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).build();

		public ImageGridAdapter(List<LocalImageHelper.LocalFile> files, int cellSize) {
			this.files = files;
			this.cellSize = cellSize;
		}

		/** A new cell: the image and the check box, in this order. */
		protected abstract ViewGroup newCell(ViewGroup parent);

		/** Whether the image at position is checked. */
		protected abstract boolean isChecked(int position);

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
			ViewGroup cell = (ViewGroup) convertView;
			if (cell == null) {
				cell = newCell(parent);
				cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellSize));
			}
			LocalImageHelper.LocalFile file = files.get(position);
			ImageView image = (ImageView) cell.getChildAt(0);
			image.setRotation(file.getOrientation());
			ImageLoader.getInstance().displayImage(file.getThumbnailUri(), image, options);
			((CheckBox) cell.getChildAt(1)).setChecked(isChecked(position));
			return cell;
		}
	}
}
