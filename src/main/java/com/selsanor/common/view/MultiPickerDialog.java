/*
 * Full-screen multi-select dialog built from two JSON strings: data, an array of key/value items
 * shown in a list, and set, an array of integer keys to pre-check. Items are parsed and marked in
 * onCreate, and tapping a row toggles its checked flag on the adapter's list. getSelectString
 * serialises the checked keys back into an array string. The owner attaches the confirm action
 * with setConfirmButtonListener and reads the result there; the title, confirm and checked-mark
 * colors come from AppConfig.
 */
package com.selsanor.common.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.selsanor.common.R;
import com.selsanor.common.adapter.BaseListAdapter;
import com.selsanor.common.bean.ApiMultiTabViewBean;
import com.selsanor.common.util.AppConfig;

import java.util.List;

public class MultiPickerDialog extends Dialog {
    private Context ctx;
    private View contentView;
    private TextView tvCancel, tvConfirm, tvTitle;
    private ListView listView;
    private MultilAdapter adapter;
    /**
     * Raw constructor arguments; they are only used once onCreate runs.
     */
    private String title, set, data;

    public MultiPickerDialog(Context context, String title, String set, String data) {
        super(context, R.style.DialogTheme);
        ctx = context;
        this.title = title;
        this.set = set;
        this.data = data;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView = LayoutInflater.from(ctx).inflate(R.layout.view_multipicker, null);
        tvCancel = (TextView) contentView.findViewById(R.id.tvCancel);
        tvTitle = (TextView) contentView.findViewById(R.id.tvTitle);
        tvConfirm = (TextView) contentView.findViewById(R.id.tvConfirm);
        listView = (ListView) contentView.findViewById(R.id.listView);

        // data must be a JSON array; the parsed list goes to the adapter and becomes the list that
        // toggles and getSelectString work on.
        List<ApiMultiTabViewBean> listData = JSON.parseArray(data, ApiMultiTabViewBean.class);
        // A null or empty set skips pre-selection. Otherwise an item is checked when its key
        // equals any key in set: "[2,5]" checks the items with k 2 and 5, and keys absent from
        // data are ignored.
        if (!TextUtils.isEmpty(set)) {
            List<Integer> selectData = JSON.parseArray(set, Integer.class);
            for (int i = 0; i < listData.size(); i++) {
                for (int y = 0; y < selectData.size(); y++) {
                    if (listData.get(i).getK() == selectData.get(y)) {
                        listData.get(i).setChecked(true);
                        break;
                    }
                }
            }
        }

        adapter = new MultilAdapter(ctx, listData);
        listView.setAdapter(adapter);
        tvTitle.setText(title);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Flips the flag on the tapped item, then redraws the list so that row's mark and
                // color change.
                if (adapter.getList().get(position).isChecked()) {
                    adapter.getList().get(position).setChecked(false);
                } else {
                    adapter.getList().get(position).setChecked(true);
                }
                adapter.notifyDataSetChanged();
            }
        });

        // Color.parseColor throws IllegalArgumentException for a main-color string it cannot read.
        tvTitle.setTextColor(Color.parseColor(AppConfig.getInstance(ctx).getMultiPickerBean().getMainColor()));
        tvConfirm.setTextColor(Color.parseColor(AppConfig.getInstance(ctx).getMultiPickerBean().getMainColor()));
        setContentView(contentView);
        // Set after setContentView so the dialog window fills the screen in both directions.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    /**
     * tvConfirm is only assigned in onCreate, so this must be called after the dialog has been
     * created, for example after show().
     */
    public void setConfirmButtonListener(View.OnClickListener listener) {
        tvConfirm.setOnClickListener(listener);
    }

    /**
     * Appends checked keys in list order: keys 3 and 7 give "[3,7,]", and the replace drops the
     * trailing comma to "[3,7]". With nothing checked it returns an empty string, not "[]".
     */
    public String getSelectString() {
        StringBuffer sb = new StringBuffer();
        boolean isHasCheck = false;
        sb.append("[");
        for (int i = 0; i < adapter.getList().size(); i++) {
            if (adapter.getList().get(i).isChecked()) {
                sb.append(adapter.getList().get(i).getK()).append(",");
                isHasCheck = true;
            }
        }
        sb.append("]");
        if (!isHasCheck) {
            return "";
        }
        return sb.toString().replace(",]","]");
    }

    public class MultilAdapter extends BaseListAdapter<ApiMultiTabViewBean> {
        public MultilAdapter(Context context, List<ApiMultiTabViewBean> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ApiMultiTabViewBean info = getItem(position);
            ViewHolder v;
            // Holder pattern: a new row inflates the item layout and caches its two TextViews in
            // the tag, while a recycled row reuses them, so both branches below must set text and
            // color.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.view_multipicker_item, parent, false);
                v = new ViewHolder();
                v.tvSelect = (TextView) convertView.findViewById(R.id.tvSelect);
                v.tvSelect.setTypeface(app.getTypeface());
                v.tvName = (TextView) convertView.findViewById(R.id.tvName);
                convertView.setTag(v);
            } else {
                v = (ViewHolder) convertView.getTag();
            }
            v.tvName.setText(info.getV());
            // Checked rows show one glyph in the main color and unchecked rows another in a fixed
            // grey; both glyphs depend on the typeface set on tvSelect.
            if (info.isChecked()) {
                v.tvSelect.setText("\ue618");
                v.tvSelect.setTextColor(Color.parseColor(AppConfig.getInstance(ctx).getMultiPickerBean().getMainColor()));
            } else {
                v.tvSelect.setText("\ue619");
                v.tvSelect.setTextColor(0xffC2C2C2);
            }
            return convertView;
        }

        class ViewHolder {
            TextView tvName, tvSelect;
        }
    }
}
