/*
 * Turns a TextView into a date or date-time field. Each tap opens a date picker preset from the
 * field's current text, and in any mode other than 0 a time picker follows. The result is written
 * back in the same format used to parse it, so the next tap starts from the value just chosen.
 */
package com.albeza.albeza_shop.utils;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Locale;

/**
 * 点击 TextView 弹出日期(时间)选择，结果写回 TextView
 * mode 0: yyyy-MM-dd；其它: yyyy-MM-dd HH:mm
 */
public class DateUtils {

    public static void newDateTimePicker(final Context context, final TextView textView, final int mode) {
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts at the current time.
                final Calendar calendar = Calendar.getInstance();
                long time = TimeUtil.stringToLong(textView.getText().toString().trim(), mode == 0 ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm");
                // A non-positive result from stringToLong leaves the calendar at the current time.
                if (time > 0) {
                    calendar.setTimeInMillis(time);
                }
                new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // The picker's month is 0-based, hence +1: month 0, day 5 gives "-01-05".
                        final String date = String.format(Locale.CHINA, "%04d-%02d-%02d", year, month + 1, dayOfMonth);
                        if (mode == 0) {
                            textView.setText(date);
                            return;
                        }
                        // Opens only after a date is set, preset from the parsed or current hour
                        // and minute, in 24-hour form.
                        new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                // Appends zero-padded time: hour 9, minute 5 gives " 09:05".
                                textView.setText(String.format(Locale.CHINA, "%s %02d:%02d", date, hourOfDay, minute));
                            }
                        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
    }
}
