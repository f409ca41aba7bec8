/*
 * Circular menu container that shows a center view with eight menu items spaced evenly on a ring.
 * setMenuItemIconsAndTexts inflates the items and colors them from hex strings, index 0 being the
 * center and indexes 1 to 8 the items. onMeasure sizes everything from the diameter mRadius, and
 * onLayout places the items around it starting at mStartAngle, so layout relies on measure having
 * run first. Clicks and long presses on items report their number, 1 to 8, to
 * OnMenuItemClickListener, and the center circle reports itemCenterClick.
 */
package com.zenbevel.cyclone.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.sellatec.cyclone.R;

import java.util.List;

/**
 * 自定义View容器，包括一个中心View，一个圆形菜单按钮列表等
 */
public class EcCircleMenuLayout extends ViewGroup {
    /**
     * For example, the center view's side is 360 px in a 1080 px layout.
     */
    private float RATIO_DEFAULT_CENTERITEM_DIMENSION = 1 / 3f;// 中心按钮占整个imageview的大小
    private static final float RATIO_DEFAULT_CHILD_DIMENSION = 1 / 4f;// 默认子Item按钮等占整个imageview的比例
    private static final float RATIO_PADDING_LAYOUT = 1 / 20f;// 内边距的比例
    private static final int FLINGABLE_VALUE = 300;
    private int mFlingableValue = FLINGABLE_VALUE;// 绝对速度大于该值方可在抬起手指后自动滚动

    private final static int NOCLICK_VALUE = 3;// 如果旋转角度绝对值大于该值，则屏蔽点击

    /**
     * Set in onMeasure to the larger measured side; onLayout treats mRadius / 2 as the center of
     * the circle.
     */
    private int mRadius;// 该容器的尺寸（直径）
    /**
     * onMeasure recomputes this as 1/20 of the diameter, so a value given through
     * setPadding(float) lasts only until the next measure.
     */
    private float mPadding;// 内边距的值

    private CircleView cir;

    /**
     * 圆形按钮的背景颜色
     */
    private List<String> mItemBgs;

    /**
     * Always 8 once setMenuItemIconsAndTexts has run, which also fixes how many items are added.
     */
    private int mMenuItemCount;// 菜单的个数

    private RingView circle;
    private Paint paint;
    private Context mcontext;

    /**
     * MenuItem的点击事件接口
     */
    private OnMenuItemClickListener mOnMenuItemClickListener;

    /**
     * 是否正在自动滚动
     */
    private boolean isFling;

    public interface OnMenuItemClickListener {
        void itemClick(View view, int pos);

        void itemCenterClick(View view);
        void itemLongClick(View view, int pos);
    }

    /**
     * 设置MenuItem的点击事件接口
     *
     * @param mOnMenuItemClickListener
     */
    public void setOnMenuItemClickListener(
            OnMenuItemClickListener mOnMenuItemClickListener) {
        this.mOnMenuItemClickListener = mOnMenuItemClickListener;
    }

    /**
     * Angle in degrees for the first ring item; 270 points straight up because screen y grows
     * downward. onLayout advances it per item and it is kept between passes.
     */
    private double mStartAngle = 270;

    public EcCircleMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Framework padding is zeroed; the layout math here works only from mRadius and mPadding.
        setPadding(0, 0, 0, 0);
        //初始化画笔
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        PathEffect effects = new DashPathEffect(new float[]{5, 5,
                5, 5}, 1);
        paint.setPathEffect(effects);
        mcontext = context;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // 如果是warp_content情况下，记录宽和高
        int resWidth;
        int resHeight;
        // When both sides are exact, the layout becomes a square of the smaller side.
        if (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
            resWidth = resHeight = Math.min(width, height);
        } else {
            // Otherwise the passed sizes are ignored: each side is the suggested minimum, or the
            // screen's smaller dimension when that minimum is 0.
            resWidth = getSuggestedMinimumWidth();
            // 未指定width的wrap_content
            resWidth = resWidth == 0 ? getDefaultWidth() : resWidth;
            resHeight = getSuggestedMinimumHeight();
            // 未指定height的wrap_content
            resHeight = resHeight == 0 ? getDefaultWidth() : resHeight;
        }
        setMeasuredDimension(resWidth, resHeight);
        // 获得尺寸
        mRadius = Math.max(getMeasuredWidth(), getMeasuredHeight());
        // menu的子View数量
        final int count = getChildCount();
        // A quarter of the diameter, e.g. 270 px for 1080 px; every child is measured as an exact
        // square.
        int childSize = (int) (mRadius * RATIO_DEFAULT_CHILD_DIMENSION);
        int childMode = MeasureSpec.EXACTLY;

        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            int makeMeasureSpec = -1;
            if (child.getVisibility() == GONE) {
                continue;
            }
            // The center view is recognized by id and gets the larger one-third size; all other
            // visible children get childSize.
            if (child.getId() == R.id.ec_circle_menu_item_center) {
                makeMeasureSpec = MeasureSpec.makeMeasureSpec(
                        (int) (mRadius * RATIO_DEFAULT_CENTERITEM_DIMENSION),
                        childMode);
            } else {
                makeMeasureSpec = MeasureSpec.makeMeasureSpec(childSize,
                        childMode);
            }

