/*
 * Builds a title bar in code as a RelativeLayout. It has a left group with a back glyph and
 * optional text, a title centred on the whole bar, a right text that can carry an icon, and a
 * second right text placed left of it. The constructor creates the views, applies the XML
 * attributes, then attaches click handlers. The handlers read the listener fields at click time,
 * so listeners set later still take effect. Each setter changes one child view.
 */
package com.albeza.shop_library.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.shop_library.utils.ABPixelUtil;

/**
 * Title row: back button on the left (finishes the screen unless a listener is set), centred title,
 * right text/icon (id tv_right) and an optional second right button. XML attributes: tb_title,
 * tb_right_text, tb_right_src, tb_right_second_text, tb_show_left.
 */
public class TitleBar extends RelativeLayout {
    private LinearLayout mLeft;
    private TextView mLeftIcon, mTvLeft, mTvTitle, mTvRight, mTvRightSecond;
    private LeftBtnOnClickListener mLeftListener;
    private RightBtnOnClickListener mRightListener;
    private RightSecondBtnOnClickListener mRightSecondListener;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        int pad = ABPixelUtil.dp2px(12, context);
        int height = ABPixelUtil.dp2px(48, context);
        // super has already applied any android:background from XML, so the default colour is used
        // only when none was given.
        if (getBackground() == null) {
            setBackgroundColor(getResources().getColor(R.color.titlebar_bg_color));
        }

        mLeft = new LinearLayout(context);
        mLeft.setGravity(Gravity.CENTER_VERTICAL);
        mLeft.setPadding(pad, 0, pad, 0);
        // The glyph and the left text are both built by newText, so they share the white colour
        // and vertical centring.
        mLeftIcon = newText(context, 20);
        mLeftIcon.setText("\u3008");
        mTvLeft = newText(context, 15);
        mLeft.addView(mLeftIcon);
        mLeft.addView(mTvLeft);
        // The left group is the full 48 dp tall, so taps anywhere in that column reach its click
        // handler.
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
        lp.addRule(ALIGN_PARENT_LEFT);
        lp.addRule(CENTER_VERTICAL);
        addView(mLeft, lp);

        mTvTitle = newText(context, 18);
        mTvTitle.setSingleLine(true);
        mTvTitle.setEllipsize(TextUtils.TruncateAt.END);
        // Caps the title at 3/5 of the screen width, e.g. 648 px on a 1080 px screen, so long
        // titles end in an ellipsis.
        mTvTitle.setMaxWidth(getResources().getDisplayMetrics().widthPixels * 3 / 5);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The title is centred on the bar, not between the side views, so it stays in the middle
        // whatever their widths.
        lp.addRule(CENTER_IN_PARENT);
        addView(mTvTitle, lp);

        mTvRight = newText(context, 15);
        // The id lets the second right text anchor LEFT_OF this view.
        mTvRight.setId(R.id.tv_right);
        mTvRight.setPadding(pad, 0, pad, 0);
        mTvRight.setCompoundDrawablePadding(pad / 3);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
        lp.addRule(ALIGN_PARENT_RIGHT);
        lp.addRule(CENTER_VERTICAL);
        addView(mTvRight, lp);

