/*
 * Moves a header row by its top padding. −height hides it, 0 shows it fully, and values in between
 * follow the finger. onTouchEvent first feeds the GestureDetector for taps on the blank area, then
 * tracks the pull from mStartY. On release it either enters the refreshing state or folds the
 * header back. mCloseHead, posted by onRefreshComplete, leaves that state. The listener also hears
 * onSizeChanged and onFinishInflate.
 */
package com.zenbevel.cyclone.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sellatec.cyclone.R;

/**
 * A ListView with pull-to-refresh: pulling the list down at its top past the height of the header
 * (layout listview_refresh) and releasing calls OnRefreshListener.onRefresh; the header stays open
 * until onRefreshComplete. Taps on the blank area below the rows are reported too.
 */
public class TListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();

		void onSizeChanged();

		void onFinishInflate();

		void onBlankSingleClick();

		void onBlankDoubleClick();
	}

	private OnRefreshListener mListener;
	private View mHeadView;
	private TextView mTipsView;
	private int mHeadHeight;
	/** Y where the pull started, -1 when the list is not at its top. */
	private int mStartY = -1;
	/**
	 * True from the release that calls onRefresh until mCloseHead runs. While it is true the
	 * header's resting padding is 0 instead of −height.
	 */
	private boolean mRefreshing;
	private GestureDetector mGestureDetector;

	private Runnable mCloseHead = new Runnable() {
		@Override
		public void run() {
			// Clears the refreshing state and resets the tip before folding, so the next pull
			// starts from the hidden position.
			mRefreshing = false;
			mTipsView.setText(R.string.drop_down_to_refresh);
			setHeadPadding(-mHeadHeight);
		}
	};

	public TListView(Context context) {
		super(context);
		init(context);
	}

	public TListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mHeadView = LayoutInflater.from(context).inflate(R.layout.listview_refresh, this, false);
		mTipsView = (TextView) mHeadView.findViewById(R.id.head_tipsTextView);
		// Measured with no limits before any layout, to learn the header's natural height.
		mHeadView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeadHeight = mHeadView.getMeasuredHeight();
		// A negative top padding equal to the height pushes all of the header out of view.
		setHeadPadding(-mHeadHeight);
		// Added in the constructor, so it comes before any setAdapter call. false makes the header
		// row unselectable.
		addHeaderView(mHeadView, null, false);

		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// A single tap is confirmed only once no second tap follows. A double tap
				// therefore never also reports a single tap.
				if (mListener != null && isBlank(e)) {
					mListener.onBlankSingleClick();
				}
				return false;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (mListener != null && isBlank(e)) {
					mListener.onBlankDoubleClick();
				}
				return false;
			}
		});
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	/**
	 * Ends the refresh: the header folds away after delayMillis.
	 */
	public void onRefreshComplete(int delayMillis) {
		// The pending close is removed first, so a second call restarts the delay instead of
		// running a second close.
		removeCallbacks(mCloseHead);
		postDelayed(mCloseHead, delayMillis);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		mGestureDetector.onTouchEvent(ev);
		int y = (int) ev.getY();
		// While refreshing the header stays open; pulling it again past its height calls onRefresh
		// again (the caller then stops its search).
		int closed = mRefreshing ? 0 : -mHeadHeight;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Tracking starts only while row 0, the header, is the first visible row.
			mStartY = getFirstVisiblePosition() == 0 ? y : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			// A pull can also begin partway through a gesture, once scrolling brings row 0 into
			// view.
			if (mStartY == -1 && getFirstVisiblePosition() == 0) {
				mStartY = y;
			}
			if (mStartY != -1) {
				// Half the finger's travel, never negative. Example: with a 60-px header, a 150-px
				// drag gives a pull of 75. That is at least 60, so the tip says release, and the
				// padding is −60 + 75 = 15.
				int pull = Math.max((y - mStartY) / 2, 0);
				setHeadPadding(closed + pull);
				if (!mRefreshing) {
					mTipsView.setText(pull >= mHeadHeight ? R.string.release_to_refresh : R.string.drop_down_to_refresh);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The threshold is recomputed from the release point. A cancel never starts a refresh,
			// and nothing starts without a listener.
			if (ev.getAction() == MotionEvent.ACTION_UP && mStartY != -1 && mListener != null
					&& (y - mStartY) / 2 >= mHeadHeight) {
				mRefreshing = true;
				mTipsView.setText(R.string.refreshing);
				// Padding 0 shows exactly the header's height while the refresh runs.
				setHeadPadding(0);
				mListener.onRefresh();
			} else {
				setHeadPadding(closed);
			}
			// Cleared for every release or cancel, so the next gesture starts fresh.
			mStartY = -1;
			break;
		}
		// ListView still receives every event, so scrolling and row clicks work as usual.
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Reported only if a listener is already set when the size changes.
		if (mListener != null) {
			mListener.onSizeChanged();
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Reported only if a listener is already set by the time inflation finishes.
		if (mListener != null) {
			mListener.onFinishInflate();
		}
	}

	private boolean isBlank(MotionEvent e) {
		// True when the point is on no row, the header row included.
		return pointToPosition((int) e.getX(), (int) e.getY()) == INVALID_POSITION;
	}

	private void setHeadPadding(int top) {
		mHeadView.setPadding(mHeadView.getPaddingLeft(), top, mHeadView.getPaddingRight(), mHeadView.getPaddingBottom());
	}
}
