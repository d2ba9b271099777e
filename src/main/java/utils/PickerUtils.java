/*
 * Shows pickerview wheel pickers and hands the user's choice back through a callback as a
 * formatted string. Each show method builds a new picker with shared styling, stores it in a
 * static field and shows it at once. The selection callback formats the chosen Date with a pattern
 * that matches the wheels shown. The options picker copies its items into one static list that its
 * callback indexes later, so a later call replaces the items that an earlier, still-open picker
 * reads.
 */
package utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.ixletia.app.BaseActivity;
import com.ixletia.ui.listener.StringListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class PickerUtils {

    /**
     * The most recently built pickers; each show call replaces them.
     */
    static TimePickerView timePicker;
    static OptionsPickerView optionsPicker;
    /**
     * Shared by every options picker; it holds only the latest item set.
     */
    static ArrayList<String> optionItems = new ArrayList<>();

    public static void showDatePicker(Context context, final StringListener listener) {
        Calendar startDate = Calendar.getInstance();
        // The boolean array enables the year, month, day, hour and minute wheels and hides
        // seconds, matching the yyyy-MM-dd HH:mm output; the initial selection is the current
        // time.
        timePicker = new TimePickerView.Builder(context, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                String dateTime = sdf.format(date);
                listener.onResult(dateTime);
            }
        }).setType(new boolean[]{true, true, true, true, true, false}).isCenterLabel(false)
                .setTextColorCenter(0xFF444444).setContentSize(21).setDate(startDate)
                .setSubmitColor(0xFF39A0E8).setCancelColor(0xFF39A0E8).setBackgroundId(0x00FFFFFF).setDecorView((ViewGroup) null).build();
        timePicker.show();
    }

    /**
     * The items are copied rather than kept, and the callback maps the selected first-column index
     * back to its text. A null items list makes addAll throw.
     */
    public static void showOptionsPicker(Context context, ArrayList<String> items, final StringListener listener) {
        if (optionItems != null) {
            optionItems.clear();
        }
        optionItems.addAll(items);
        optionsPicker = new OptionsPickerView.Builder(context, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View view) {
                String tx = optionItems.get(options1);
                listener.onResult(tx);
            }
        }).setContentTextSize(20).setDividerColor(0xFFCCCCCC).setSelectOptions(0, 1).setBgColor(0xFFFFFFFF).setTitleBgColor(0xFFEEEEEE)
                .setTitleColor(0xFFCCCCCC).setCancelColor(0xFF39A0E8).setSubmitColor(0xFF39A0E8).setTextColorOut(0xFFCCCCCC)
                .isCenterLabel(false).setBackgroundId(0X66000000).build();
        optionsPicker.setPicker(optionItems);
        optionsPicker.show();
    }

    /**
     * Offers year and month only, from the fixed lower bound in endDate up to the first day of the
     * previous month. That day is also the initial selection, and the result comes back as
     * yyyy-MM.
     */
    public static void showMonthPicker(Context context, final StringListener listener) {
        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        Calendar nowCal = Calendar.getInstance();
        endDate.set(2018, 0, 01);
        Date nowDate = new Date();
        SimpleDateFormat nowsdf = new SimpleDateFormat("yyyy-MM-dd");
        String nowDateTime = nowsdf.format(nowDate);
        // The format yields zero-padded parts. In May, for example, str[1] is "05", which is
        // parsed to 5 and reduced to "4", and the Calendar index 3 below selects April.
        String str[] = nowDateTime.split("-");
        try {
            if (str[1].equals("1")) {
                str[0] = (Integer.parseInt(str[0]) - 1) + "";
                str[1] = "12";
            } else {
                str[1] = (Integer.parseInt(str[1]) - 1) + "";
            }
            // Calendar months are 0-based, hence the second -1. The start is the first day of the
            // previous month. In January the index becomes -1, which lenient Calendar rolls back
            // to December of the previous year. The first day exists in every month, so the date
            // never rolls forward into the current month.
            startDate.set(Integer.parseInt(str[0]), Integer.parseInt(str[1]) - 1, 1);
            nowCal.set(Integer.parseInt(str[0]), Integer.parseInt(str[1]) - 1, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // setRangDate receives endDate as the earliest allowed value and nowCal as the latest.
        timePicker = new TimePickerView.Builder(context, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
                String dateTime = sdf.format(date);
                listener.onResult(dateTime);
            }
        }).setType(new boolean[]{true, true, false, false, false, false}).isCenterLabel(false)
                .setTextColorCenter(0xFF444444).setContentSize(21).setDate(startDate)
                .setSubmitColor(0xFF39A0E8).setCancelColor(0xFF39A0E8).setRangDate(endDate, nowCal).setBackgroundId(0x00FFFFFF).setDecorView((ViewGroup) null).build();
        timePicker.show();
    }

    /**
     * Hides the soft keyboard first so it does not cover the picker. Dates before startCal, or
     * before now when startCal is null, cannot be picked, and there is no upper limit. The builder
     * starts on today, but setDate(endCal) after build moves the initial selection to endCal. The
     * listener gets both the yyyy-MM-dd text and the raw Date.
     */
    public static void showDateRangePicker(BaseActivity activity, Calendar startCal, Calendar endCal, final DateSelectListener listener) {
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
        Calendar startDate = Calendar.getInstance();
        if (startCal == null) {
            startCal = Calendar.getInstance();
        }
        Calendar nowCal = Calendar.getInstance();
        Date nowDate = new Date();
        SimpleDateFormat nowsdf = new SimpleDateFormat("yyyy-MM-dd");
        String nowDateTime = nowsdf.format(nowDate);
        String str[] = nowDateTime.split("-");
        timePicker = new TimePickerView.Builder(activity, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                String dateTime = sdf.format(date);
                listener.onDateSelected(dateTime, date);
            }
        }).setType(new boolean[]{true, true, true, false, false, false}).isCenterLabel(false)
                .setTextColorCenter(0xFF444444).setContentSize(21).setDate(startDate)
                .setSubmitColor(0xFF39A0E8).setCancelColor(0xFF39A0E8).setRangDate(startCal, null).setBackgroundId(0x00FFFFFF).setDecorView((ViewGroup) null).build();
        timePicker.setDate(endCal);
        timePicker.show();
    }

    /**
     * Callback for showDateRangePicker; date is the yyyy-MM-dd text of dateTime.
     */
    public interface DateSelectListener {
        void onDateSelected(String date, Date dateTime);
    }
}
