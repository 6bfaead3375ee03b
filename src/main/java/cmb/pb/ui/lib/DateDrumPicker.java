/*
 * Three-column drum date picker: years from the caller's values, then twelve month labels and 31
 * day labels. setValues must come first, because it fixes the year range and builds the columns
 * and the calendar that later calls use. Each column's index counts down, so index 0 holds the
 * latest year, December and the month's last day. Scrolling a column updates year, month or day,
 * and a year or month change refilters the day column to that month's length. Every accepted
 * scroll tells the DatePicker listener, with null as the view.
 */
package cmb.pb.ui.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;

import cmb.StringDecoder;
import cmb.AppUtils;
import cmb.DrumPicker;

import java.util.Calendar;
import java.util.Date;

public class DateDrumPicker extends DrumPicker {
    
    /**
     * Twelve month labels; onItemSelected parses each label's number from the text before a
     * decoded marker.
     */
    private static final String[] months = { StringDecoder.toString(""), StringDecoder.toString(""),
            StringDecoder.toString(""), StringDecoder.toString(""), StringDecoder.toString(""),
            StringDecoder.toString(""), StringDecoder.toString(""), StringDecoder.toString(""),
            StringDecoder.toString(""), StringDecoder.toString(""), StringDecoder.toString(""),
            StringDecoder.toString("")  };

    /**
     * 31 day labels; updateDays hides the ones beyond the current month's length.
     */
    private static final String[] days = { StringDecoder.toString(""), StringDecoder.toString(""),
            StringDecoder.toString(""), StringDecoder.toString(""), StringDecoder.toString(""),
            StringDecoder.toString(""), StringDecoder.toString(""), StringDecoder.toString(""),
            StringDecoder.toString(""), StringDecoder.toString(""), StringDecoder.toString(""),
            StringDecoder.toString(""), StringDecoder.toString(""), StringDecoder.toString(""),
            StringDecoder.toString(""), StringDecoder.toString(""), StringDecoder.toString(""),
            StringDecoder.toString(""), StringDecoder.toString(""), StringDecoder.toString(""),
            StringDecoder.toString(""), StringDecoder.toString(""), StringDecoder.toString(""),
            StringDecoder.toString(""), StringDecoder.toString(""), StringDecoder.toString(""),
            StringDecoder.toString(""), StringDecoder.toString(""), StringDecoder.toString(""),
            StringDecoder.toString(""), StringDecoder.toString("")  };

    private String[] values = null;
    /**
     * Gets every change, with null passed in place of a DatePicker.
     */
    DatePicker.OnDateChangedListener onDateChangedListener = null;

    private int year = 0;
    /**
     * Month is 1-based, unlike Calendar.MONTH.
     */
    private int month = 0;
    private int day = 0;
    /**
     * Year bounds parsed in setValues; selectYear ignores years outside them.
     */
    private int minYear = 0;
    private int maxYear = 0;
    /**
     * Calendar used by updateDays; created in initColumns.
     */
    private Calendar calendar = null;

    public DateDrumPicker(Context context) {
        this(context, null);
    }

