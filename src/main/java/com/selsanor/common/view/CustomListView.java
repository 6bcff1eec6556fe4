/*
 * Extends ListView with pull-down-to-refresh and a load-more footer. onTouchEvent tracks a
 * vertical drag that begins while the top row is showing and moves a four-state machine.
 * changeHeaderViewByState maps each state to the header's top padding, tip text and spinner.
 * addFooter attaches the footer, and onLoad fires the load listener when the footer is clicked or
 * scrolling stops on the last row. Refresh and load guard each other: a drag is ignored while
 * loading, and a load is refused while refreshing. The caller must call onRefreshComplete to
 * release both.
 */
package com.selsanor.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selsanor.common.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 下拉刷新、上拉加载更多的ListView<br>
 * 头部（head）下拉后松开触发OnRefreshListener；底部“加载更多”（listfooter_more）由addFooter()/removeFooter()显示或去掉，
 * 点击或滚动到底部触发OnLoadListener。每页条数为loadItemNum，不足一页时调用方去掉底部。
 * 刷新或加载结束后调用onRefreshComplete()。
 */
public class CustomListView extends ListView implements AbsListView.OnScrollListener {

	/** 每页条数 */
	public int loadItemNum = 10;

	/**
	 * Header states. Only onTouchEvent and onRefreshComplete change them, and
	 * changeHeaderViewByState redraws the header after each change.
	 */
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	/** 实际下拉距离与头部移动距离之比 */
	private static final int RATIO = 2;

	private LinearLayout headView;
	private TextView tvTips;
	private TextView tvLastUpdated;
	private View progressBar;
	/**
	 * Natural header height. The header hides at top padding -headContentHeight, and the scaled
	 * pull must reach this value to arm the refresh.
	 */
	private int headContentHeight;

	private View footView;
	private TextView tvLoadNum;
	private View ivLoading;
	private boolean isFooterAdded = false;
	private boolean isLoading = false;

	private int state = DONE;
	/**
	 * Set when startY holds the Y where the current refresh-eligible drag started; cleared on
	 * ACTION_UP and ACTION_CANCEL.
	 */
	private boolean isRecored = false;
	private int startY;
	/**
	 * Cached by onScroll as adapter positions. These positions include the header at 0 and the
	 * footer when it is added.
	 */
	private int firstItemIndex;
	private int lastItemIndex;

	private OnRefreshListener refreshListener;
	private OnLoadListener loadListener;

