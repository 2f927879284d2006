package com.welronia.codebase.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.welronia.codebase.R;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * One month as a grid: a row of weekday names, then the days in weeks starting on Sunday. The
 * chosen day is drawn on a filled circle, the days of the marked Month in red. Tapping a day
 * reports it to the CalendarViewOnClickCallBack.
 */
public class CalendarView extends View {

    public interface CalendarViewOnClickCallBack {
        /**
         * @param month 1-based
         */
        void onClickCallBack(int year, int month, int day);
    }

    /**
     * Days to mark in one month; month is 0-based like Calendar.MONTH.
     */
    public static class Month {
        public int year;
        public int month;
        public List<Integer> days = new ArrayList<Integer>();

        public Month(int year, int month) {
            this.year = year;
            this.month = month;
        }
    }

    private static final int COLUMNS = 7;
    /** the weekday row plus up to six weeks */
    private static final int ROWS = 7;

    private CalendarViewOnClickCallBack callBack;
    /** month is 1-based; day 0 means no day is chosen */
    private int year, month, day;
    private Month monthRed;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String[] weekdays;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
        // This color fills the circle behind the chosen day.
        circlePaint.setColor(getResources().getColor(R.color.bar_bg_color));
        String[] shortWeekdays = new DateFormatSymbols().getShortWeekdays();
        weekdays = new String[COLUMNS];
        for (int i = 0; i < COLUMNS; i++) {
            // getShortWeekdays is indexed from Calendar.SUNDAY (1) to SATURDAY (7), and index 0 is
            // unused. Column 0 is therefore Sunday.
            weekdays[i] = shortWeekdays[Calendar.SUNDAY + i];
        }
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH is 0-based, while this view's month is 1-based.
        setDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH));
    }

    public void setCalendarViewOnClickCallBack(CalendarViewOnClickCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Shows the month of year (month 1-based) with day chosen; day 0 chooses none.
     */
    public void setDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
        invalidate();
    }

    /**
     * Marks the days of the given month in red while that month is shown; null marks nothing.
     */
    public void setMonthRed(Month month) {
        this.monthRed = month;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Seven rows of 3/4 of a cell width each. Example: width 700 gives 700*7/7*3/4 = 525.
        // resolveSize lets an exact or smaller parent height win.
        setMeasuredDimension(width, resolveSize(width * ROWS / COLUMNS * 3 / 4, heightMeasureSpec));
    }

    private float cellWidth() {
        return (float) getWidth() / COLUMNS;
    }

    private float cellHeight() {
        return (float) getHeight() / ROWS;
    }

    /**
     * Column of the 1st of the month, 0 = Sunday.
     */
    private int firstColumn() {
        Calendar c = Calendar.getInstance();
        // clear() drops the time of day and every other field, so only the date set below counts.
        c.clear();
        c.set(year, month - 1, 1);
        // Example: a month starting on a Wednesday gives DAY_OF_WEEK 4 minus SUNDAY 1 = column 3.
        return c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }

    private int daysInMonth() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cw = cellWidth(), ch = cellHeight();
        // Centres the text vertically in a cell; ascent is negative. Example: ch 100, ascent -30,
        // descent 8 gives baseline (100-8+30)/2 = 61.
        float baseline = (ch - textPaint.descent() - textPaint.ascent()) / 2;
        textPaint.setColor(Color.GRAY);
        for (int i = 0; i < COLUMNS; i++) {
            canvas.drawText(weekdays[i], cw * i + cw / 2, baseline, textPaint);
        }
        // Marks apply only to the month shown. monthRed.month is 0-based, while this.month is
        // 1-based.
        boolean marked = monthRed != null && monthRed.year == year && monthRed.month == month - 1;
        int first = firstColumn();
        for (int d = 1, n = daysInMonth(); d <= n; d++) {
            int cell = first + d - 1;
            float cx = cw * (cell % COLUMNS) + cw / 2;
            // The row is cell / 7, and the +1 skips the weekday row. Example: day 1 of a month
            // starting on a Wednesday is cell 3, top row of days.
            float top = ch * (cell / COLUMNS + 1);
            // The chosen day wins over a red mark, and day 0 never matches.
            if (d == day) {
                canvas.drawCircle(cx, top + ch / 2, Math.min(cw, ch) * 0.4f, circlePaint);
                textPaint.setColor(Color.WHITE);
            } else if (marked && monthRed.days.contains(d)) {
                textPaint.setColor(Color.RED);
            } else {
                textPaint.setColor(Color.DKGRAY);
            }
            canvas.drawText(String.valueOf(d), cx, top + baseline, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int row = (int) (event.getY() / cellHeight());
            int column = (int) (event.getX() / cellWidth());
            // Row 0 holds the weekday names, hence row - 1. Example: row 1, column 3 in a month
            // whose first column is 3 gives day 1.
            int d = (row - 1) * COLUMNS + column - firstColumn() + 1;
            // A tap on the right edge gives column 7, hence the column check. Blank cells before
            // day 1 and after the last day are ignored.
            if (row >= 1 && column < COLUMNS && d >= 1 && d <= daysInMonth()) {
                setDate(year, month, d);
                // The callback gets the 1-based month, the same as setDate.
                if (callBack != null) callBack.onClickCallBack(year, month, d);
            }
        }
        // Consumes every touch, because the ACTION_UP only arrives here if ACTION_DOWN was taken.
        return true;
    }
}