    public DateDrumPicker(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * values[0] must hold the latest year and the last entry the earliest, each as the number
     * before a decoded marker. The array must not be empty.
     */
    public void setValues(String[] values)
    {
        this.values = values;
        int minIndex = values[0].indexOf("");
        maxYear = Integer.parseInt(values[0].substring(0, minIndex));

        int maxIndex = values[values.length - 1].indexOf("");
        minYear = Integer.parseInt(values[values.length - 1].substring(0, maxIndex));

        initColumns();
    }

    public void setDateFromString(String date)
    {
        // Expects year, marker, month, marker, day, then one trailing character.
        int firstPos = date.indexOf("");
        String strYear = date.substring(0, firstPos);
        String strSub = date.substring(firstPos + 1, date.length());

        int secondPos = strSub.indexOf("");
        String strMonth = strSub.substring(0, secondPos);

        String strSub2 = strSub.substring(secondPos + 1, strSub.length());
        // Drops the final character of the rest before parsing the day.
        int thirdPos = strSub2.length() - 1;
        String strDay = strSub2.substring(0, thirdPos);
        int dayValue = Integer.parseInt(strDay);

        year = Integer.parseInt(strYear);
        month = Integer.parseInt(strMonth);
        if (year > maxYear) {
            year = maxYear;
        } else if (year < minYear) {
            year = minYear;
        }

        if (month > 12) {
            month = 12;
        } else if (month < 1) {
            month = 1;
        }

        // Day is clamped to the clamped month, for example February 2023 with day 30 gives 28.
        int maxDay = getDaysInMonth(year, month);

        if (dayValue < 1) {
            dayValue = 1;
        } else if (dayValue > maxDay) {
            dayValue = maxDay;
        }

        selectYear(year);
        selectMonth(month);
        selectDay(dayValue);
    }

    /**
     * Same clamping as setDateFromString, but taken from a Date; null is ignored.
     */
    public void setDate(Date d)
    {
        if (d == null) {
            return;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);

        year = cal.get(Calendar.YEAR);
        AppUtils.logDebug(StringDecoder.toString(""),
                StringDecoder.toString("") + year);
        // Calendar months start at 0, the picker's at 1
        month = cal.get(Calendar.MONTH) + 1;
        AppUtils.logDebug(StringDecoder.toString(""),
                StringDecoder.toString("") + month);
        day = cal.get(Calendar.DAY_OF_MONTH);
        AppUtils.logDebug(StringDecoder.toString(""),
                StringDecoder.toString("") + day);

        if (year > maxYear) {
            year = maxYear;
        } else if (year < minYear) {
            year = minYear;
        }

        if (month > 12) {
            month = 12;
        } else if (month < 1) {
            month = 1;
        }

        // February 2024 gives 29, so a day of 31 becomes 29.
        int maxDay = getDaysInMonth(year, month);

        if (day < 1) {
            day = 1;
        } else if (day > maxDay) {
            day = maxDay;
        }

        selectYear(year);
        selectMonth(month);
        selectDay(day);
    }

    private final void initColumns() {
        calendar = Calendar.getInstance();

        // Column order sets the indexes 0, 1 and 2 used by onItemSelected, setItemFilter and
        // scrollToItem; widths 130, 80 and 80 go to addColumn.
        addColumn(values, 130);
        addColumn(months, 80);
        addColumn(days, 80);
        
        DrumPicker.OnDrumScrollListener onDrumScrolledListener = new DrumPicker.OnDrumScrollListener() {
            @Override
            public void onItemSelected(int columnIndex, int itemIndex)
            {
                // A negative item index is ignored and no listener is called.
                if (itemIndex < 0) {
                    return;
                }
                
                switch (columnIndex) 
                {
                case 0:
                    int firstPos = values[itemIndex].indexOf("");
                    String strYear = values[itemIndex].substring(0, firstPos);
                    year = Integer.parseInt(strYear);

                    // A new year can change February's length, so the day column is refiltered.
                    updateDays(year, month);
                    break;
                case 1:
                    int secondPos = months[itemIndex].indexOf("");
                    String strMonth = months[itemIndex].substring(0, secondPos);
                    month = Integer.parseInt(strMonth);

                    updateDays(year, month);
                    break;
                case 2:
                    // The day column may be shortened, so shift the index past the hidden days
                    int dayOfMonths = getDaysInMonth(year, month);
                    int correctIndex = 0;
                    if (dayOfMonths > -1) {
                        // Example: April has 30 days, so the shift is 1 and visible index 0 reads
                        // days[1]. A month outside 1..12 gives -1 and no shift.
                        correctIndex = 31 - dayOfMonths;
                    }
                    String day_str = days[itemIndex + correctIndex];
                    int thirdPos = day_str.indexOf("");
                    String strDay = day_str.substring(0, thirdPos);
                    day = Integer.parseInt(strDay);
                    
                    break;
                }

                // Called after every accepted scroll, day included, with the current fields.
                if (onDateChangedListener != null) {
                    onDateChangedListener.onDateChanged(null, year, month, day);
                }
            }
        };
        setOnDrumScrollListener(onDrumScrolledListener);
    }

    private final void updateDays(int yearOfCurrentMonth, int monthOfCurrentYear)
    {
        // Saves the shared calendar's fields so they can be restored once the month length is
        // known.
        int yStore = calendar.get(Calendar.YEAR);
        int mStore = calendar.get(Calendar.MONTH);
        int dStore = calendar.get(Calendar.DAY_OF_MONTH);

        // The day before the first of the following month is the last day of this month
        calendar.set(Calendar.YEAR, yearOfCurrentMonth);
        // Calendar.MONTH is 0-based, so the 1-based month lands on the following month; month 12
        // rolls over to January of the next year.
        calendar.set(Calendar.MONTH, monthOfCurrentYear);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.DATE, -1);

        // Example: month 2 of 2024 sets March 1, steps back to February 29, and gives 29.
        int maxDays = calendar.get(Calendar.DAY_OF_MONTH);

        final int lastDay = maxDays;
        DrumPicker.ItemFilter itemFilter = new DrumPicker.ItemFilter() {
            @Override
            public boolean isFiltered(View item, int position)
            {
                // Hides the first 31 - lastDay positions: with lastDay 28, positions 0 to 2 are
                // hidden (30 - 2 = 28) and position 3 shows.
                return (30 - position) >= lastDay;
            }
        };
        setItemFilter(2, itemFilter);

        // Puts the saved date back so this method leaves the calendar as it found it.
        calendar.set(Calendar.YEAR, yStore);
        calendar.set(Calendar.MONTH, mStore);
        calendar.set(Calendar.DAY_OF_MONTH, dStore);

    }

