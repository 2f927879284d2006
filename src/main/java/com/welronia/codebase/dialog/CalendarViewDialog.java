/*
 * Shows a month-grid date picker in an AlertDialog, with arrows to page between months, an
 * optional all-dates button and red-marked days for each month. Every constructor goes through
 * initCalendarViewDialog, which records today's date, points the shared Calendar at the requested
 * month, builds the views and then reports the opening month through changeMonth. Arrow clicks
 * call setDate, which moves that Calendar one month and refreshes the grid, marked days, arrow
 * images and title, then reports the new month. operType can stop paging before or after the
 * current month. A day tap or the all button dismisses the dialog and ends in chooseCalender.
 */
package com.welronia.codebase.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welronia.codebase.R;
import com.welronia.codebase.utils.ClickRippleUtil;
import com.welronia.codebase.widget.CalendarView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 日历样式 Dialog 提示框
 */
public class CalendarViewDialog implements CalendarView.CalendarViewOnClickCallBack, View.OnClickListener {

    /**
     * Created at the end of initView, so it is non-null once a constructor returns; show and both
     * dismiss paths rely on that.
     */
    protected AlertDialog dialog;

    private CalendarView calendarView;
    private TextView calendarViewTitle;
    private ImageView calendarViewTitleLeft;
    private ImageView calendarViewTitleRight;

    private LinearLayout selectAllLayout;
    private TextView selectAllBtn;

    private Context context;
    private CalendarViewDialogCallBack mCallback;

    /**
     * Paging modes: OPER_NEXT (1) blocks paging back before the current month and greys the left
     * arrow, OPER_PREV (-1) blocks paging past it and greys the right arrow, and OPER_ALL allows
     * both directions.
     */
    private final static int OPER_ALL = 0;
    private final static int OPER_PREV = -1;
    private final static int OPER_NEXT = 1;

    private int operType = OPER_ALL;
    private boolean isSelectAll = false;

    /**
     * Today's date, captured at construction with a 1-based month; the arrow limits and the
     * greying compare against these values.
     */
    private int dayNow, monthNow, yearNow;
    /**
     * The date the dialog opened on, with a 1-based month; paging later moves calendar, not these
     * fields.
     */
    private int year, month, day;

    /**
     * Holds the month on screen; its MONTH field is 0-based, so every comparison, title and
     * callback adds 1.
     */
    private Calendar calendar;

    private String selectAllDateText = "";
    private String yearStr = "";
    private String monthStr = "";

    /**
     * Marked days per month, keyed by the year followed by the unpadded 1-based month, e.g.
     * "20243" for March 2024; setMonthReds fills it and each page change looks up the month on
     * screen.
     */
    private Map<String, CalendarView.Month> monthReds = new HashMap<String, CalendarView.Month>();

    /**
     * @param context  上下文
     * @param year     当前显示年份
     * @param month    当前显示月份
     * @param day      当前显示日期
     * @param operType 当前按钮状态 1 上一个月不可跳转 -1 下一个月不可跳转 0 均可跳转
     * @param callback 实现接口方法
     */
    public CalendarViewDialog(Context context, int year, int month, int day, int operType, CalendarViewDialogCallBack callback) {
        initCalendarViewDialog(context, year, month, day, operType, true, null, callback);
    }

    /**
     * @param context     上下文
     * @param year        当前显示年份
     * @param month       当前显示月份
     * @param day         当前显示日期
     * @param operType    当前按钮状态 1 上一个月不可跳转 -1 下一个月不可跳转 0 均可跳转
     * @param isSelectAll 是否显示全部部分
     * @param callback    实现接口方法
     */
    public CalendarViewDialog(Context context, int year, int month, int day, int operType, boolean isSelectAll, CalendarViewDialogCallBack callback) {
        initCalendarViewDialog(context, year, month, day, operType, isSelectAll, null, callback);
    }

    /**
     * @param context           上下文
     * @param year              当前显示年份
     * @param month             当前显示月份
     * @param day               当前显示日期
     * @param operType          当前按钮状态 1 上一个月不可跳转 -1 下一个月不可跳转 0 均可跳转
     * @param isSelectAll       是否显示全部部分
     * @param selectAllDateText 全部部分标题
     * @param callback          实现接口方法
     */
    public CalendarViewDialog(Context context, int year, int month, int day, int operType, boolean isSelectAll, String selectAllDateText, CalendarViewDialogCallBack callback) {
        initCalendarViewDialog(context, year, month, day, operType, isSelectAll, selectAllDateText, callback);
    }

