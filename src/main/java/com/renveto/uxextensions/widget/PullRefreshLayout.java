/*
 * Shows a pull-to-refresh indicator (a progress spinner and one or two text rows) stacked above a
 * single content child, and moves the child down by mCurrentPullOffset pixels.
 * onInterceptTouchEvent takes over downward drags when the content can't scroll further up, or
 * when the indicator is already showing. onTouchEvent then adds each drag delta to the offset,
 * clamps it between mPullMinOffset and mPullMaxOffset, and starts a refresh once the maximum is
 * passed. On release, mTransitionAnimation eases the offset to the spring offset while refreshing,
 * or to 0 otherwise, and calls requestLayout each frame so onLayout repositions every view;
 * endRefreshing leaves the refreshing state.
 */
package com.renveto.uxextensions.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.BaseInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.ProgressBar;
import android.widget.TextView;

public class PullRefreshLayout extends ViewGroup {

	/**
	 * Both dp limits are turned into pixels in the constructor and in setDescriptionText, minus
	 * 24dp (3 * 8) when the second description row is hidden, which matches that row's height in
	 * onLayout.
	 */
	private static final int PULL_MAX_OFFSET_DP = 144;
	private static final int PULL_SPRING_DP = 96;
	private static final int ANIMATION_DURATION = 200;	// ms

	private View mChildView = null;
	private ProgressBar mProgressBar;
	private TextView mDescriptionLine1;
	private TextView mDescriptionLine2;

	private int mCurrentPullOffset = 0;		// Current offset in pixels.
	private int mPullMinOffset = 0;			// Min allowed offset when pull down in pixels.
	private int mPullMaxOffset;				// Max allowed offset when pull down in pixels.
	private int mPullSpringOffset;			// When max pull offet reached, the offset will be bounce back to this value in pixels.
	private int mYPosition = 0;

	private String mTextIsRefreshing = "Loading...";
	private String mTextNotRefreshing = "Pull to update";
	private String mTextDescription = null;

	private OnRefreshListener mRefreshListener = null;
	private boolean isRefreshing = false;

	private BaseInterpolator mAnimationInterpolator = new DecelerateInterpolator();

	/**
	 * reset() reads isRefreshing, so callers must change the state before restarting the animation
	 * for it to pick the right target.
	 */
	private final Animation mTransitionAnimation = new Animation() {
		private int initialPosition = 0;
		private int moveDist = 0;

		@Override
		public void reset() {
			super.reset();
			int targetOffset = isRefreshing ? mPullSpringOffset : 0;
			this.initialPosition = mCurrentPullOffset;
			// Example: released at 300px while refreshing with a 144px spring offset gives
			// moveDist 156, so the offset eases from 300 down to 144.
			this.moveDist = mCurrentPullOffset - targetOffset;
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			// interpolatedTime is already shaped by the decelerate interpolator, and the offset
			// reaches the target exactly at 1; the int cast truncates between frames.
			mCurrentPullOffset =
					(int) ( this.initialPosition - this.moveDist * interpolatedTime);
			requestLayout();
		}
	};

	public interface OnRefreshListener {

		void onRefresh();

	}

	public PullRefreshLayout(Context context) {
		this(context, null);
	}

	public PullRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Example at density 2: max is 288 - 48 = 240px and spring is 192 - 48 = 144px, since no
		// description row is shown initially.
		mPullMaxOffset = (int) ( PULL_MAX_OFFSET_DP * metrics.density - 3 * 8 * metrics.density);
		mPullSpringOffset = (int) ( PULL_SPRING_DP * metrics.density - 3 * 8 * metrics.density);