        mTvRightSecond = newText(context, 15);
        mTvRightSecond.setPadding(pad, 0, 0, 0);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
        lp.addRule(LEFT_OF, R.id.tv_right);
        lp.addRule(CENTER_VERTICAL);
        // alignWithParent makes the LEFT_OF rule fall back to the parent's edge when the anchor is
        // GONE, so hiding the right text moves the second right text to the right edge.
        lp.alignWithParent = true;
        addView(mTvRightSecond, lp);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleBar);
        mTvTitle.setText(a.getString(R.styleable.TitleBar_tb_title));
        mTvRight.setText(a.getString(R.styleable.TitleBar_tb_right_text));
        // A missing tb_right_src gives 0, which clears the left compound drawable; when set, the
        // icon sits before the right text with a gap of about 4 dp.
        mTvRight.setCompoundDrawablesWithIntrinsicBounds(a.getResourceId(R.styleable.TitleBar_tb_right_src, 0), 0, 0, 0);
        String second = a.getString(R.styleable.TitleBar_tb_right_second_text);
        mTvRightSecond.setText(second);
        // The second right text is hidden when the attribute is absent or empty, unlike the right
        // text, which stays visible and keeps its padding even with no text.
        mTvRightSecond.setVisibility(TextUtils.isEmpty(second) ? GONE : VISIBLE);
        // tb_show_left defaults to true, so the back group is shown unless XML turns it off.
        mLeft.setVisibility(a.getBoolean(R.styleable.TitleBar_tb_show_left, true) ? VISIBLE : GONE);
        a.recycle();

        mLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A set listener replaces the default back behaviour completely; the screen is
                // then not finished.
                if (mLeftListener != null) {
                    mLeftListener.onClick(v);
                } else {
                    Context c = getContext();
                    // Unwraps ContextWrapper layers, such as a theme wrapper, until it reaches an
                    // Activity; if none is found, the click does nothing.
                    while (c instanceof ContextWrapper && !(c instanceof Activity)) {
                        c = ((ContextWrapper) c).getBaseContext();
                    }
                    if (c instanceof Activity) {
                        ((Activity) c).finish();
                    }
                }
            }
        });
        mTvRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks on the right views do nothing until a listener is set.
                if (mRightListener != null) {
                    mRightListener.onClick(v);
                }
            }
        });
        mTvRightSecond.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRightSecondListener != null) {
                    mRightSecondListener.onClick(v);
                }
            }
        });
    }

    /**
     * Every text in the bar is white and vertically centred; sp gives the size in scaled pixels.
     */
    private TextView newText(Context context, int sp) {
        TextView tv = new TextView(context);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setTextColor(Color.WHITE);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        return tv;
    }

    public void setTitleText(String title) {
        mTvTitle.setText(title);
    }

    /**
     * Same as setTitleText; both names write the centre title.
     */
    public void setTitleTextView(String title) {
        setTitleText(title);
    }

    public String getCenterText() {
        return mTvTitle.getText().toString();
    }

    /**
     * Takes a colour resource id, not a colour value; getColor throws Resources.NotFoundException
     * for an unknown id. setTitleBg and setRightTextAndColor work the same way.
     */
    public void setTitleTextColor(int colorRes) {
        mTvTitle.setTextColor(getResources().getColor(colorRes));
    }

    public void setTitleBg(int colorRes) {
        setBackgroundColor(getResources().getColor(colorRes));
    }

    /**
     * Takes a View visibility constant: INVISIBLE keeps the group's space, while GONE frees it.
     */
    public void setShowLeft(int visibility) {
        mLeft.setVisibility(visibility);
    }

    public void setLeftTextView(String text) {
        mTvLeft.setText(text);
    }

    /**
     * Removes the back arrow, keeping the left text.
     */
    public void setLeftNullResource() {
        // Only the glyph is hidden; the left group and any left text stay clickable and still
        // finish the screen by default.
        mLeftIcon.setVisibility(GONE);
    }

    public void setShowRight(int visibility) {
        // GONE moves the second right text to the bar's right edge, while INVISIBLE leaves it in
        // place.
        mTvRight.setVisibility(visibility);
    }

    public void setRightText(String text) {
        mTvRight.setText(text);
    }

    public void setRightTextView(String text) {
        setRightText(text);
    }

    public void setRightTextAndColor(String text, int colorRes) {
        mTvRight.setText(text);
        // The colour stays on the view, so later setRightText calls keep it.
        mTvRight.setTextColor(getResources().getColor(colorRes));
    }

    public void setRightResource(int drawableRes) {
        // Replaces only the left drawable slot, before the text; pass 0 to remove the icon.
        mTvRight.setCompoundDrawablesWithIntrinsicBounds(drawableRes, 0, 0, 0);
    }

    public TextView getTv_right() {
        // Returns the live child view, so changes made through it act on the bar at once.
        return mTvRight;
    }

    public void setLeftBtnOnClickListener(LeftBtnOnClickListener listener) {
        mLeftListener = listener;
    }

    public void setRightBtnOnClickListener(RightBtnOnClickListener listener) {
        mRightListener = listener;
    }

    public void setRightSecondBtnOnClickListener(RightSecondBtnOnClickListener listener) {
        mRightSecondListener = listener;
    }

    /**
     * Each of the three listener interfaces receives the clicked child: the left group, the right
     * text or the second right text.
     */
    public interface LeftBtnOnClickListener {
        void onClick(View v);
    }

    public interface RightBtnOnClickListener {
        void onClick(View v);
    }

    public interface RightSecondBtnOnClickListener {
        void onClick(View v);
    }
}
