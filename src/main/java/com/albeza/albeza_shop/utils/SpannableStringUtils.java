/*
 * Chains text segments into one SpannableStringBuilder. append records the start index of the new
 * segment in mStart, and every style call covers mStart to the current end.
 */
package com.albeza.albeza_shop.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

/**
 * 分段设置样式的文字：样式作用于最近一次 append 的文字
 */
public class SpannableStringUtils {

    public static Builder getBuilder(Context context, String text) {
        return new Builder(text);
    }

    public static class Builder {
        private SpannableStringBuilder mBuilder = new SpannableStringBuilder();
        /**
         * Start index of the last appended segment. After "Fee: " then "8.00" it is 5, so a color
         * set now covers only "8.00".
         */
        private int mStart;

        private Builder(String text) {
            append(text);
        }

        public Builder append(String text) {
            mStart = mBuilder.length();
            mBuilder.append(text);
            return this;
        }

        public Builder setForegroundColor(int color) {
            return setSpan(new ForegroundColorSpan(color));
        }

        public Builder setBold() {
            return setSpan(new StyleSpan(Typeface.BOLD));
        }

        /**
         * 字号，单位 sp
         */
        public Builder setTextSize(int size) {
            // The true flag makes size device-independent instead of raw pixels.
            return setSpan(new AbsoluteSizeSpan(size, true));
        }

        public SpannableStringBuilder create() {
            return mBuilder;
        }

        private Builder setSpan(Object span) {
            // EXCLUSIVE_EXCLUSIVE keeps later appends from growing this span, so each segment
            // keeps only its own styles.
            mBuilder.setSpan(span, mStart, mBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return this;
        }
    }
}
