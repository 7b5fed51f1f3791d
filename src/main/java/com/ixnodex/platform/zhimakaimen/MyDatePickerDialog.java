/*
 * Wraps a full-window date-picker dialog whose message line shows the chosen date and weekday,
 * plus optional minimum and maximum bounds given as "yyyy-MM-dd" strings. The dialog, picker,
 * buttons and one shared Calendar are built once in the constructor and reused by every open. The
 * picker's change listener copies each new date into that Calendar and rewrites the message, so
 * the two stay in step. Each open overload funnels into one of two full versions, which run on the
 * UI thread, set the date and bounds, then show the dialog; close hides it and dismiss removes it.
 */
package com.ixnodex.platform.zhimakaimen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MyDatePickerDialog {
    private Activity myActivity;
    private Dialog myDatePickerDialog;

    private TextView myDatePickerDialogTitle;
    private TextView myDatePickerDialogMessage;
    private DatePicker myDatePicker;
    /**
     * Holds the date the dialog is showing; the message text is always rebuilt from this object,
     * never read directly from the picker.
     */
    private Calendar myCalendar;
    private Button myDatePickerDialogCancelButton;
    private Button myDatePickerDialogOkButton;

    /**
     * Defaults to closing on the back key but not on a touch outside the window.
     */
    public MyDatePickerDialog(Activity activity) {
        myActivity = activity;
        createDatePickerDialog(true, false);
    }

    public MyDatePickerDialog(Activity activity, Boolean cancelable, Boolean cancelableOutSide) {
        myActivity = activity;
        createDatePickerDialog(cancelable, cancelableOutSide);
    }

    private void createDatePickerDialog(Boolean cancelable, Boolean cancelableOutSide) {
        myDatePickerDialog = new Dialog(myActivity, R.style.MyDialog);
        myDatePickerDialog.setContentView(R.layout.dialog_datepicker);
        // The window is stretched to fill the screen in both directions; this has to come after
        // setContentView so that the window and its decor already exist.
        myDatePickerDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        myDatePickerDialog.setCancelable(cancelable);
        myDatePickerDialog.setCanceledOnTouchOutside(cancelableOutSide);

        myDatePicker = (DatePicker) myDatePickerDialog.findViewById(R.id.date_picker);
        myDatePickerDialogTitle = (TextView) myDatePickerDialog.findViewById(R.id.datePicker_dialog_title);
        myDatePickerDialogMessage = (TextView) myDatePickerDialog.findViewById(R.id.datePicker_dialog_message);
        // Starts at the current time, so before any open the picker and message show today.
        myCalendar = Calendar.getInstance();
        setDatePickerDialogMessage();
        // init seeds the picker from myCalendar and installs the only change listener, which every
        // later updateDate or user scroll goes through.
        myDatePicker.init(myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker datePicker, int y, int m, int d) {
                // Calendar months are 0-based, the same as the picker's, so the values are copied
                // straight across with no offset.
                myCalendar.set(y, m, d);
                setDatePickerDialogMessage();
            }
        });

        myDatePickerDialogCancelButton = (Button) myDatePickerDialog.findViewById(R.id.datePicker_dialog_cancelButton);
        myDatePickerDialogOkButton = (Button) myDatePickerDialog.findViewById(R.id.datePicker_dialog_okButton);
    }

    /**
     * Formats myCalendar as year-month-day plus a weekday label, without zero padding.
     */
    private void setDatePickerDialogMessage() {
        int year = myCalendar.get(Calendar.YEAR);
        int month = myCalendar.get(Calendar.MONTH);
        int day = myCalendar.get(Calendar.DAY_OF_MONTH);
        int dayOfWeek = myCalendar.get(Calendar.DAY_OF_WEEK);
        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so this default covers 1
        // and the branches below cover 2 to 7.
        String dayOfWeekStr = "星期日";
        if(dayOfWeek == 2) {
            dayOfWeekStr = "星期一";
        } else if(dayOfWeek == 3) {
            dayOfWeekStr = "星期二";
        } else if(dayOfWeek == 4) {
            dayOfWeekStr = "星期三";
        } else if(dayOfWeek == 5) {
            dayOfWeekStr = "星期四";
        } else if(dayOfWeek == 6) {
            dayOfWeekStr = "星期五";
        } else if(dayOfWeek == 7) {
            dayOfWeekStr = "星期六";
        }
        // The 0-based month is shifted up by one for display, so index 2 shows as "3".
        myDatePickerDialogMessage.setText(String.valueOf(year) + "-" + String.valueOf(month+1) + "-" + String.valueOf(day) + " " + dayOfWeekStr);
    }

    public void setCancelable(Boolean cancelable) {
        myDatePickerDialog.setCancelable(cancelable);
    }

    public void setCanceledOnTouchOutside(Boolean cancelableOutSide) {
        myDatePickerDialog.setCanceledOnTouchOutside(cancelableOutSide);
    }

    @SuppressLint("NewApi")
    public void setMinDate(String minDateStr) {
        // A null or empty string leaves any existing minimum unchanged, and so does a string that
        // fails to parse.
        if(minDateStr != null && !minDateStr.isEmpty()) {
            SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd",Locale.CHINESE);
            Date myDate = new Date();
            Date myMinDate = null;
            try {
                myMinDate = myFormat.parse(minDateStr);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The parsed value is midnight at the start of that day, and it is compared with the
            // current time to the millisecond, so a minimum of today passes but a minimum of
            // tomorrow is ignored.
            if (myMinDate != null && myMinDate.getTime() <= myDate.getTime()) {
                myDatePicker.setMinDate(myMinDate.getTime());
            }
        }
    }

    /**
     * Mirror of setMinDate: the bound is applied only if it is not before today, so today
     * itself is a valid maximum. Otherwise it is silently ignored.
     */
    @SuppressLint("NewApi")
    public void setMaxDate(String maxDateStr) {
        if(maxDateStr != null && !maxDateStr.isEmpty()) {
            SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd",Locale.CHINESE);
            Date myDate = new Date();
            Date myMaxDate = null;
            try {
                myMaxDate = myFormat.parse(maxDateStr);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Both sides are formatted back to zero-padded "yyyy-MM-dd", so the string order
            // matches date order and only the day counts; today's midnight would fail a
            // millisecond check against now but passes here.
            if (myMaxDate != null && myFormat.format(myMaxDate).compareTo(myFormat.format(myDate)) >= 0) {
                myDatePicker.setMaxDate(myMaxDate.getTime());
            }
        }
    }

    public int getYear() {
        return myDatePicker.getYear();
    }

    public int getMonth() {
        return myDatePicker.getMonth();
    }

    public int getDayOfMonth() {
        return myDatePicker.getDayOfMonth();
    }

    /**
     * Builds "year-month-day" from the picker itself, with the 1-based month and no zero padding.
     */
    public String getDateStr() {
        int y = myDatePicker.getYear();
        int m = myDatePicker.getMonth()+1;
        int d = myDatePicker.getDayOfMonth();
        return String.valueOf(y) + "-" + String.valueOf(m) + "-" + String.valueOf(d);
    }

    public void openDatePickerDialog() {
        openDatePickerDialog(null, null, null, null);
    }

    public void openDatePickerDialog(String dateStr) {
        openDatePickerDialog(null, dateStr, null, null);
    }

    /**
     * Passes an empty title rather than null; both are skipped later, so the title from an earlier
     * open stays.
     */
    public void openDatePickerDialog(String dateStr, String minDateStr, String maxDateStr) {
        openDatePickerDialog("", dateStr, minDateStr, maxDateStr);
    }

    /**
     * Re-installs the default button handlers on every call, which undoes any custom listeners set
     * by the six-argument overload.
     */
    public void openDatePickerDialog(final String titleStr, final String dateStr, final String minDateStr, final String maxDateStr) {
        // When the activity is finishing nothing happens at all, not even the date or bound
        // updates.
        if (!myActivity.isFinishing()) {
            myActivity.runOnUiThread(new Runnable() {
                @SuppressLint("NewApi")
                @Override
                public void run() {
                    // Both default buttons only hide the dialog, so it keeps its state and can be
                    // opened again; the chosen date has to be read afterwards through the getters.
                    myDatePickerDialogOkButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            myActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    myDatePickerDialog.hide();
                                }
                            });
                        }
                    });
                    myDatePickerDialogCancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            myActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    myDatePickerDialog.hide();
                                }
                            });
                        }
                    });
                    SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd",Locale.CHINESE);
                    Date myDate = new Date();
                    // If dateStr fails to parse, parse throws before the assignment, so myDate
                    // keeps the current time.
                    if(dateStr != null && !dateStr.isEmpty()) {
                        try {
                            myDate = myFormat.parse(dateStr);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    // myCalendar is set before the bounds are checked so that the message and the
                    // updateDate below use this date.
                    myCalendar.setTime(myDate);
                    Date myMinDate = null;
                    Date myMaxDate = null;
                    // Here bounds are checked against the date being opened, not against the
                    // current time. A minimum after it, or a maximum before its day, is dropped. Bounds
                    // from earlier opens are never cleared.
                    if(minDateStr != null && !minDateStr.isEmpty()) {
                        try {
                            myMinDate = myFormat.parse(minDateStr);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // For example, with dateStr of a given day and minDateStr of the next day,
                        // the minimum is later than the date being opened and is skipped.
                        if (myMinDate != null && myMinDate.getTime() <= myDate.getTime()) {
                            myDatePicker.setMinDate(myMinDate.getTime());
                        }
                    }
                    if(maxDateStr != null && !maxDateStr.isEmpty()) {
                        try {
                            myMaxDate = myFormat.parse(maxDateStr);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        if (myMaxDate != null && myFormat.format(myMaxDate).compareTo(myFormat.format(myDate)) >= 0) {
                            myDatePicker.setMaxDate(myMaxDate.getTime());
                        }
                    }
                    if(titleStr != null && !titleStr.isEmpty()) {
                        myDatePickerDialogTitle.setText(titleStr);
                    }
                    // The message is written first from myCalendar; updateDate then moves the
                    // picker, and any change the picker reports comes back through the listener
                    // and rewrites the message again.
                    setDatePickerDialogMessage();
                    myDatePicker.updateDate(myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));
                    myDatePickerDialog.show();
                }
            });
        }
    }

    /**
     * These overloads pass null for the title, so the title from an earlier open is kept.
     */
    public void openDatePickerDialog(View.OnClickListener okButtonListener, View.OnClickListener cancelButtonListener) {
        openDatePickerDialog(null, null, null, null, okButtonListener, cancelButtonListener);
    }

    public void openDatePickerDialog(String dateStr, View.OnClickListener okButtonListener, View.OnClickListener cancelButtonListener) {
        openDatePickerDialog(null, dateStr, null, null, okButtonListener, cancelButtonListener);
    }

    public void openDatePickerDialog(String dateStr, String minDateStr, String maxDateStr, View.OnClickListener okButtonListener, View.OnClickListener cancelButtonListener) {
        openDatePickerDialog(null, dateStr, minDateStr, maxDateStr, okButtonListener, cancelButtonListener);
    }

    /**
     * Behaves like the four-argument version except that the caller's listeners replace the
     * default hide handlers, so those listeners are in charge of closing the dialog.
     */
    public void openDatePickerDialog(final String titleStr, final String dateStr, final String minDateStr, final String maxDateStr, final View.OnClickListener okButtonListener, final View.OnClickListener cancelButtonListener) {
        if (!myActivity.isFinishing()) {
            myActivity.runOnUiThread(new Runnable() {
                @SuppressLint("NewApi")
                @Override
                public void run() {
                    // A null listener leaves that button with no click action, and these listeners
                    // stay in place until a four-argument open replaces them.
                    myDatePickerDialogOkButton.setOnClickListener(okButtonListener);
                    myDatePickerDialogCancelButton.setOnClickListener(cancelButtonListener);
                    SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd",Locale.CHINESE);
                    Date myDate = new Date();
                    if(dateStr != null && !dateStr.isEmpty()) {
                        try {
                            myDate = myFormat.parse(dateStr);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    myCalendar.setTime(myDate);
                    Date myMinDate = null;
                    Date myMaxDate = null;
                    if(minDateStr != null && !minDateStr.isEmpty()) {
                        try {
                            myMinDate = myFormat.parse(minDateStr);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        if (myMinDate != null && myMinDate.getTime() <= myDate.getTime()) {
                            myDatePicker.setMinDate(myMinDate.getTime());
                        }
                    }
                    if(maxDateStr != null && !maxDateStr.isEmpty()) {
                        try {
                            myMaxDate = myFormat.parse(maxDateStr);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        if (myMaxDate != null && myFormat.format(myMaxDate).compareTo(myFormat.format(myDate)) >= 0) {
                            myDatePicker.setMaxDate(myMaxDate.getTime());
                        }
                    }
                    if(titleStr != null && !titleStr.isEmpty()) {
                        myDatePickerDialogTitle.setText(titleStr);
                    }
                    setDatePickerDialogMessage();
                    myDatePicker.updateDate(myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));
                    myDatePickerDialog.show();
                }
            });
        }
    }

    /**
     * Hides without destroying, so the same dialog, picker state and bounds are reused on the next
     * open.
     */
    public void closeDatePickerDialog() {
        if (!myActivity.isFinishing()) {
            myActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    myDatePickerDialog.hide();
                }
            });
        }
    }

    /**
     * Dismisses only when the dialog is showing; a hidden dialog is left as it is.
     */
    public void dismissDatePickerDialog() {
        if (!myActivity.isFinishing()) {
            myActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (myDatePickerDialog != null && myDatePickerDialog.isShowing()) {
                        myDatePickerDialog.dismiss();
                    }
                }
            });
        }
    }

}