	public CustomListView(Context context) {
		super(context);
		init(context);
	}

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// The list is passed as parent without attaching, so the XML layout params are kept for
		// measureView.
		headView = (LinearLayout) inflater.inflate(R.layout.head, this, false);
		tvTips = (TextView) headView.findViewById(R.id.head_tipsTextView);
		tvLastUpdated = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		progressBar = headView.findViewById(R.id.head_progressBar);
		// The header is measured before any layout pass so its height is known; the negative top
		// padding then pushes it entirely above the list edge.
		measureView(headView);
		headContentHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -headContentHeight, 0, 0);
		// Added as a non-selectable header at position 0, which is why firstItemIndex == 0 means
		// the list is scrolled to the top.
		addHeaderView(headView, null, false);

		// Inflated here but not attached; it shows only after addFooter.
		footView = inflater.inflate(R.layout.listfooter_more, this, false);
		tvLoadNum = (TextView) footView.findViewById(R.id.tv_loadnum);
		ivLoading = footView.findViewById(R.id.iv_loading);
		footView.findViewById(R.id.layout_loadmore).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onLoad();
			}
		});

		setOnScrollListener(this);
	}

	/** 显示“加载更多” */
	public void addFooter() {
		// The flag keeps the same view from being added twice.
		if (!isFooterAdded) {
			addFooterView(footView, null, false);
			isFooterAdded = true;
		}
		// Resets the label and spinner in case the footer was last left in the loading look.
		tvLoadNum.setText("加载更多");
		ivLoading.setVisibility(View.GONE);
	}

	/** 去掉“加载更多”（已是最后一页） */
	public void removeFooter() {
		if (isFooterAdded) {
			removeFooterView(footView);
			isFooterAdded = false;
		}
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void setonLoadListener(OnLoadListener loadListener) {
		this.loadListener = loadListener;
	}

	/** 刷新或加载结束：收起头部，恢复底部 */
	public void onRefreshComplete() {
		state = DONE;
		isLoading = false;
		// Stamped with the current month-day and hour:minute each time a refresh or load ends.
		tvLastUpdated.setText("最近更新：" + new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date()));
		changeHeaderViewByState();
		if (isFooterAdded) {
			tvLoadNum.setText("加载更多");
			ivLoading.setVisibility(View.GONE);
		}
	}

	private void onRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	private void onLoad() {
		// Refuses to load when there is no listener, a load is already running, a refresh is
		// running, or the footer is not shown.
		if (loadListener == null || isLoading || state == REFRESHING || !isFooterAdded) {
			return;
		}
		isLoading = true;
		tvLoadNum.setText("正在加载...");
		ivLoading.setVisibility(View.VISIBLE);
		loadListener.onLoad();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		firstItemIndex = firstVisibleItem;
		// Last visible position. For example, first 5 with 8 visible gives 12. It is compared with
		// getCount() - 1, which counts the header and footer rows too.
		lastItemIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 停止滚动时已到底部则加载下一页
		if (scrollState == SCROLL_STATE_IDLE && isFooterAdded && lastItemIndex == getCount() - 1) {
			// Reached only when the footer row itself is the last visible item.
			onLoad();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (refreshListener != null) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Records the start point only when the list is at the top and no start is
					// held yet.
					if (firstItemIndex == 0 && !isRecored) {
						isRecored = true;
						startY = (int) event.getY();
					}
					break;

				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					if (state == PULL_TO_REFRESH) {
						state = DONE;
						changeHeaderViewByState();
					} else if (state == RELEASE_TO_REFRESH) {
						state = REFRESHING;
						changeHeaderViewByState();
						onRefresh();
					}
					isRecored = false;
					break;

				case MotionEvent.ACTION_MOVE:
					int tempY = (int) event.getY();
					// If the list reaches the top partway through a drag, recording starts here,
					// so the pull is measured from this point rather than from ACTION_DOWN.
					if (!isRecored && firstItemIndex == 0) {
						isRecored = true;
						startY = tempY;
					}
					if (state != REFRESHING && isRecored && !isLoading) {
						// Finger travel is divided by RATIO. For example, with headContentHeight
						// 60, a 150 px move gives pull 75. From PULL_TO_REFRESH that reaches 60
						// and switches to RELEASE_TO_REFRESH, with padding 75 - 60 = 15.
						int pull = (tempY - startY) / RATIO;
						if (state == RELEASE_TO_REFRESH) {
							// Jumps back to position 0 while the header is being pulled.
							setSelection(0);
							if (pull < headContentHeight && pull > 0) {
								state = PULL_TO_REFRESH;
								changeHeaderViewByState();
							} else if (pull <= 0) {
								state = DONE;
								changeHeaderViewByState();
							}
						} else if (state == PULL_TO_REFRESH) {
							setSelection(0);
							if (pull >= headContentHeight) {
								state = RELEASE_TO_REFRESH;
								changeHeaderViewByState();
							} else if (pull <= 0) {
								state = DONE;
								changeHeaderViewByState();
							}
						} else if (state == DONE && pull > 0) {
							state = PULL_TO_REFRESH;
							changeHeaderViewByState();
						}
						if (state == PULL_TO_REFRESH || state == RELEASE_TO_REFRESH) {
							// Header padding follows the pull: -headContentHeight at pull 0, and 0
							// when the header is fully shown.
							headView.setPadding(0, pull - headContentHeight, 0, 0);
						}
					}
					break;
			}
		}
		// Every event still goes to ListView, so normal scrolling and item clicks keep working.
		return super.onTouchEvent(event);
	}

	private void changeHeaderViewByState() {
		switch (state) {
			case RELEASE_TO_REFRESH:
				progressBar.setVisibility(View.GONE);
				tvTips.setText("松开刷新");
				break;
			case PULL_TO_REFRESH:
				progressBar.setVisibility(View.GONE);
				tvTips.setText("下拉刷新");
				break;
			case REFRESHING:
				// The header stays fully shown while refreshing until onRefreshComplete returns
				// the state to DONE.
				headView.setPadding(0, 0, 0, 0);
				progressBar.setVisibility(View.VISIBLE);
				tvTips.setText("正在刷新...");
				break;
			case DONE:
			default:
				headView.setPadding(0, -headContentHeight, 0, 0);
				progressBar.setVisibility(View.GONE);
				tvTips.setText("下拉刷新");
				break;
		}
	}

	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		// A freshly inflated view may carry no params; the default is full width and wrap-content
		// height.
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// Width is measured against an unspecified parent spec. Height is exact only for a fixed
		// positive layout height; otherwise it is unspecified, so the header reports its natural
		// height.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int childHeightSpec;
		if (p.height > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(p.height, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadListener {
		void onLoad();
	}
}