    /**
     * @param context  上下文
     * @param year     当前显示年份
     * @param month    当前显示月份
     * @param day      当前显示日期
     * @param callback 实现接口方法
     */
    public CalendarViewDialog(Context context, int year, int month, int day, CalendarViewDialogCallBack callback) {
        initCalendarViewDialog(context, year, month, day, OPER_ALL, true, null, callback);
    }

    /**
     * @param context           上下文
     * @param year              当前显示年份
     * @param month             当前显示月份
     * @param day               当前显示日期
     * @param operType          当前按钮状态 1 上一个月不可跳转 -1 下一个月不可跳转 0 均可跳转
     * @param isSelectAll       是否有全部
     * @param allDateStr        全部文字
     * @param callback          实现接口方法
     */
    private void initCalendarViewDialog(Context context, int year, int month, int day, int operType, boolean isSelectAll, String allDateStr, CalendarViewDialogCallBack callback) {
        this.context = context;
        this.calendar = Calendar.getInstance();

        this.isSelectAll = isSelectAll;
        // A null text falls back to the string resource.
        this.selectAllDateText = allDateStr == null ? context.getString(R.string.string_calendar_all_date) : allDateStr;
        this.yearStr = context.getString(R.string.string_calendar_year);
        this.monthStr = context.getString(R.string.string_calendar_month);

        this.mCallback = callback;

        this.year = year;
        this.month = month;
        this.day = day;
        // Read before calendar is moved to the requested month below, because after that it no
        // longer holds today.
        this.yearNow = this.calendar.get(Calendar.YEAR);
        this.monthNow = this.calendar.get(Calendar.MONTH) + 1;
        this.dayNow = this.calendar.get(Calendar.DAY_OF_MONTH);

        this.calendar.set(Calendar.YEAR, year);
        this.calendar.set(Calendar.MONTH, month - 1);
        // A day of 0 is accepted: the Calendar uses day 1 instead, while the original 0 still
        // reaches calendarView.setDate in initView.
        this.calendar.set(Calendar.DAY_OF_MONTH, day == 0 ? 1 : day);

        // The arrows are still null at this point, so this call only normalises operType; initView
        // applies the greying.
        setOperType(operType);

        initView();
        // Runs after initView, so a setMonthReds call made inside changeMonth finds calendarView
        // built and marks the opening month at once.
        if (mCallback != null) {
            mCallback.changeMonth(this, year, month);
        }
    }

