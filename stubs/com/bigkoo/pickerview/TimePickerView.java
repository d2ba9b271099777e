// Stand-in for Android-PickerView 3.x (com.bigkoo.pickerview), which Maven Central does not
// serve. A dialog with one wheel for each field that setType turns on (year, month, day, hour,
// minute, second), kept inside the range from setRangDate; confirming hands the chosen date to
// the OnTimeSelectListener.
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView extends BasePickerView {

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private final Builder builder;
    private final NumberPicker[] pickers = new NumberPicker[FIELDS.length];
    private final Calendar current = Calendar.getInstance();

    TimePickerView(Builder builder) {
        super(builder.context, builder.submitColor, builder.cancelColor, builder.titleBgColor,
                builder.bgColor, builder.backgroundId);
        this.builder = builder;
        NumberPicker.OnValueChangeListener onChange = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                readWheels();
                updateWheels();
            }
        };
        for (int i = 0; i < FIELDS.length; i++) {
            if (builder.type[i]) {
                // Each turned-on field is a platform NumberPicker showing bare numbers, where the
                // library draws its own wheel view.
                pickers[i] = new NumberPicker(context);
                pickers[i].setOnValueChangedListener(onChange);
                wheels.addView(pickers[i], new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
        setDate(builder.date);
    }

    public void setDate(Calendar date) {
        current.setTimeInMillis(date != null ? date.getTimeInMillis() : System.currentTimeMillis());
        updateWheels();
    }

    private void readWheels() {
        int day = pickers[2] != null ? pickers[2].getValue() : current.get(Calendar.DAY_OF_MONTH);
        // day 1 first, so that a month change cannot roll the date over, e.g. from 31 March
        current.set(Calendar.DAY_OF_MONTH, 1);
        for (int i = 0; i < FIELDS.length; i++) {
            if (pickers[i] != null && FIELDS[i] != Calendar.DAY_OF_MONTH) {
                current.set(FIELDS[i], FIELDS[i] == Calendar.MONTH ? pickers[i].getValue() - 1 : pickers[i].getValue());
            }
        }
        current.set(Calendar.DAY_OF_MONTH, Math.min(day, current.getActualMaximum(Calendar.DAY_OF_MONTH)));
    }

    private void updateWheels() {
        if (builder.startDate != null && current.before(builder.startDate)) {
            current.setTimeInMillis(builder.startDate.getTimeInMillis());
        }
        if (builder.endDate != null && current.after(builder.endDate)) {
            current.setTimeInMillis(builder.endDate.getTimeInMillis());
        }
        for (int i = 0; i < FIELDS.length; i++) {
            if (pickers[i] == null) {
                continue;
            }
            int min;
            int max;
            switch (FIELDS[i]) {
                case Calendar.YEAR:
                    min = builder.startDate != null ? builder.startDate.get(Calendar.YEAR) : 1900;
                    max = builder.endDate != null ? builder.endDate.get(Calendar.YEAR) : 2100;
                    break;
                case Calendar.MONTH:
                    min = 1;
                    max = 12;
                    break;
                case Calendar.DAY_OF_MONTH:
                    min = 1;
                    max = current.getActualMaximum(Calendar.DAY_OF_MONTH);
                    break;
                case Calendar.HOUR_OF_DAY:
                    min = 0;
                    max = 23;
                    break;
                default:
                    min = 0;
                    max = 59;
                    break;
            }
            pickers[i].setMinValue(min);
            pickers[i].setMaxValue(max);
            int value = current.get(FIELDS[i]) + (FIELDS[i] == Calendar.MONTH ? 1 : 0);
            pickers[i].setValue(Math.max(min, Math.min(max, value)));
        }
    }

    @Override
    protected void onSubmit(View v) {
        if (builder.listener != null) {
            builder.listener.onTimeSelect(current.getTime(), v);
        }
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        private boolean[] type = {true, true, true, true, true, true};
        private Calendar date;
        private Calendar startDate;
        private Calendar endDate;
        private int submitColor = 0xFF057DFF;
        private int cancelColor = 0xFF057DFF;
        private int titleBgColor = 0xFFF5F5F5;
        private int bgColor = 0xFFFFFFFF;
        private int backgroundId = 0x60000000;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setType(boolean[] type) {
            this.type = type;
            return this;
        }

        /** The wheels of this stand-in show no unit labels. */
        public Builder isCenterLabel(boolean centerLabel) {
            return this;
        }

        /** Wheel text styling is not drawn by this stand-in. */
        public Builder setTextColorCenter(int color) {
            return this;
        }

        /** Wheel text styling is not drawn by this stand-in. */
        public Builder setContentSize(int size) {
            return this;
        }

        public Builder setDate(Calendar date) {
            this.date = date;
            return this;
        }

        public Builder setRangDate(Calendar startDate, Calendar endDate) {
            this.startDate = startDate;
            this.endDate = endDate;
            return this;
        }

        public Builder setSubmitColor(int color) {
            submitColor = color;
            return this;
        }

        public Builder setCancelColor(int color) {
            cancelColor = color;
            return this;
        }

        public Builder setBackgroundId(int color) {
            backgroundId = color;
            return this;
        }

        /** The picker opens as a dialog over the window, so no parent view is needed. */
        public Builder setDecorView(ViewGroup decorView) {
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }
}
