/*
 * Draws a one-month calendar and lets the user pick a day or change month by tapping the arrows,
 * tapping another month's day or swiping. The shown month lives in calendar. buildMonthCells fills
 * a fixed 6x7 dayCells grid with dates from the previous, shown and next months, and gives each
 * cell a DayType that sets its look in DayCell.draw. selectedCell is a copy holding the chosen
 * date and the type its cell had before selection, so that look can be restored on the next pick.
 * Every month change goes through refresh, which rebuilds the grid before redrawing, and picks and
 * swipes are reported to an optional OnDateChangeListener.
 */
package com.talbemex.hyuvms.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewConfiguration;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.res.PageIndicatorStyleable;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ZCalendarCard extends View {

    /**
     * Used by drawMonthTitle, drawArrows and onTouchEvent. All three must format the same title so
     * that the arrow hit boxes line up with the drawn arrows.
     */
    private static final SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-MM", Locale.getDefault());
    private WeekLabel[] weekCells = new WeekLabel[7];
    private OnDateChangeListener dateChangeListener;
    /**
     * Indexed [row][column]. Cells are created on the first build and reused through update
     * afterwards, so each cell's row and column never change.
     */
    private DayCell[][] dayCells = new DayCell[6][7];
    /**
     * These stay zero until the first onSizeChanged. All drawing and touch math reads them.
     */
    private int width, height, headerHeight;
    private int weekCellWidth, rowHeight;
    private int cellWidth, touchSlop;
    /**
     * The shown month. Its time of day is cleared in initToday and carried into every cell date
     * built from it.
     */
    private Calendar calendar;
    /**
     * Not a grid cell itself. It is a separate copy holding the selected date, its grid position,
     * and the type that position had before it was marked SELECT_DAY.
     */
    private DayCell selectedCell;
    /**
     * The touch-down position. ACTION_UP measures the gesture from here, and every hit test uses
     * this point rather than the release point.
     */
    private float touchDownX, touchDownY;
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    });
    private List<String> weekLabels;
    //这些变量可以通过属性控制
    private int selectedCircleColor = 0xFFFF0000;
    private int selectedTextColor = 0xFFFFFFFF;
    private int titleColor = 0xFF000000;
    private int weekTextColor = 0xFF000000;
    private int todayTextColor = 0xFFFF0000;
    private int todayCircleColor = 0x00000000;
    /**
     * readAttributes overwrites all of these in the constructor, using its own defaults. Those
     * differ here: otherMonthTextColor becomes 0xFF888888 when the attribute is absent.
     */
    private int otherMonthTextColor = 0x00000000;
    private int currentMonthTextColor = 0xFF000000;
    private int unreachTextColor = 0xFF888888;
    private int lineColor = 0xFF888888;

    private Paint textPaint, headerPaint, circlePaint, titlePaint, linePaint;

    public ZCalendarCard(Context context) {
        this(context, null);
    }

    public ZCalendarCard(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    /**
     * readAttributes must run before initPaints, because initPaints copies lineColor and
     * selectedCircleColor into paints. initToday then builds the first grid.
     */
    public ZCalendarCard(Context context, AttributeSet attributeSet, int paramInt) {
        super(context, attributeSet, paramInt);
        readAttributes(context, attributeSet);
        initPaints(context);
        initToday();
    }

    /**
     * Returns the length of the month before the given 0-based month, using the displayed year. Passing
     * 3 gives April 1 minus one day, so March has 31 days. Month 12 rolls into January of the next
     * year.
     */
    private int getMaxDayOfMonth(int month) {
        Calendar calendar1 = Calendar.getInstance();
        calendar1.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
        calendar1.set(Calendar.MONTH, month);
        calendar1.set(Calendar.DATE, 1);
        calendar1.add(Calendar.DATE, -1);
        return calendar1.get(Calendar.DATE);
    }

    /**
     * buildMonthCells uses the result as the 1-based grid position of day 1, which makes column 0
     * the Sunday column.
     */
    private int getFirstWeekDay(Date date) {
        //Calendar.SUNDAY:1,Calendar.SATURDAY:7
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(date);
        calendar1.set(Calendar.DATE, 1);
        return calendar1.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * Clearing the time fields puts every cell date at midnight, which matters because the
     * selection checks compare dates with Date.equals.
     */
    private void initToday() {
        calendar = Calendar.getInstance();
        calendar.setTime(new Date(System.currentTimeMillis()));
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        refresh();
    }

    /**
     * Unreachable days are ignored. Otherwise the old selection is restored, the new one is
     * recorded, the month is switched when another month's day was tapped, and the listener is
     * told the date.
     */
    private void onCellClicked(int col, int row) {
        // Taps past the grid give out-of-range indices. With width 700 the view is 750 tall but
        // the six rows end at 741, so a tap at y 745 yields row 6.
        if (col >= 7 || row >= 6) {
            return;
        }
        DayCell clickedCell = dayCells[row][col];
        if (null != clickedCell) {
            DayType clickedType = clickedCell.type;
            if (clickedType == DayType.UNREACH_DAY) {
                return;
            }
            // restore the previously selected cell to its own type
            if (null != selectedCell && dayCells[selectedCell.row][selectedCell.column].date.equals(selectedCell.date)) {
                dayCells[selectedCell.row][selectedCell.column].update(selectedCell.date, selectedCell.type);
            }
            // clickedCell.type is read after the restore above. So reselecting the already
            // selected cell saves its original type rather than SELECT_DAY, while clickedType
            // still holds SELECT_DAY and falls to the default branch.
            selectedCell = new DayCell(clickedCell.date, clickedCell.type, clickedCell.row, clickedCell.column);
            switch (clickedType) {
                // No cell is marked here. The month change rebuilds the grid, and buildMonthCells
                // marks the matching cell of the new month from selectedCell.
                case PAST_MONTH_DAY:
                    previousMonth();
                    break;
                case NEXT_MONTH_DAY:
                    nextMonth();
                    break;
                case CURRENT_MONTH_DAY:
                default:
                    clickedCell.type = DayType.SELECT_DAY;
                    postInvalidate();
                    break;
            }
            if (dateChangeListener != null) {
                dateChangeListener.onDateSelected(selectedCell.date);
            }
        }
    }

    private void initPaints(Context context) {
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        headerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(lineColor);
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setColor(selectedCircleColor);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // WeekLabel reads entries 0 to 6, and column 0 holds Sundays, so the array needs at least
        // seven entries starting with Sunday.
        weekLabels = Arrays.asList(getResources().getStringArray(R.array.WheelArrayWeek));
    }

    private void readAttributes(Context context, AttributeSet attributeSet) {
        // Colors are read by position in the ZCalendarCardPicker attribute array, so each numeric
        // index must match that array's order.
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, PageIndicatorStyleable.ZCalendarCardPicker);
        selectedCircleColor = typedArray.getColor(3, 0xFFFF0000);
        selectedTextColor = typedArray.getColor(4, 0xFFFFFFFF);
        titleColor = typedArray.getColor(9, 0xFF000000);
        weekTextColor = typedArray.getColor(8, 0xFF000000);
        todayTextColor = typedArray.getColor(6, 0xFFFF0000);
        todayCircleColor = typedArray.getColor(5, 0x00000000);
        otherMonthTextColor = typedArray.getColor(2, 0xFF888888);
        currentMonthTextColor = typedArray.getColor(0, 0xFF000000);
        unreachTextColor = typedArray.getColor(7, 0xFF888888);
        lineColor = typedArray.getColor(1, 0xFF888888);
        typedArray.recycle();
    }

    /**
     * Every one of the 42 cells must exist. buildMonthCells guarantees this because each position
     * falls into one of its three branches, and each branch creates a missing cell.
     */
    private void drawDayCells(Canvas canvas) {
        int i = 0;
        while (i < 6) {
            int j = 0;
            while (j < 7) {
                dayCells[i][j].draw(canvas);
                ++j;
            }
            ++i;
        }
    }

    /**
     * Compares the month and year of the given calendar with the present moment, using the Date
     * getters, which return a 0-based month and the year minus 1900.
     */
    private boolean isCurrentMonth(Calendar currentMonthCalendar) {
        return currentMonthCalendar.getTime().getMonth() == Calendar.getInstance().getTime().getMonth()
                && currentMonthCalendar.getTime().getYear() == Calendar.getInstance().getTime().getYear();
    }

    /**
     * Works by 1-based index row*7+col+1. Indices before firstWeekDay get the previous month's
     * last days, the next currentMonthDays indices get days 1 to N, and the rest get the next
     * month's first days. Types are then adjusted for today, unreachable days and the selection.
     */
    private void buildMonthCells() {
        Calendar todayCalendar = Calendar.getInstance();
        todayCalendar.setTime(new Date(System.currentTimeMillis()));
        todayCalendar.set(Calendar.HOUR_OF_DAY, 0);
        todayCalendar.set(Calendar.MINUTE, 0);
        todayCalendar.set(Calendar.SECOND, 0);
        todayCalendar.set(Calendar.MILLISECOND, 0);
        int currentDate = todayCalendar.getTime().getDate();
        // getMaxDayOfMonth(m + 1) gives the length of month m itself, and getMaxDayOfMonth(m)
        // gives the month before. For a shown March (m = 2) that is 31 and 28 or 29; for January
        // (m = 0) the previous length is December's 31.
        int currentMonthDays = getMaxDayOfMonth(calendar.getTime().getMonth() + 1);
        int firstWeekDay = getFirstWeekDay(calendar.getTime());
        int previousMonthDays = getMaxDayOfMonth(calendar.getTime().getMonth());
        int nextMonthDays = getMaxDayOfMonth(calendar.getTime().getMonth() + 2);
        int dayIndex = 0;
        boolean currentMonth = isCurrentMonth(calendar);
        // True when the shown month lies after the present month. Every day of such a month is
        // made unreachable below.
        boolean backMonth = isFutureMonth(calendar);
        for (int row = 0; row < 6; ++row) {
            for (int col = 0; col < 7; ++col) {
                int currentIndex = row * 7 + col + 1;
                if (row == 0) {
                    // Row 0 also creates or resets the seven weekday labels, one per column.
                    if (weekCells[col] == null) {
                        weekCells[col] = new WeekLabel(col);
                    } else {
                        weekCells[col].setIndex(col);
                    }
                }
                // Moving Sunday from 1 to 8 gives a month that starts on Sunday a full first row
                // of previous-month days, instead of day 1 in the top-left cell. After the first
                // shift the value is 8, so this happens at most once per build.
                if (otherMonthTextColor != 0x00000000) {
                    if (firstWeekDay == Calendar.SUNDAY) {
                        firstWeekDay += 7;
                    }
                }
                if (currentIndex < firstWeekDay || currentIndex >= firstWeekDay + currentMonthDays) {
                    if (currentIndex < firstWeekDay) {
                        Calendar previousCalendar = Calendar.getInstance();
                        previousCalendar.setTime(calendar.getTime());
                        previousCalendar.add(Calendar.MONTH, -1);
                        // With day 1 on Wednesday (4) and a 31-day previous month, indices 1 to 3
                        // get 31-(4-1-1) = 29, then 30 and 31.
                        previousCalendar.set(Calendar.DATE, previousMonthDays - (firstWeekDay - currentIndex - 1));
                        if (dayCells[row][col] == null) {
                            dayCells[row][col] = new DayCell(previousCalendar.getTime(), DayType.PAST_MONTH_DAY, row, col);
                        } else {
                            dayCells[row][col].update(previousCalendar.getTime(), DayType.PAST_MONTH_DAY);
                        }
                    } else if (currentIndex >= firstWeekDay + currentMonthDays) {
                        Calendar nextCalendar = Calendar.getInstance();
                        nextCalendar.setTime(calendar.getTime());
                        nextCalendar.add(Calendar.MONTH, +1);
                        // Continuing that example with a 31-day month, day 31 sits at index 34, so
                        // index 35 gets 35-4-31+1 = 1.
                        nextCalendar.set(Calendar.DATE, currentIndex - firstWeekDay - currentMonthDays + 1);
                        if (dayCells[row][col] == null) {
                            dayCells[row][col] = new DayCell(nextCalendar.getTime(), DayType.NEXT_MONTH_DAY, row, col);
                        } else {
                            dayCells[row][col].update(nextCalendar.getTime(), DayType.NEXT_MONTH_DAY);
                        }
                    }
                } else {
                    // dayIndex counts the shown month's days 1 to N in grid order.
                    ++dayIndex;
                    Calendar monthDayCalendar = Calendar.getInstance();
                    monthDayCalendar.setTime(calendar.getTime());
                    monthDayCalendar.set(Calendar.DAY_OF_MONTH, dayIndex);
                    if (dayCells[row][col] == null) {
                        dayCells[row][col] = new DayCell(monthDayCalendar.getTime(), DayType.CURRENT_MONTH_DAY, row, col);
                    } else {
                        dayCells[row][col].update(monthDayCalendar.getTime(), DayType.CURRENT_MONTH_DAY);
                    }
                    // When nothing is selected yet, today's cell also seeds selectedCell. This is
                    // how the first build after construction gets its selection.
                    if (currentMonth && dayIndex == currentDate) {
                        if (dayCells[row][col] == null) {
                            dayCells[row][col] = new DayCell(monthDayCalendar.getTime(), DayType.TODAY, row, col);
                        } else {
                            dayCells[row][col].update(monthDayCalendar.getTime(), DayType.TODAY);
                        }
                        if (selectedCell == null) {
                            selectedCell = new DayCell(monthDayCalendar.getTime(), DayType.SELECT_DAY, row, col);
                        }
                    }
                    // Days after today in the present month, and every day of a later month,
                    // become UNREACH_DAY, which onCellClicked ignores.
                    if (currentMonth && dayIndex > currentDate) {
                        if (dayCells[row][col] == null) {
                            dayCells[row][col] = new DayCell(monthDayCalendar.getTime(), DayType.UNREACH_DAY, row, col);
                        } else {
                            dayCells[row][col].update(monthDayCalendar.getTime(), DayType.UNREACH_DAY);
                        }
                    } else if (!currentMonth && backMonth) {
                        if (dayCells[row][col] == null) {
                            dayCells[row][col] = new DayCell(monthDayCalendar.getTime(), DayType.UNREACH_DAY, row, col);
                        } else {
                            dayCells[row][col].update(monthDayCalendar.getTime(), DayType.UNREACH_DAY);
                        }
                    }
                    // keep the selection on the cell that shows the selected date
                    if (null != selectedCell && dayCells[row][col].date.equals(selectedCell.date)) {
                        // The cell's type, as set above, is saved before switching it to
                        // SELECT_DAY so that onCellClicked can restore it later. Only days of the
                        // shown month are checked, so a selected date shown as another month's day
                        // stays unmarked.
                        selectedCell = new DayCell(dayCells[row][col].date, dayCells[row][col].type, dayCells[row][col].row, dayCells[row][col].column);
                        dayCells[row][col].type = DayType.SELECT_DAY;
                    }
                }
            }
        }
    }

    private void drawWeekLabels(Canvas canvas) {
        for (int i = 0; i < 7; ++i) {
            weekCells[i].drawLabel(canvas);
        }
    }

    /**
     * True for a later month of the present year, or for any later year.
     */
    private boolean isFutureMonth(Calendar holderCalendar) {
        return (holderCalendar.getTime().getMonth() > Calendar.getInstance().getTime().getMonth()
                && holderCalendar.getTime().getYear() == Calendar.getInstance().getTime().getYear())
                || holderCalendar.getTime().getYear() > Calendar.getInstance().getTime().getYear();
    }

    private void nextMonth() {
        calendar.add(Calendar.MONTH, 1);
        refresh();
    }

    /**
     * Each arrow is a two-line chevron arrowSize tall whose tip points outward by arrowSize/3. For
     * example, width 700, headerHeight 75 and a 140-wide title give arrowSize 25 (integer
     * division), leftMargin (350-70)*0.6 = 168, rightMargin 532 and arrowStartY 25. The left
     * chevron then runs from (168,25) to about (159.7,37.5) and back to (168,50).
     */
    private void drawArrows(Canvas canvas) {
        String titleText = monthFormat.format(calendar.getTime());
        float arrowSize = headerHeight / 3;
        float leftMargin = (float) ((width * 0.5 - titlePaint.measureText(titleText) / 2) * 0.6);
        float rightMargin = width - leftMargin;
        float arrowStartY = (float) (headerHeight * 0.5 - arrowSize / 2);
        canvas.drawLine(leftMargin, arrowStartY, leftMargin - arrowSize / 3, arrowStartY + arrowSize / 2, titlePaint);
        canvas.drawLine(leftMargin - arrowSize / 3, arrowStartY + arrowSize / 2, leftMargin, arrowStartY + arrowSize, titlePaint);
        canvas.drawLine(rightMargin, arrowStartY, rightMargin + arrowSize / 3, arrowStartY + arrowSize / 2, titlePaint);
        canvas.drawLine(rightMargin + arrowSize / 3, arrowStartY + arrowSize / 2, rightMargin, arrowStartY + arrowSize, titlePaint);
    }

    private void previousMonth() {
        calendar.add(Calendar.MONTH, -1);
        refresh();
    }

    /**
     * Centers the title horizontally. The baseline sits at 80% of the header height, raised by
     * half the width of the first character in place of a text-height measure.
     */
    private void drawMonthTitle(Canvas canvas) {
        titlePaint.setColor(titleColor);
        String titleText = monthFormat.format(calendar.getTime());
        canvas.drawText(titleText, (float) (width * 0.5 - titlePaint.measureText(titleText) / 2), (float) (headerHeight * 0.8 - titlePaint.measureText(titleText, 0, 1) / 2), titlePaint);
    }

    /**
     * Every month change and selection reset passes through here, so the grid is rebuilt before
     * the redraw it requests. postInvalidate can also be called off the UI thread.
     */
    private void refresh() {
        buildMonthCells();
        postInvalidate();
    }

    private int getCurrentMonthDay() {
        Calendar calendar1 = Calendar.getInstance();
        calendar1.set(Calendar.DATE, 1);
        calendar1.roll(Calendar.DATE, -1);
        return calendar1.get(Calendar.DATE);
    }

    /**
     * selectedCell is non-null after construction, because initToday builds the present month and
     * today's cell seeds it.
     */
    public Date getCurrentDate() {
        return selectedCell.date;
    }

    /**
     * Draws a top rule, the title and arrows in the header, and weekday labels in the band from
     * headerHeight to headerHeight+rowHeight with a rule above and below it. The six day rows come
     * last.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawLine(0, 0, width, 0, linePaint);
        drawMonthTitle(canvas);
        drawArrows(canvas);
        drawWeekLabels(canvas);
        canvas.drawLine(0, headerHeight, width, headerHeight, linePaint);
        canvas.drawLine(0, rowHeight + headerHeight, width, rowHeight + headerHeight, linePaint);
        drawDayCells(canvas);
    }

    /**
     * Takes the width from the spec and ignores the height spec. The height covers six day rows of
     * width/7, half a cell more and one more cell, so width 700 gives 600+50+100 = 750.
     */
    @SuppressWarnings("SuspiciousNameCombination")
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int tempWidth = MeasureSpec.getSize(widthMeasureSpec);
        int less = MeasureSpec.getSize(heightMeasureSpec);
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        height = tempWidth / 7 * 6 + tempWidth / 7 / 2 + tempWidth / 7;
        setMeasuredDimension(tempWidth, height);
    }

    /**
     * For width 700 this gives cellWidth and weekCellWidth 100, rowHeight 66 for the weekday band
     * and headerHeight 75, so day rows start at 141. Text sizes come out as 33, 22 and 37 for
     * days, labels and title. Day rows are cellWidth tall, which makes the day cells square.
     */
    @Override
    protected void onSizeChanged(int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
        super.onSizeChanged(paramInt1, paramInt2, paramInt3, paramInt4);
        width = paramInt1;
        height = paramInt2;
        cellWidth = width / 7;
        weekCellWidth = width / 7;
        rowHeight = weekCellWidth * 2 / 3;
        headerHeight = width / 7 * 3 / 4;
        textPaint.setTextSize(cellWidth / 3);
        headerPaint.setTextSize(rowHeight / 3);
        titlePaint.setTextSize(headerHeight / 2);
    }

    /**
     * Returns true for every event so the view keeps receiving the rest of the gesture. All
     * decisions are made on ACTION_UP, from the down and up positions.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        float deltaX;
        float deltaY;
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = motionEvent.getX();
                touchDownY = motionEvent.getY();
                break;
            case MotionEvent.ACTION_UP:
                deltaX = motionEvent.getX() - touchDownX;
                deltaY = motionEvent.getY() - touchDownY;
                // A tap below the weekday band maps to a cell. With the sizes above, a tap at
                // (250, 300) gives column 2 and row (300-141)/100 = 1. Taps inside the weekday
                // band match no branch and are ignored.
                if (Math.abs(deltaX) < touchSlop && Math.abs(deltaY) < touchSlop && touchDownY > rowHeight + headerHeight) {
                    playSoundEffect(SoundEffectConstants.CLICK);
                    onCellClicked((int) (touchDownX / cellWidth), (int) ((touchDownY - rowHeight - headerHeight) / cellWidth));
                } else if (Math.abs(deltaX) < touchSlop && Math.abs(deltaY) < touchSlop && touchDownY < headerHeight) {
                    String titleText = monthFormat.format(calendar.getTime());
                    float arrowSize = headerHeight / 3;
                    float leftMargin = (float) ((width * 0.5 - titlePaint.measureText(titleText) / 2) * 0.6);
                    float rightMargin = width - leftMargin;
                    float arrowStartY = (float) (headerHeight * 0.5 - arrowSize / 2);
                    if (touchDownX > leftMargin - arrowSize * 2 && touchDownX <= leftMargin + arrowSize && touchDownY >= arrowStartY && touchDownY <= arrowStartY + arrowSize) {
                        playSoundEffect(SoundEffectConstants.CLICK);
                        previousMonth();
                    } else if (touchDownX < rightMargin + 2 * arrowSize && touchDownX >= rightMargin - arrowSize && touchDownY >= arrowStartY && touchDownY <= arrowStartY + arrowSize) {
                        playSoundEffect(SoundEffectConstants.CLICK);
                        nextMonth();
                    }
                } else if (Math.abs(deltaX) > touchSlop * 2 && Math.abs(deltaY) < touchSlop * 4 && touchDownY > rowHeight + headerHeight) {
                    if (deltaX > 0) {
                        playSoundEffect(SoundEffectConstants.CLICK);
                        previousMonth();
                        if (dateChangeListener != null) {
                            dateChangeListener.onDirectionSwiped(Direction.RIGHT);
                        }
                    } else {
                        playSoundEffect(SoundEffectConstants.CLICK);
                        nextMonth();
                        if (dateChangeListener != null) {
                            dateChangeListener.onDirectionSwiped(Direction.LEFT);
                        }
                    }
                } else if (Math.abs(deltaY) > touchSlop * 2 && touchDownY > rowHeight + headerHeight) {
                    if (deltaY > 0) {
                        if (dateChangeListener != null) {
                            dateChangeListener.onDirectionSwiped(Direction.DOWN);
                        }
                    } else {
                        if (dateChangeListener != null) {
                            dateChangeListener.onDirectionSwiped(Direction.UP);
                        }
                    }
                }
            default:
                break;
        }
        return true;
    }

    /**
     * Moves the selection to the given date without changing the shown month, keeping the old row
     * and column (3,3 if there was none). refresh marks the date only if it equals one of the
     * shown month's own days exactly, time of day included.
     */
    public void setCurrCalendar(Date date) {
        if (selectedCell != null) {
            selectedCell.update(date, DayType.SELECT_DAY);
        } else {
            selectedCell = new DayCell(date, DayType.SELECT_DAY, 3, 3);
        }
        refresh();
    }

    public void setOnSelectedDateChangeListener(OnDateChangeListener listener) {
        dateChangeListener = listener;
    }

    public enum Direction {
        /**
         * 向左滑动
         */
        LEFT,
        /**
         * 向右滑动
         */
        RIGHT,
        /**
         * 向上滑动
         */
        UP,
        /**
         * 向下滑动
         */
        DOWN
    }

    public interface OnDateChangeListener {
        void onDirectionSwiped(Direction direction);

        void onDateSelected(Date bigDate);
    }

    /**
     * Each cell carries one of these types. draw picks colors from it, and only TODAY and
     * SELECT_DAY draw a circle.
     */
    private enum DayType {
        /**
         * 今天
         */
        TODAY,
        /**
         * 本月中的日期
         */
        CURRENT_MONTH_DAY,
        /**
         * 上个月
         */
        PAST_MONTH_DAY,
        /**
         * 下个月
         */
        NEXT_MONTH_DAY,
        /**
         * 不可到达的日期
         */
        UNREACH_DAY,
        /**
         * 被选中的日期
         */
        SELECT_DAY
    }

    /**
     * row and column are fixed at creation and place the cell when drawing. date and type are
     * replaced by update on each rebuild.
     */
    private class DayCell {

        private final int row;
        private final int column;
        private Date date;
        private DayType type;

        private DayCell(Date date, DayType type, int row, int column) {
            this.date = date;
            this.type = type;
            this.row = row;
            this.column = column;
        }

        /**
         * textPaint and circlePaint are shared, so they are recolored for every cell before
         * drawing. The circle is centered in the cell with radius cellWidth/3, below the
         * rowHeight+headerHeight offset. todayCircleColor defaults to fully transparent, so
         * today's circle shows only when the attribute sets it.
         */
        private void draw(Canvas canvas) {
            switch (type) {
                case TODAY:
                    textPaint.setColor(todayTextColor);
                    circlePaint.setColor(todayCircleColor);
                    canvas.drawCircle((float) (cellWidth * (column + 0.5)), (float) ((row + 0.5) * cellWidth) + rowHeight + headerHeight, cellWidth / 3, circlePaint);
                    break;
                case CURRENT_MONTH_DAY:
                    textPaint.setColor(currentMonthTextColor);
                    break;
                case PAST_MONTH_DAY:
                case NEXT_MONTH_DAY:
                    textPaint.setColor(otherMonthTextColor);
                    break;
                case UNREACH_DAY:
                    textPaint.setColor(unreachTextColor);
                    break;
                case SELECT_DAY:
                    textPaint.setColor(selectedTextColor);
                    circlePaint.setColor(selectedCircleColor);
                    canvas.drawCircle((float) (cellWidth * (column + 0.5)), (float) ((row + 0.5) * cellWidth) + rowHeight + headerHeight, cellWidth / 3, circlePaint);
                    break;
                default:
                    break;
            }
            // The baseline sits at 70% of the cell height, raised by half the width of the first
            // digit, and the text is centered horizontally in its column.
            String drawString = "" + date.getDate();
            canvas.drawText(drawString, (float) ((column + 0.5) * cellWidth - textPaint.measureText(drawString) / 2), (float) ((row + 0.7) * cellWidth - textPaint.measureText(drawString, 0, 1) / 2)
                    + rowHeight + headerHeight, textPaint);
        }

        private void update(Date date, DayType type) {
            this.date = date;
            this.type = type;
        }
    }

    /**
     * row is always 0, which places every label in the band between headerHeight and
     * headerHeight+rowHeight.
     */
    private class WeekLabel {
        private final int row;
        private int index;

        private WeekLabel(int col) {
            index = col;
            row = 0;
        }

        private void setIndex(int i) {
            index = i;
        }

        private void drawLabel(Canvas canvas) {
            headerPaint.setColor(weekTextColor);
            String text = "" + index;
            if (weekLabels != null && weekLabels.size() > 0) {
                // Without a label array, the column number is drawn instead.
                text = weekLabels.get(index);
            }
            canvas.drawText(text, (float) ((index + 0.5) * weekCellWidth - headerPaint.measureText(text) / 2), (float) ((row + 0.7) * rowHeight - headerPaint.measureText("Z") / 2) +
                    headerHeight, headerPaint);
        }
    }
}