    /**
     * 初始化控件
     */
    private void initView() {
        View contentView = View.inflate(context, R.layout.layout_calendar_view, null);
        calendarView = contentView.findViewById(R.id.layout_calendar_view);
        calendarViewTitle = contentView.findViewById(R.id.layout_calendar_view_title);
        calendarViewTitleLeft = contentView.findViewById(R.id.layout_calendar_view_title_left);
        calendarViewTitleRight = contentView.findViewById(R.id.layout_calendar_view_title_right);

        selectAllLayout = contentView.findViewById(R.id.layout_calendar_view_all_layout);
        selectAllBtn = contentView.findViewById(R.id.layout_calendar_view_all_btn);

        calendarView.setCalendarViewOnClickCallBack(this);
        calendarViewTitleLeft.setOnClickListener(this);
        calendarViewTitleRight.setOnClickListener(this);

        ClickRippleUtil.applyRipple(selectAllBtn);
        selectAllBtn.setOnClickListener(this);

        selectAllBtn.setText(selectAllDateText);
        selectAllLayout.setVisibility(this.isSelectAll ? View.VISIBLE : View.GONE);

        calendarView.setDate(this.year, this.month, this.day);
        calendarViewTitle.setText(this.calendar.get(Calendar.YEAR) + yearStr + getMonthString() + monthStr);

        calendarViewTitleRight.setImageResource(R.drawable.btn_calendar_right);
        calendarViewTitleLeft.setImageResource(R.drawable.btn_calendar_left);

        // Greys out the blocked arrow only when the opening month is this month.
        if (this.year == this.yearNow && this.month == this.monthNow) {
            if (operType == OPER_NEXT) {
                calendarViewTitleLeft.setImageResource(R.drawable.btn_calendar_left_nor);
            }
            if (operType == OPER_PREV) {
                calendarViewTitleRight.setImageResource(R.drawable.btn_calendar_right_nor);
            }
        }

        // Uses the same key format as monthReds: the year followed by the 1-based month.
        CalendarView.Month month = monthReds.get("" + calendar.get(Calendar.YEAR) + (calendar.get(Calendar.MONTH) + 1));
        calendarView.setMonthRed(month);

        // Wrapping the context in Holo Light styles the dialog with that theme instead of the
        // caller's own theme.
        dialog = new AlertDialog.Builder(new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light)).setView(contentView).create();
    }

    /**
     * 显示
     */
    public void show() {
        dialog.show();
    }

    /**
     * 设置需要的日期，传入的是"yyyy-MM-dd"格式字符串集合
     *
     * @param monthInfos "yyyy-MM-dd"格式字符串集合
     */
    public void setMonthReds(List<String> monthInfos) {
        // A null list is ignored; strings that fail to parse are logged and skipped.
        if (monthInfos != null) {
            CalendarView.Month month = null;
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            for (String strTime : monthInfos) {
                Date date = null;
                try {
                    date = dateFormat.parse(strTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (date != null) {
                    // The first date that parses fixes the year and 0-based month; the day of each
                    // later parsed date is added to that same Month. For example, 2024-03-05 and
                    // 2024-03-18 give Month(2024, 2) with days 5 and 18.
                    if (month == null) {
                        month = new CalendarView.Month(date.getYear() + 1900, date.getMonth());
                    }
                    month.days.add(date.getDate());
                }
            }
            if (month != null) {
                // Replaces any earlier entry for that month; the grid is refreshed only when that
                // month is on screen and the view exists.
                monthReds.put("" + month.year + (month.month + 1), month);
                if (month.year == calendar.get(Calendar.YEAR) && month.month == calendar.get(Calendar.MONTH) && calendarView != null) {
                    calendarView.setMonthRed(month);
                }
            }
        }
    }

    /**
     * 设置操作按钮的状态
     *
     * @param operType 当前按钮状态 1 上一个月不可跳转 -1 下一个月不可跳转 0 均可跳转
     */
    public void setOperType(int operType) {
        // Any positive value becomes OPER_NEXT and any negative value OPER_PREV, so 5 maps to 1.
        this.operType = operType == 0 ? OPER_ALL : operType > 0 ? OPER_NEXT : OPER_PREV;
        // 控件尚未初始化时，由 initView 设置按钮图片
        if (calendarViewTitleLeft == null || calendarViewTitleRight == null) {
            return;
        }
        // Both arrows are restored first; the blocked one is greyed when the month on screen is
        // this month.
        calendarViewTitleRight.setImageResource(R.drawable.btn_calendar_right);
        calendarViewTitleLeft.setImageResource(R.drawable.btn_calendar_left);
        if (calendar.get(Calendar.YEAR) == yearNow && calendar.get(Calendar.MONTH) + 1 == monthNow) {
            if (this.operType == OPER_NEXT) {
                calendarViewTitleLeft.setImageResource(R.drawable.btn_calendar_left_nor);
            }
            if (this.operType == OPER_PREV) {
                calendarViewTitleRight.setImageResource(R.drawable.btn_calendar_right_nor);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The left arrow pages back and the right pages forward; the all button closes the dialog
        // and reports -1 for year, month and day as the all-dates choice.
        if (v.getId() == R.id.layout_calendar_view_title_left) {
            setDate(OPER_PREV);
        }
        if (v.getId() == R.id.layout_calendar_view_title_right) {
            setDate(OPER_NEXT);
        }
        if (v.getId() == R.id.layout_calendar_view_all_btn) {
            dialog.dismiss();
            if (mCallback != null) {
                mCallback.chooseCalender(-1, -1, -1);
            }
        }
    }

    /**
     * 切换显示的月份
     *
     * @param oper -1 上一个月，其他 下一个月
     */
    private void setDate(int oper) {
        // Paging back is refused only when operType is OPER_NEXT and the month on screen is not
        // after today's month. With today in June 2024 and July shown, one left press moves to
        // June; a second press changes nothing but rewrite the title.
        if (oper == OPER_PREV) {
            if (operType <= 0 || calendar.get(Calendar.YEAR) > yearNow || (calendar.get(Calendar.YEAR) == yearNow && calendar.get(Calendar.MONTH) + 1 > monthNow)) {
                calendar.add(Calendar.MONTH, -1);
                calendarViewTitleRight.setImageResource(R.drawable.btn_calendar_right);
                calendarViewTitleLeft.setImageResource(R.drawable.btn_calendar_left);
                // Landing on today's month passes dayNow to the grid and greys the blocked arrow
                // again; any other month passes 0 as the day.
                if (calendar.get(Calendar.MONTH) + 1 == monthNow && calendar.get(Calendar.YEAR) == yearNow) {
                    calendarView.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, dayNow);
                    calendarViewTitleRight.setImageResource(R.drawable.btn_calendar_right);
                    calendarViewTitleLeft.setImageResource(R.drawable.btn_calendar_left);
                    if (operType == OPER_NEXT) {
                        calendarViewTitleLeft.setImageResource(R.drawable.btn_calendar_left_nor);
                    }
                    if (operType == OPER_PREV) {
                        calendarViewTitleRight.setImageResource(R.drawable.btn_calendar_right_nor);
                    }
                } else {
                    calendarView.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, 0);
                }

                // The lookup yields null when no marks were set for the new month, and that null
                // is passed on to the grid.
                calendarView.setMonthRed(monthReds.get("" + calendar.get(Calendar.YEAR) + (calendar.get(Calendar.MONTH) + 1)));
                // Fires only when the month actually changed, so a refused press sends no
                // callback.
                if (mCallback != null) {
                    mCallback.changeMonth(this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1);
                }
            }
        } else {
            // Paging forward mirrors the back case: it is refused only when operType is OPER_PREV
            // and the month on screen is not before today's month.
            if (operType >= 0 || calendar.get(Calendar.YEAR) < yearNow || (calendar.get(Calendar.YEAR) == yearNow && calendar.get(Calendar.MONTH) + 1 < monthNow)) {
                calendar.add(Calendar.MONTH, 1);
                calendarViewTitleRight.setImageResource(R.drawable.btn_calendar_right);
                calendarViewTitleLeft.setImageResource(R.drawable.btn_calendar_left);
                if (calendar.get(Calendar.MONTH) + 1 == monthNow && calendar.get(Calendar.YEAR) == yearNow) {
                    calendarView.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, dayNow);
                    if (operType == OPER_NEXT) {
                        calendarViewTitleLeft.setImageResource(R.drawable.btn_calendar_left_nor);
                    }
                    if (operType == OPER_PREV) {
                        calendarViewTitleRight.setImageResource(R.drawable.btn_calendar_right_nor);
                    }
                } else {
                    calendarView.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, 0);
                }

                calendarView.setMonthRed(monthReds.get("" + calendar.get(Calendar.YEAR) + (calendar.get(Calendar.MONTH) + 1)));
                if (mCallback != null) {
                    mCallback.changeMonth(this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1);
                }
            }
        }

        // Runs even when paging was refused, which rewrites the same title.
        calendarViewTitle.setText(this.calendar.get(Calendar.YEAR) + yearStr + getMonthString() + monthStr);
    }

    /**
     * 得到月份字符串
     *
     * @return 两位数的月份，如 "03"
     */
    private String getMonthString() {
        // Calendar months are 0-based, so March (2) becomes "03".
        int month = calendar.get(Calendar.MONTH);
        month = month + 1;
        StringBuffer sb = new StringBuffer();
        if (month < 10) {
            sb.append("0");
        }
        sb.append(month);
        return sb.toString();
    }

    @Override
    public void onClickCallBack(int year, int month, int day) {
        // Called by CalendarView when a day is tapped; the dialog closes before the caller hears
        // of the choice.
        dialog.dismiss();
        if (mCallback != null) {
            mCallback.chooseCalender(year, month, day);
        }
    }

    /**
     * changeMonth fires during construction and after each successful page, always with a 1-based
     * month; chooseCalender receives either a tapped date or -1, -1, -1 from the all button.
     */
    public interface CalendarViewDialogCallBack {
        public void changeMonth(CalendarViewDialog dialog, int year, int month);
        public void chooseCalender(int year, int month, int day);
    }
}
