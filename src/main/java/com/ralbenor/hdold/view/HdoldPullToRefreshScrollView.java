/*
 * Scroll view that pulls both ways, routing a top pull to refresh() and a bottom pull to
 * loadMore() on one onRefresh listener, as the grid and list variants do. It also builds its own
 * inner ScrollView and lets this outer view decide how far that view scrolls toward a focused
 * child; the answer here is 0, so the content stays still when focus moves. Only the XML
 * constructor sets the labels, Mode.BOTH and the dispatch.
 */
package com.ralbenor.hdold.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.OverscrollHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

public class HdoldPullToRefreshScrollView extends PullToRefreshScrollView {

	private onRefresh listener;

	public void setListener(onRefresh listener) {
		this.listener = listener;
	}

	/**
	 * ScrollView asks this when a child takes focus or requests a rectangle on screen, and 0 means
	 * scroll by no pixels. A subclass can override it to bring back scrolling toward the focused
	 * child.
	 */
	protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
		return 0;
	}

	/**
	 * The inner scroll view is the one that scrolls to a focused child, so it asks this view how
	 * far; it passes its over-scroll on as the library's own does.
	 */
	@Override
	protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
		ScrollView scrollView = new ScrollView(context, attrs) {
			@Override
			protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
				return HdoldPullToRefreshScrollView.this.computeScrollDeltaToGetChildRectOnScreen(rect);
			}

			@Override
			protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
					int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
				// Super runs first, so the ScrollView's own clamped scroll and its return value
				// stay unchanged; the helper then hands the over-scroll to the outer view. Its
				// argument order (deltaX, scrollX, deltaY, scrollY) differs from this method's.
				boolean returnValue = super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX,
						scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
				OverscrollHelper.overScrollBy(HdoldPullToRefreshScrollView.this, deltaX, scrollX, deltaY, scrollY,
						scrollRangeY, isTouchEvent);
				return returnValue;
			}
		};
		// This is the id the library gives its own inner scroll view, so anything that looks the
		// view up or saves its state by that id still finds it.
		scrollView.setId(com.handmark.pulltorefresh.library.R.id.scrollview);
		return scrollView;
	}

	public HdoldPullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLabelTop("下拉刷新", "数据加载中", "松开刷新数据");
		setMode(Mode.BOTH);
		setLabelBottom("上拉加载更多", "数据加载中", "松开加载更多");
		setOnRefreshListener(new OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				if (null != listener) {
					if (isHeaderShown()) {
						listener.refresh();
					} else if (isFooterShown()) {
						listener.loadMore();
					}
				}
			}
		});
	}

	public HdoldPullToRefreshScrollView(Context context, Mode mode, AnimationStyle style) {
		super(context, mode, style);
	}

	public HdoldPullToRefreshScrollView(Context context, Mode mode) {
		super(context, mode);
	}

	public HdoldPullToRefreshScrollView(Context context) {
		super(context);
	}

	public void setLabelTop(String pullLable, String refreshingLabel, String releaseLabel) {
		getLoadingLayoutProxy().setPullLabel(pullLable);// 刚下拉时，显示的提示
		getLoadingLayoutProxy().setRefreshingLabel(refreshingLabel);// 刷新时
		getLoadingLayoutProxy().setReleaseLabel(releaseLabel);// 下拉达到一定距离时，显示的提示
	}

	public void setLabelBottom(String pullLable, String refreshingLabel, String releaseLabel) {
		getLoadingLayoutProxy(false, true).setPullLabel(pullLable);// 刚上拉时，显示的提示
		getLoadingLayoutProxy(false, true).setRefreshingLabel(refreshingLabel);// 加载时
		getLoadingLayoutProxy(false, true).setReleaseLabel(releaseLabel);// 上拉达到一定距离时，显示的提示
	}

	/**
	 * 判断是否滑到了底部
	 */
	public boolean isFooterShown() {
		return getFooterLayout().isShown();
	}

	/**
	 * 判断是否滑到了顶部，这里的顶部包括HeaderView
	 */
	public boolean isHeaderShown() {
		return getHeaderLayout().isShown();
	}

	public interface onRefresh {
		void refresh();

		void loadMore();
	}
}
