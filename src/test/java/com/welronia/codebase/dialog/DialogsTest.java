/*
 * Robolectric tests of CalendarViewDialog and ListChooseDialog, run with native graphics so views
 * can be drawn into real bitmaps. The calendar test builds its dates from today. It steps months
 * with the title arrows and counts red pixels to see whether the red days set from changeMonth are
 * drawn. It taps a day by computing its grid cell and checks the callbacks recorded in calls. The
 * list test checks the title and items, and that tapping an item reports it and closes the dialog.
 */
package com.welronia.codebase.dialog;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welronia.codebase.R;
import com.welronia.hkf.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DialogsTest extends AppTestSupport {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> calls = new ArrayList<>();

    /**
     * Counts opaque, strongly red pixels; the loose thresholds also catch edge pixels softened by
     * antialiasing.
     */
    private static int redPixels(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int red = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int p = bitmap.getPixel(x, y);
                if (Color.alpha(p) > 100 && Color.red(p) > 200 && Color.green(p) < 80 && Color.blue(p) < 80) red++;
            }
        }
        return red;
    }

    @Test
    public void calendarStepsWithinLimitsMarksRedDaysAndReportsTheChoice() {
        Calendar now = Calendar.getInstance();
        final int y = now.get(Calendar.YEAR), m = now.get(Calendar.MONTH) + 1, d = now.get(Calendar.DAY_OF_MONTH);
        // Both days are moved off today (6 instead of 5, 11 instead of 10), so the red mark and
        // the tap never fall on today's cell.
        int red = d == 5 ? 6 : 5, pick = d == 10 ? 11 : 10;
        final List<String> reds = Arrays.asList(String.format("%d-%02d-%02d", y, m, red));
        CalendarViewDialog.CalendarViewDialogCallBack callBack = new CalendarViewDialog.CalendarViewDialogCallBack() {
            @Override
            public void changeMonth(CalendarViewDialog dialog, int year, int month) {
                calls.add("month " + year + "-" + month);
                if (year == y && month == m) dialog.setMonthReds(reds);
            }

            @Override
            public void chooseCalender(int year, int month, int day) {
                calls.add("chose " + year + "-" + month + "-" + day);
            }
        };
        // 1: no stepping back before the current month
        CalendarViewDialog calendar = new CalendarViewDialog(activity, y, m, d, 1, false, callBack);
        calendar.show();
        shadowOf(Looper.getMainLooper()).idle();
        View root = calendar.dialog.getWindow().getDecorView();
        TextView title = root.findViewById(R.id.layout_calendar_view_title);
        View month = root.findViewById(R.id.layout_calendar_view);
        assertEquals(String.format("%d年%02d月", y, m), title.getText().toString());
        // Opening the dialog reports the current month, and the callback marks the red day there.
        assertTrue(redPixels(month) > 0);

        root.findViewById(R.id.layout_calendar_view_title_left).performClick();
        // Stepping back is refused: the title stays the same and no month callback is added.
        assertEquals(String.format("%d年%02d月", y, m), title.getText().toString());
        root.findViewById(R.id.layout_calendar_view_title_right).performClick();
        // December rolls over to January of the next year.
        int ny = m == 12 ? y + 1 : y, nm = m == 12 ? 1 : m + 1;
        assertEquals(String.format("%d年%02d月", ny, nm), title.getText().toString());
        // The callback marks red days only for the current month, so the next month has none.
        assertEquals(0, redPixels(month));
        root.findViewById(R.id.layout_calendar_view_title_left).performClick();
        assertTrue(redPixels(month) > 0);
        // Three month reports: opening, forward, and back again; the refused step added none.
        assertEquals(Arrays.asList("month " + y + "-" + m, "month " + ny + "-" + nm, "month " + y + "-" + m), calls);

        // tap the day's cell: a row of weekday names, then weeks from Sunday
        Calendar first = Calendar.getInstance();
        first.clear();
        first.set(y, m - 1, 1);
        // For example, if the 1st falls on a Wednesday (DAY_OF_WEEK 4) the offset is 3, so pick 10
        // lands in cell 12: column 5 of the second week.
        int cell = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + pick - 1;
        // The view is split into 7 columns and 7 rows: the weekday header plus up to six weeks.
        float cw = month.getWidth() / 7f, ch = month.getHeight() / 7f;
        // y uses cell / 7 + 1.5 to skip the header row and aim at the middle of the week row; for
        // cell 12 that is 2.5 rows down.
        month.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, cw * (cell % 7 + 0.5f), ch * (cell / 7 + 1.5f), 0));
        // Index 3 comes right after the three month entries.
        assertEquals("chose " + y + "-" + m + "-" + pick, calls.get(3));
        assertFalse(calendar.dialog.isShowing());

        CalendarViewDialog all = new CalendarViewDialog(activity, y, m, d, callBack);
        all.show();
        all.dialog.findViewById(R.id.layout_calendar_view_all_btn).performClick();
        // The all button reports -1 for year, month and day.
        assertEquals("chose -1--1--1", calls.get(5));
    }

    @Test
    public void listChooseShowsItemsAndReportsTheChosenOne() {
        // calls::add is the choose callback, so each chosen item's text is appended.
        new ListChooseDialog(activity, "选择城市", Arrays.asList("北京", "上海"), calls::add).show();
        shadowOf(Looper.getMainLooper()).idle();
        View root = latestDialog().getWindow().getDecorView();
        assertEquals(Arrays.asList("选择城市", "北京", "上海"), texts(root));
        shadowOf((ListView) root.findViewById(R.id.choose_listview)).clickFirstItemContainingText("上海");
        assertEquals(Arrays.asList("上海"), calls);
        // Choosing an item also closes the dialog.
        assertFalse(latestDialog().isShowing());
    }
}