		createSubviews();
	}

	private void createSubviews() {
		Context context = this.getContext();

		mDescriptionLine1 = new TextView(context);
		mDescriptionLine1.setText(mTextNotRefreshing);
		mDescriptionLine1.setTextColor(Color.LTGRAY);
		mDescriptionLine1.setGravity(Gravity.CENTER);

		mDescriptionLine2 = new TextView(context);
		mDescriptionLine2.setText(mTextDescription);
		mDescriptionLine2.setTextColor(Color.LTGRAY);
		mDescriptionLine2.setGravity(Gravity.CENTER);

		mProgressBar = new ProgressBar(context);
		mProgressBar.setIndeterminate(true);
		ColorStateList colorStateList = ColorStateList.valueOf(Color.LTGRAY);
		mProgressBar.setIndeterminateTintList(colorStateList);
		mProgressBar.setVisibility(INVISIBLE);

		this.addView(mDescriptionLine1);
		this.addView(mDescriptionLine2);
		this.addView(mProgressBar);
	}

	/**
	 * The text is stored either way but shown only if the layout is currently in the matching
	 * state; otherwise it appears on the next state change.
	 */
	public void setTextForRefreshingState(String text) {
		mTextIsRefreshing = text;
		if ( isRefreshing )
			mDescriptionLine1.setText(text);
	}

	public void setTextForIdleState(String text) {
		mTextNotRefreshing = text;
		if ( !isRefreshing )
			mDescriptionLine1.setText(text);
	}

	/**
	 * A non-null description adds a 24dp row, so both limits grow by 24dp to leave room for it;
	 * null hides the row and restores the smaller limits.
	 */
	public void setDescriptionText(String text) {
		mTextDescription = text;
		mDescriptionLine2.setText(text);

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		if ( mTextDescription != null ) {
			mDescriptionLine2.setVisibility(VISIBLE);
			mPullMaxOffset = (int) ( PULL_MAX_OFFSET_DP * metrics.density);
			mPullSpringOffset = (int) ( PULL_SPRING_DP * metrics.density);
		} else {
			mDescriptionLine2.setVisibility(INVISIBLE);
			mPullMaxOffset = (int) ( PULL_MAX_OFFSET_DP * metrics.density - 3 * 8 * metrics.density);
			mPullSpringOffset = (int) ( PULL_SPRING_DP * metrics.density - 3 * 8 * metrics.density);
		}
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
	}

	/**
	 * reset() must come before start so the animation captures the current offset and the target
	 * for the current state.
	 */
	private void beginTransitionAnimation() {
		mTransitionAnimation.reset();
		mTransitionAnimation.setDuration(PullRefreshLayout.ANIMATION_DURATION);
		mTransitionAnimation.setInterpolator(mAnimationInterpolator);
		this.startAnimation(mTransitionAnimation);
	}

	/**
	 * Runs from a drag past the maximum, notifies the listener, and leaves the offset to the drag
	 * and its release animation; the guard keeps repeated overshoots from calling the listener
	 * again.
	 */
	private void triggerRefresh() {
		if ( !isRefreshing ) {
			isRefreshing = true;
			// Raising the minimum to the spring offset stops the user from dragging the indicator
			// closed while refreshing.
			mPullMinOffset = mPullSpringOffset;
			mDescriptionLine1.setText(mTextIsRefreshing);
			mProgressBar.setVisibility(VISIBLE);
			if ( mRefreshListener != null )
				mRefreshListener.onRefresh();
		}
	}

	/**
	 * Unlike triggerRefresh, this animates the offset to the spring position and does not call the
	 * listener.
	 */
	public void startRefresh() {
		if ( !isRefreshing ) {
			isRefreshing = true;
			mPullMinOffset = mPullSpringOffset;
			mDescriptionLine1.setText(mTextIsRefreshing);
			mProgressBar.setVisibility(VISIBLE);
			beginTransitionAnimation();
		}
	}

	public void endRefreshing() {
		if ( isRefreshing ) {
			isRefreshing = false;
			mPullMinOffset = 0;
			mDescriptionLine1.setText(mTextNotRefreshing);
			mProgressBar.setVisibility(INVISIBLE);
			beginTransitionAnimation();
		}
	}

	/**
	 * Picks the last child that is not one of the three indicator views and caches it; while no
	 * such child exists it stays null and is searched again on later calls.
	 */
	private void locateChildView() {
		if ( mChildView == null ) {
			int count = this.getChildCount();

			for (int i = 0; i < count; i++) {
				View view = this.getChildAt(i);
				if ( view == mProgressBar ) {
					continue;
				} else if ( view == mDescriptionLine1 ) {
					continue;
				} else if ( view == mDescriptionLine2) {
					continue;
				} else {
					mChildView = view;
				}
			}
		}
	}

	/**
	 * The content child is measured to the whole layout, the size onLayout gives it. The
	 * indicator rows lay out their text from the frames onLayout gives them.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		locateChildView();
		if (mChildView != null)
			mChildView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		locateChildView();

		if (mChildView == null) return;

		Rect childRect = new Rect();
		childRect.top = mCurrentPullOffset;
		childRect.left = 0;
		childRect.bottom = b - t;
		childRect.right = r - l;
		mChildView.layout(childRect.left, childRect.top, childRect.right, childRect.bottom);

		DisplayMetrics metrics = getResources().getDisplayMetrics();

		if ( mTextDescription != null ) {
			int rowHeight = (int) ( 3.0f * 8.0f * metrics.density);
			childRect.top -= rowHeight;
			childRect.bottom = childRect.top + rowHeight;
			mDescriptionLine2.layout(childRect.left, childRect.top, childRect.right, childRect.bottom);
		}

		int rowHeight = (int) ( 3.0f * 8.0f * metrics.density);
		childRect.top -= rowHeight;
		childRect.bottom = childRect.top + rowHeight;
		mDescriptionLine1.layout(childRect.left, childRect.top, childRect.right, childRect.bottom);

		rowHeight = (int) ( 4.0f * 8.0f * metrics.density);
		childRect.top -= rowHeight;
		childRect.bottom = childRect.top + rowHeight;
		mProgressBar.layout(childRect.left, childRect.top, childRect.right, childRect.bottom);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean intercepted = false;
		int action = event.getActionMasked();
		// Moving the finger down gives a positive yOffset and direction -1, and
		// canScrollVertically(-1) asks whether the content can still scroll toward its top.
		int direction = 0;  // 0 = stop, 1 = up, -1 = down

		if ( mChildView == null ) locateChildView();

		if ( mChildView == null ) return false;

		switch (action) {
			case MotionEvent.ACTION_DOWN:
				mYPosition = 0;
				direction = 0;
				break;

			case MotionEvent.ACTION_MOVE:
				// A zero mYPosition means no reference point yet, so the first move only records
				// its start and yields direction 0.
				if ( mYPosition == 0 )
					mYPosition = (int) event.getY();

				int yOffset = (int) ( event.getY() - mYPosition);

				if ( yOffset < 0 ) {
					direction = 1;
				} else if ( yOffset > 0 ) {
					direction = -1;
				} else {
					direction = 0;
				}

			default:
				break;
		}

		// Only intercept the touch events when pulling down while the child
		// cannot scroll up any further, or when the indicator is already shown.
		if ( direction == -1 )
			intercepted = !mChildView.canScrollVertically(direction);

		// Once the indicator is visible, every event goes to onTouchEvent so the drag keeps
		// driving the offset.
		if ( mCurrentPullOffset > 0 )
			intercepted = true;

		return intercepted;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch ( event.getAction() )
		{
			case MotionEvent.ACTION_DOWN:
				mYPosition = 0;
				break;

			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				mYPosition = 0;
				// On release or cancel, the offset animates back to the spring offset if
				// refreshing, or to 0 if not.
				this.beginTransitionAnimation();
				break;

			case MotionEvent.ACTION_MOVE:
				// The same zero-means-unset rule as in interception: the first move after a down
				// adds no distance.
				if ( mYPosition <= 0 )
					mYPosition = (int) event.getY();

				float yOffset = event.getY() - mYPosition;
				// The delta is measured from the previous event, because mYPosition is updated
				// below, so each move adds only new motion; the compound assignment truncates it
				// to int.
				mCurrentPullOffset += yOffset;

				// Example: at 230px with a max of 240, a 20px move reaches 250, starts the refresh
				// and is clamped to 240.
				if ( mCurrentPullOffset > mPullMaxOffset ) {
					triggerRefresh();
					mCurrentPullOffset = mPullMaxOffset;
				}

				if ( mCurrentPullOffset < mPullMinOffset )
					mCurrentPullOffset = mPullMinOffset;

				mYPosition = (int) event.getY();
				this.requestLayout();
				break;
			default:
				break;
		}

		// Consuming every event keeps the rest of the gesture, including the up or cancel, coming
		// to this layout.
		return true;
	}

}
