// Stand-in for Android-PickerView 3.x (com.bigkoo.pickerview), which Maven Central does not serve.
// A dialog with one wheel over the items given to setPicker; confirming hands the chosen index to
// the OnOptionsSelectListener (the second and third levels are not offered, they report 0).
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    private final Builder builder;
    private final NumberPicker picker;

    OptionsPickerView(Builder builder) {
        super(builder.context, builder.submitColor, builder.cancelColor, builder.titleBgColor,
                builder.bgColor, builder.backgroundId);
        this.builder = builder;
        picker = new NumberPicker(context);
        picker.setWrapSelectorWheel(false);
        wheels.addView(picker);
    }

    public void setPicker(List<T> items) {
        String[] names = new String[items.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = String.valueOf(items.get(i));
        }
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(Math.max(0, names.length - 1));
        if (names.length > 0) {
            picker.setDisplayedValues(names);
        }
        picker.setValue(Math.max(0, Math.min(builder.option1, names.length - 1)));
    }

    @Override
    protected void onSubmit(View v) {
        if (builder.listener != null && picker.getDisplayedValues() != null) {
            builder.listener.onOptionsSelect(picker.getValue(), 0, 0, v);
        }
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private int option1;
        private int submitColor = 0xFF057DFF;
        private int cancelColor = 0xFF057DFF;
        private int titleBgColor = 0xFFF5F5F5;
        private int bgColor = 0xFFFFFFFF;
        private int backgroundId = 0x60000000;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        /** Wheel text styling is not drawn by this stand-in. */
        public Builder setContentTextSize(int size) {
            return this;
        }

        /** Wheel text styling is not drawn by this stand-in. */
        public Builder setDividerColor(int color) {
            return this;
        }

        /** Wheel text styling is not drawn by this stand-in. */
        public Builder setTextColorOut(int color) {
            return this;
        }

        /** The wheel of this stand-in shows no unit label. */
        public Builder isCenterLabel(boolean centerLabel) {
            return this;
        }

        public Builder setSelectOptions(int option1, int option2) {
            this.option1 = option1;
            return this;
        }

        public Builder setBgColor(int color) {
            bgColor = color;
            return this;
        }

        public Builder setTitleBgColor(int color) {
            titleBgColor = color;
            return this;
        }

        /** This stand-in's title bar has no title text. */
        public Builder setTitleColor(int color) {
            return this;
        }

        public Builder setCancelColor(int color) {
            cancelColor = color;
            return this;
        }

        public Builder setSubmitColor(int color) {
            submitColor = color;
            return this;
        }

        public Builder setBackgroundId(int color) {
            backgroundId = color;
            return this;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }
}
