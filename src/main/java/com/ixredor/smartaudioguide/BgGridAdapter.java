/*
 * Supplies the four background drawables to a grid as image cells. Each cell spans the full width
 * and is 300 pixels high, with the image stretched to fill it. The item at a position is the
 * drawable's resource id, and the item id is the position itself, so position 0 is bg1 and
 * position 3 is bg4.
 */
package com.ixredor.smartaudioguide;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * The background choices bg1..bg4, one image cell each, in the order that BgConfirmClickListener
 * numbers them.
 */
final class BgGridAdapter extends BaseAdapter {

	private static final int[] BACKGROUNDS = { R.drawable.bg1, R.drawable.bg2, R.drawable.bg3,
			R.drawable.bg4 };

	private final Context context;
	final SettingBgActivity activity;

	BgGridAdapter(Context context, SettingBgActivity activity) {
		this.context = context;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return BACKGROUNDS.length;
	}

	@Override
	public Object getItem(int position) {
		return BACKGROUNDS[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell already has its size and scale type set, so only its image is replaced.
		// Only a new cell gets the layout setup.
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(context);
			imageView.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 300));
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		}
		imageView.setImageResource(BACKGROUNDS[position]);
		return imageView;
	}

}
