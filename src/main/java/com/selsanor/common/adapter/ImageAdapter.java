/*
 * Adapts a list of string-keyed maps into rows that each show an image and an optional caption.
 * getView reuses rows through a ViewHolder kept as the row's tag, then picks the image source from
 * the map. A "fname" entry is loaded through ImageUtil with no URL. Otherwise the "thumb" path is
 * appended to DataProvider.SERVER_URL, with a local path built from the "id" or "pid" entry. The
 * list is kept by reference, not copied.
 */
package com.selsanor.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selsanor.common.R;
import com.selsanor.common.data.DataProvider;
import com.selsanor.common.util.ImageUtil;
import com.selsanor.common.util.MLog;

import java.util.HashMap;
import java.util.List;

public class ImageAdapter extends BaseAdapter {

	private static final String TAG = "ImageAdapter";

	private List<HashMap<String, Object>> mList;
	private Context ctx;

	public ImageAdapter(Context c, List<HashMap<String, Object>> list) {
		ctx = c;
		mList = list;
		// The list must be non-null, because its size is read here at once.
		MLog.i(TAG, "list.size:" + list.size());
	}
	

	public int getCount() {
		return mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		// The id is just the position, so ids shift whenever the list's order or length changes.
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		MLog.i(TAG, "getView一次");

		HashMap<String, Object> photo = mList.get(position);

		ViewHolder viewHolder;
		// A recycled row already holds its ViewHolder in its tag, so lookups by id happen only
		// when a row is first inflated.
		if (convertView != null) {
			viewHolder = (ViewHolder) convertView.getTag();

		} else {

			viewHolder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(ctx);

			convertView = inflater.inflate(R.layout.photo_list_item,
					null);
			viewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.imageview);
			viewHolder.tvName = (TextView) convertView
					.findViewById(R.id.tvName);

			convertView.setTag(viewHolder);
		}

		// LinearLayout.LayoutParams takes pixels, so a local-file image is forced to 120x120 px
		// whatever the screen density.
		if (photo.containsKey("fname")) {
			viewHolder.imageView.setLayoutParams(new LinearLayout.LayoutParams(
					120, 120));

			ImageUtil.getIntance(ctx).asyncLoadImage(null,
					photo.get("fname").toString(), viewHolder.imageView);

		} else {
			String thumb = (String) photo.get("thumb");

			int pid = 0;

			// "id" wins over "pid". When neither is present, pid stays 0 and the local path is
			// built from (0, "", 0) instead of (10, "", pid).
			if (photo.containsKey("id")) {
				pid = (Integer) photo.get("id");
			} else if (photo.containsKey("pid")) {
				pid = (Integer) photo.get("pid");
			}
			if (pid != 0) {
				ImageUtil.getIntance(ctx).asyncLoadImage(
						DataProvider.SERVER_URL + thumb,
						ImageUtil.getIntance(ctx).getLocalPath(10, "", pid),
						viewHolder.imageView);
			} else {
				ImageUtil.getIntance(ctx).asyncLoadImage(
						DataProvider.SERVER_URL + thumb,
						ImageUtil.getIntance(ctx).getLocalPath(0, "", 0),
						viewHolder.imageView);
			}
		}
		// Visibility is set in both branches because a recycled row may still show the previous
		// item's caption.
		if (photo.containsKey("item_name")) {
			viewHolder.tvName.setText((String) photo.get("item_name"));

			viewHolder.tvName.setVisibility(View.VISIBLE);
		} else {
			viewHolder.tvName.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	static class ViewHolder {
		ImageView imageView;
		TextView tvName;
	}

}
