// Stands in for SlideExpandableListAdapter of SlideExpandableListView (com.tjerkw.slideexpandable),
// which no registry serves: written from the app's use.
package com.tjerkw.slideexpandable.library;

import android.database.DataSetObserver;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

/**
 * Wraps a list adapter: in each row, a click on the toggle view (toggleButtonId) shows or hides the
 * row's expandable view (expandableViewId), which starts hidden. Each row keeps its state.
 */
public class SlideExpandableListAdapter extends BaseAdapter implements WrapperListAdapter {

	private final ListAdapter mWrapped;
	private final int mToggleButtonId;
	private final int mExpandableViewId;
	/** Positions whose expandable view is open. */
	private final SparseBooleanArray mOpen = new SparseBooleanArray();

	public SlideExpandableListAdapter(ListAdapter wrapped, int toggleButtonId, int expandableViewId) {
		mWrapped = wrapped;
		mToggleButtonId = toggleButtonId;
		mExpandableViewId = expandableViewId;
	}

	@Override
	public ListAdapter getWrappedAdapter() {
		return mWrapped;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = mWrapped.getView(position, convertView, parent);
		View toggle = row.findViewById(mToggleButtonId);
		final View expandable = row.findViewById(mExpandableViewId);
		if (expandable != null) {
			expandable.clearAnimation();
			expandable.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
			expandable.setVisibility(mOpen.get(position) ? View.VISIBLE : View.GONE);
		}
		if (toggle != null && expandable != null) {
			toggle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					boolean open = !mOpen.get(position);
					mOpen.put(position, open);
					if (((View) expandable.getParent()).getWidth() == 0 || !open && expandable.getHeight() == 0) {
						// Not laid out, or nothing shown to fold away: no animation.
						expandable.setVisibility(open ? View.VISIBLE : View.GONE);
						return;
					}
					ExpandCollapseAnimation animation = new ExpandCollapseAnimation(expandable, open);
					animation.setDuration(300);
					expandable.startAnimation(animation);
				}
			});
		}
		return row;
	}

	@Override
	public int getCount() {
		return mWrapped.getCount();
	}

	@Override
	public Object getItem(int position) {
		return mWrapped.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return mWrapped.getItemId(position);
	}

	@Override
	public boolean hasStableIds() {
		return mWrapped.hasStableIds();
	}

	@Override
	public int getViewTypeCount() {
		return mWrapped.getViewTypeCount();
	}

	@Override
	public int getItemViewType(int position) {
		return mWrapped.getItemViewType(position);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return mWrapped.areAllItemsEnabled();
	}

	@Override
	public boolean isEnabled(int position) {
		return mWrapped.isEnabled(position);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		mWrapped.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		mWrapped.unregisterDataSetObserver(observer);
	}
}