            child.measure(makeMeasureSpec, makeMeasureSpec);
        }
        // For example, 54 px for a 1080 px layout.
        mPadding = RATIO_PADDING_LAYOUT * mRadius;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int layoutRadius = mRadius;
        // Laying out the child views
        final int childCount = getChildCount();
        // 子View的尺寸
        int childSize = (int) (layoutRadius * RATIO_DEFAULT_CHILD_DIMENSION);
        // One child is taken to be the center, so 9 children give a 45 degree step between the 8
        // ring items.
        float angleStep = 360 / (getChildCount() - 1);
        // 遍历去设置子View的位置
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);

            // The center view is skipped here and placed after the loop.
            if (child.getId() == R.id.ec_circle_menu_item_center)
                continue;

            if (child.getVisibility() == GONE) {
                continue;
            }

            // Keeps the carried-over angle within 0 to 360 before it is used.
            mStartAngle %= 360;
            // 中心点到menu item中心的距离
            float itemDistance = layoutRadius / 2f - childSize / 2 - mPadding;

            // 计算menu item中心相对于容器中心的偏移
            double xf = itemDistance * Math.cos(Math.toRadians(mStartAngle));
            double yf = itemDistance * Math.sin(Math.toRadians(mStartAngle));

            // The first item at 270 degrees gives x = 0 and y = -351, so left = 540 - 135 = 405
            // and top = 540 - 486 = 54, which puts it at the top center.
            int left = layoutRadius / 2 + (int) Math.round(xf - 1 / 2f * childSize);
            int top = layoutRadius / 2 + (int) Math.round(yf - 1 / 2f * childSize);

            child.layout(left, top, left + childSize, top + childSize);
            // Eight steps of 45 degrees add up to 360, so the next pass starts the items at the
            // same positions.
            mStartAngle += angleStep;
        }

        // Find the center
        View cView = findViewById(R.id.ec_circle_menu_item_center);
        // The center gets tag 0 and color index 0, so mItemBgs must already be set before the
        // first layout. Its click listener is replaced on every layout pass.
        if (cView != null) {
            //初始化颜色
            cView.setTag(0);
            cir = (CircleView) findViewById(R.id.circleview);
            cir.setColor(Color.parseColor("#" + mItemBgs.get(0)));
            cir.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {


                    if (mOnMenuItemClickListener != null)
                        mOnMenuItemClickListener.itemCenterClick(v);
                }


            });
            // The same offset serves as left and top because the center is placed in a square of
            // side mRadius, e.g. 540 - 180 = 360, giving 360 to 720.
            int cl = layoutRadius / 2 - cView.getMeasuredWidth() / 2;
            int cr = cl + cView.getMeasuredWidth();
            cView.layout(cl, cl, cr, cr);
        }
    }

    /**
     * Takes the hex color without the leading '#', and has an effect only after a layout pass has
     * found the center circle.
     */
    public void setCenterColor(String color) {
        if (cir != null) {
            cir.setColor(Color.parseColor("#" + color));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Claims every touch that reaches this view, so events no child handled stop here instead
        // of going to the parent.
        return true;
    }

    /**
     * 获得触摸点与中心点形成的直线与X轴正方向夹角
     *
     * @param xTouch X触点坐标
     * @param yTouch Y触点坐标
     * @return 角度
     */
    private float getAngle(float xTouch, float yTouch) {
        double x = xTouch - (mRadius / 2d);
        double y = yTouch - (mRadius / 2d);
        // 这里其实arcsin和arccos返回的是弧度
        return (float) (Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI);
    }

    /**
     * 根据触摸点，获得当前点所在的象限
     *
     * @param x X触点坐标
     * @param y Y触点坐标
     * @return
     */
    private int getQuadrant(float x, float y) {
        int tmpX = (int) (x - mRadius / 2);
        int tmpY = (int) (y - mRadius / 2);
        if (tmpX >= 0) {
            return tmpY >= 0 ? 4 : 1;
        } else {
            return tmpY >= 0 ? 3 : 2;
        }

    }

    // ===========================菜单项点击效果=====================================
    private float mLastX;
    private float mLastY;

    // 自动滚动的Runnable
    private AutoFlingRunnable mFlingRunnable;

    //按下时的事件
    private long mDownTime;

    /**
     * 根据触摸的位置，计算角度
     */
    private float mTmpAngle;

    /**
     * 设置菜单条目的背景颜色
     */

    public void setMenuItemIconsAndTexts(List<String> bgIds) {
        // The list needs at least 9 colors: index 0 for the center and indexes 1 to 8 for the
        // items.
        mItemBgs = bgIds;
        mMenuItemCount = 8;
        addMenuItems();
    }

    /**
     * 设置MenuItem的布局文件，必须在setMenuItemIconsAndTexts之前调用
     *
     * @param mMenuItemLayoutId
     */
    public void setMenuItemLayoutId(int mMenuItemLayoutId) {
        // Affects only items inflated after this call.
        this.mMenuItemLayoutId = mMenuItemLayoutId;
    }

    private int mMenuItemLayoutId = R.layout.ec_circle_menu_item;

    /**
     * 添加菜单项
     */
    private void addMenuItems() {
        LayoutInflater mInflater = LayoutInflater.from(getContext());

        /**
         * 根据用户设置的参数，初始化view
         */
        for (int i = 0; i < mMenuItemCount; i++) {
            // 菜单项的序号
            final int j = i + 1;
            // Inflated with this view as parent so its layout params apply, but attached only by
            // the addView call below.
            View view = mInflater.inflate(mMenuItemLayoutId, this, false);
            CircleView rv = (CircleView) view.findViewById(R.id.circleview);

            // Item i takes color i + 1, because index 0 belongs to the center.
            rv.setColor(Color.parseColor("#" + mItemBgs.get(i + 1)));
            // 设置tag值
            view.setTag(j);
            // 设置点击监听，将序号传入
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnMenuItemClickListener != null) {
                        mOnMenuItemClickListener.itemClick(v, j);
                    }
                }
            });


            // 添加长按监听
            view.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mOnMenuItemClickListener != null) {
                        mOnMenuItemClickListener.itemLongClick(v, j);
                    }
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });

            // 添加view到容器中
            addView(view);
        }
    }

    /**
     * 刷新各子项的颜色和tag
     *
     * @param list
     */
    public void setFreshView(List<String> list) {
        // Children are matched to colors by child index, not by tag; every child up to list.size()
        // must hold an Integer tag and contain a circleview. The old tag is only printed before it
        // is replaced with i.
        System.out.println("ChildCount: " + getChildCount());
        for (int i = 0; i < list.size(); i++) {
            View v = getChildAt(i);
            int tag = (int) v.getTag();
            System.out.println("Tag: " + tag);
            CircleView rv = (CircleView) v.findViewById(R.id.circleview);
            rv.setColor(Color.parseColor("#" + list.get(i)));
            v.setTag(i);
        }

    }

    /**
     * 设置自动滚动的速度阈值
     *
     * @param mFlingableValue
     */
    public void setFlingableValue(int mFlingableValue) {
        this.mFlingableValue = mFlingableValue;
    }


    public void setPadding(float mPadding) {
        this.mPadding = mPadding;
    }

    /**
     * 获得默认该layout的尺寸
     *
     * @return
     */
    private int getDefaultWidth() {
        // The screen's smaller dimension, e.g. 1080 on a 1080 x 1920 display.
        WindowManager wm = (WindowManager) getContext().getSystemService(
                Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return Math.min(outMetrics.widthPixels, outMetrics.heightPixels);
    }


    /**
     * 自动滚动的Runnable
     *
     */
    private class AutoFlingRunnable implements Runnable {

        private float anglePerSecond;

        public AutoFlingRunnable(float velocity) {
            this.anglePerSecond = velocity;
        }

        @Override
        public void run() {
            // Each run moves the angle by one 30 ms share of the speed, divides the speed by
            // 1.0666, reposts itself and requests a layout. For example, 300 degrees per second
            // moves 10 degrees, then about 281 remain; it stops once the integer speed drops below
            // 20.
            if ((int) Math.abs(anglePerSecond) < 20) {
                isFling = false;

                return;
            }
            isFling = true;
            mStartAngle += (anglePerSecond / 30);

            anglePerSecond /= 1.0666F; //降速比
            postDelayed(this, 30);

            // 重新布局
            requestLayout();

        }
    }

}