    public void setOnDateChangedListener(DatePicker.OnDateChangedListener l)
    {
        onDateChangedListener = l;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Fixes the height at 150 times the display density and keeps the parent's measure mode.
        int itemHeight = (int) (150.0f * DrumPicker.getDensity(getContext()));
        super.onMeasure(
                widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(
                        itemHeight, MeasureSpec.getMode(heightMeasureSpec)));
    }

    public void selectYear(int year) {
        if (year < minYear || year > maxYear) {
            return;
        }

        // Counts down from the latest year and assumes one entry per year: for years 2000 to 2030
        // (31 entries), 2025 gives 30 - 25 = 5.
        int correctIndex = values.length - 1 - (year - minYear);
        scrollToItem(0, correctIndex);
    }

    public void selectMonth(int month) {
        if (month < 1 || month >= 13) {
            return;
        }

        // Month 12 gives index 0 and month 1 gives index 11.
        scrollToItem(1, months.length - month);
    }

    public void selectDay(int day) {
        AppUtils.logDebug(StringDecoder.toString(""),
                StringDecoder.toString("") + day);
        if (day < 1 || day >= 32) {
            return;
        }

        int maxDay = getDaysInMonth(year, month);
        AppUtils.logDebug(StringDecoder.toString(""),
                StringDecoder.toString("") + maxDay + StringDecoder.toString("")
                        + (maxDay - day));
        // Uses the stored year and month, so those must be set first, as setDate and
        // setDateFromString do. In a 30-day month day 30 gives index 0 and day 1 gives 29.
        int correctIndex = maxDay - day;
        scrollToItem(2, correctIndex);
    }

    public static int getDaysInMonth(int year, int month) {
        switch (month) {
        case 1:
        case 3:
        case 5:
        case 7:
        case 8:
        case 10:
        case 12:
            return 31;
        case 4:
        case 6:
        case 9:
        case 11:
            return 30;
        case 2:
            return (isLeapYear(year) ? 29 : 28);
        default:
            // Any month outside 1..12 gives -1, which callers check for.
            return -1;
        }
    }
    static boolean isLeapYear(int year)
    {
        // && binds tighter than ||, so 2024 and 2000 are leap years and 1900 is not.
        return ((year % 4 == 0) && (year % 100 != 0) || (year % 400 == 0));
    }
}
