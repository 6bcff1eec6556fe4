package com.selsanor.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.selsanor.common.MyApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表Adapter基类，持有数据list，子类只需实现getView
 *
 * @param <T> 列表项类型
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

	protected LayoutInflater mInflater;
	protected MyApplication app;
	protected List<T> list;

	public BaseListAdapter(Context context) {
		this(context, new ArrayList<T>());
	}

	public BaseListAdapter(Context context, List<T> list) {
		mInflater = LayoutInflater.from(context);
		app = (MyApplication) context.getApplicationContext();
		this.list = list != null ? list : new ArrayList<T>();
	}

	public List<T> getList() {
		return list;
	}

	/**
	 * 替换数据并刷新列表
	 */
	public void setList(List<T> list) {
		this.list = list != null ? list : new ArrayList<T>();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
