/*
 * Shows a dialog built from the dialog_timepicker layout, with its window stretched to match its
 * parent, so an Activity can pick an hour and minute in 24-hour form. The constructor builds the
 * dialog once and looks up its views. A shared Calendar holds the working time: the picker's
 * change listener writes each new hour and minute into it and refreshes the message line. The
 * openTimePickerDialog overloads seed that Calendar and the picker from an optional "H:m" string,
 * wire the OK and Cancel buttons, and show the dialog on the UI thread. closeTimePickerDialog only
 * hides the dialog so it can be opened again, while dismissTimePickerDialog dismisses it.
 */
package com.ixnodex.platform.zhimakaimen;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;

public class MyTimePickerDialog {

    /**
     * The one dialog instance reused by every open call; hide() keeps it for the next open,
     * dismiss() removes it.
     */
    private Dialog myTimePickerDialog;
    private Activity myActivity;
    private TextView myTimePickerDialogTitle;
    private TextView myTimePickerDialogMessage;
    private TimePicker myTimePicker;
    private Button myTimePickerDialogCancelButton;
    private Button myTimePickerDialogOkButton;
    /**
     * Working time shared by the change listener, the open methods and the message text. Only its
     * hour and minute are ever changed, so its date stays at the day the dialog was created.
     */
    private Calendar myCalendar;

    /**
     * 创建时分选择对话框
     *
     * @param activity Activity
     */
    public MyTimePickerDialog(Activity activity) {
        // Uses the defaults: closable with the back key, not closed by a touch outside the dialog.
        this.myActivity = activity;
        this.createTimePickerDialog(true, false);
    }


    /**
     * 创建时分选择对话框
     *
     * @param activity    Activity
     * @param cancelable  Boolean (是否允许用户点击任何键退出对话框，默认值为true)
     * @param canceledOnTouchOutside Boolean(是否允许用户点击屏幕其他区域退出对话框，默认值为false)
     */
    public MyTimePickerDialog(Activity activity, Boolean cancelable, Boolean canceledOnTouchOutside) {
        this.myActivity = activity;
        this.createTimePickerDialog(cancelable, canceledOnTouchOutside);
    }

    /**
     * 创建时分选择对话框
     * void
     * R.style.MyDialog
     *
     * @param cancelable
     * @param canceledOnTouchOutside
     */
    private void createTimePickerDialog(Boolean cancelable, Boolean canceledOnTouchOutside) {
        // The window is sized after the content view is set, and it takes the full parent width
        // and height.
        this.myTimePickerDialog = new Dialog(this.myActivity, R.style.MyDialog);
        this.myTimePickerDialog.setContentView(R.layout.dialog_timepicker);
        this.myTimePickerDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        this.myTimePickerDialog.setCancelable(cancelable);                                        //是否允许用户点击任何键退出对话框，默认值为true
        this.myTimePickerDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);                            //是否允许用户点击屏幕其他区域退出对话框，默认值为false

        // These lookups depend on the ids in dialog_timepicker; an id that is not in that layout
        // gives a null field.
        myTimePicker = (TimePicker) this.myTimePickerDialog.findViewById(R.id.time_picker);
        myTimePickerDialogTitle = (TextView) this.myTimePickerDialog.findViewById(R.id.timePicker_dialog_title);
        myTimePickerDialogMessage = (TextView) this.myTimePickerDialog.findViewById(R.id.timePicker_dialog_message);
        // Starts the working time at the current moment, so the message shows the current time
        // until an open call seeds it.
        myCalendar = Calendar.getInstance();
        setTimePickerDialogMessage();

        // The 24-hour view keeps hourOfDay in 0 to 23, the same range as Calendar.HOUR_OF_DAY,
        // which the message buckets rely on.
        myTimePicker.setIs24HourView(true);
        myTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker timePicker, int hourOfDay, int minute) {
                // Keeps the Calendar's own year, month and day and replaces only the hour and
                // minute; seconds are left as they were.
                myCalendar.set(myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DATE), hourOfDay, minute);
                setTimePickerDialogMessage();
            }
        });

        // The buttons are only looked up here; their click listeners are attached by each open
        // call, which replaces any earlier ones.
        myTimePickerDialogCancelButton = (Button) this.myTimePickerDialog.findViewById(R.id.timePicker_dialog_cancelButton);
        myTimePickerDialogOkButton = (Button) this.myTimePickerDialog.findViewById(R.id.timePicker_dialog_okButton);
    }

    /**
     * 显示时间
     * void
     */
    private void setTimePickerDialogMessage() {
        // Formats the working time as hour, colon, minute, a space and a period label, with no
        // zero padding: 9 and 5 show as "9:5".
        int hour = myCalendar.get(Calendar.HOUR_OF_DAY);
        int minute = myCalendar.get(Calendar.MINUTE);

        String periodTimeName = "";
        // Hour buckets: 0 to 5 gives 夜间, 6 to 11 gives 上午, 12 to 17 gives 下午, and the else branch
        // covers 18 to 23. For example, hour 13 falls in the third branch.
        if (hour >= 0 && hour < 6) {
            periodTimeName = "夜间";
        } else if (hour >= 6 && hour < 12) {
            periodTimeName = "上午";
        } else if (hour >= 12 && hour < 18) {
            periodTimeName = "下午";
        } else {
            periodTimeName = "晚上";
        }

        myTimePickerDialogMessage.setText(String.valueOf(hour) + ":" + String.valueOf(minute) + " " + periodTimeName);
    }

    /**
     * 是否允许用户点击任何键退出对话框
     * void
     *
     * @param cancelable Boolean(是否允许用户点击任何键退出对话框)
     */
    public void setCancelable(Boolean cancelable) {
        // Changes the live dialog, so it affects the next back press even while the dialog is
        // showing.
        this.myTimePickerDialog.setCancelable(cancelable);
    }

    /**
     * 是否允许用户点击屏幕其他区域退出对话框，默认值为false
     * void
     *
     * @param canceledOnTouchOutside Boolean(是否允许用户点击屏幕其他区域退出对话框，默认值为false)
     */
    public void setCanceledOnTouchOutside(Boolean canceledOnTouchOutside) {
        this.myTimePickerDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
    }

    /**
     * 获得当前的时
     * int
     */
    public int getCurrentHour() {
        // Reads the picker, not the Calendar, so it reflects what the user scrolled to even after
        // the dialog was hidden.
        return this.myTimePicker.getCurrentHour();
    }

    /**
     * 获得当前的分钟
     * int
     */
    public int getCurrentMinute() {
        return this.myTimePicker.getCurrentMinute();
    }

    /**
     * 获取时间字符串
     * String
     */
    public String getTimeStr() {
        // Uses the same unpadded form as the message, for example 8 and 7 give "8:7", which
        // openTimePickerDialog(String) can parse back.
        int hour = this.myTimePicker.getCurrentHour();
        int minute = this.myTimePicker.getCurrentMinute();
        return String.valueOf(hour) + ":" + String.valueOf(minute);
    }

    /**
     * 打开时分选择器
     * void
     */
    public void openTimePickerDialog() {
        // A null title and an empty time keep the current title and reopen at the working time,
        // which is the last picked or seeded value.
        this.openTimePickerDialog(null, "");
    }

    /**
     * 打开时分选择器
     * void
     *
     * @param time String(时间字符串，格式为 HH:mm)
     */
    public void openTimePickerDialog(String time) {
        this.openTimePickerDialog(null, time);
    }

    /**
     * 打开时分选择器
     * void
     *
     * @param title String(选择器标题)
     * @param time  String(时间字符串，格式为 HH:mm)
     */
    public void openTimePickerDialog(String title, String time) {
        // Skips everything once the activity is finishing; runOnUiThread lets callers use this
        // from any thread.
        if (this.myActivity.isFinishing() == false) {
            this.myActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The default buttons both just hide the dialog, so a caller reads the choice
                    // afterwards through getCurrentHour, getCurrentMinute or getTimeStr.
                    myTimePickerDialogOkButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            myActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    myTimePickerDialog.hide();
                                }
                            });
                        }
                    });
                    myTimePickerDialogCancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            myActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    myTimePickerDialog.hide();
                                }
                            });
                        }
                    });

                    // Parsing starts from the working time. "7:30" gives 7 and 30. "7" sets hour
                    // 7, then fails on the missing minute and keeps the old minute. "7:xx" sets
                    // hour 7 and keeps the old minute. "xx" keeps both.
                    int iHour = myCalendar.get(Calendar.HOUR_OF_DAY);
                    int iMinute = myCalendar.get(Calendar.MINUTE);
                    if (time != null && !time.isEmpty()) {
                        try {
                            String[] times = time.split(":");
                            iHour = Integer.parseInt(times[0]);
                            iMinute = Integer.parseInt(times[1]);
                        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                            e.printStackTrace();
                        }
                    }
                    // The Calendar is updated before the message is built, so the message matches
                    // the parsed time. Setting the picker afterwards can only write the same
                    // values back through the change listener.
                    myCalendar.set(Calendar.HOUR_OF_DAY, iHour);
                    myCalendar.set(Calendar.MINUTE, iMinute);
                    // A null or empty title leaves the previous text in place, so a title set by
                    // an earlier call carries over.
                    if (title != null && !title.isEmpty()) {
                        myTimePickerDialogTitle.setText(title);
                    }
                    setTimePickerDialogMessage();
                    myTimePicker.setCurrentHour(iHour);
                    myTimePicker.setCurrentMinute(iMinute);
                    myTimePickerDialog.show();
                }
            });
        }
    }

    /**
     * 打开时分选择器
     * void
     *
     * @param okButtonClickListener     View.OnClickListener(确定按钮点击事件)
     * @param cancelButtonClickListener View.OnClickListener(取消按钮点击事件)
     */
    public void openTimePickerDialog(View.OnClickListener okButtonClickListener, View.OnClickListener cancelButtonClickListener) {
        // No title and no time, so the dialog opens at the working time with the caller's
        // listeners.
        this.openTimePickerDialog(null, null, okButtonClickListener, cancelButtonClickListener);
    }

    /**
     * 打开时分选择器
     * void
     *
     * @param time                      String(时间字符串，格式为 HH:mm)
     * @param okButtonClickListener     View.OnClickListener(确定按钮点击事件)
     * @param cancelButtonClickListener View.OnClickListener(取消按钮点击事件)
     */
    public void openTimePickerDialog(String time, View.OnClickListener okButtonClickListener, View.OnClickListener cancelButtonClickListener) {
        this.openTimePickerDialog(null, time, okButtonClickListener, cancelButtonClickListener);
    }

    /**
     * 打开时分选择器
     * void
     *
     * @param title                     String(选择器标题)
     * @param time                      String(时间字符串，格式为 HH:mm)
     * @param okButtonClickListener     View.OnClickListener(确定按钮点击事件)
     * @param cancelButtonClickListener View.OnClickListener(取消按钮点击事件)
     */
    public void openTimePickerDialog(String title, String time, View.OnClickListener okButtonClickListener, View.OnClickListener cancelButtonClickListener) {
        // Same flow as the two-argument form, but the caller's listeners replace the default hide
        // behaviour. The caller must close the dialog itself, and a null listener leaves that
        // button doing nothing.
        if (this.myActivity.isFinishing() == false) {
            this.myActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    myTimePickerDialogOkButton.setOnClickListener(okButtonClickListener);
                    myTimePickerDialogCancelButton.setOnClickListener(cancelButtonClickListener);

                    int iHour = myCalendar.get(Calendar.HOUR_OF_DAY);
                    int iMinute = myCalendar.get(Calendar.MINUTE);
                    if (time != null && !time.isEmpty()) {
                        try {
                            String[] times = time.split(":");
                            iHour = Integer.parseInt(times[0]);
                            iMinute = Integer.parseInt(times[1]);
                        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                            e.printStackTrace();
                        }
                    }
                    myCalendar.set(Calendar.HOUR_OF_DAY, iHour);
                    myCalendar.set(Calendar.MINUTE, iMinute);
                    if (title != null && !title.isEmpty()) {
                        myTimePickerDialogTitle.setText(title);
                    }
                    setTimePickerDialogMessage();
                    myTimePicker.setCurrentHour(iHour);
                    myTimePicker.setCurrentMinute(iMinute);
                    myTimePickerDialog.show();
                }
            });
        }
    }

    /**
     * 关闭时分选择器
     * void
     */
    public void closeTimePickerDialog() {
        // Hides without dismissing, so the same dialog and its views can be shown again by any
        // open call.
        if (this.myActivity.isFinishing() == false) {
            this.myActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    myTimePickerDialog.hide();
                }
            });
        }
    }


    /**
     * 销毁弹窗
     * void
     */
    public void dismissTimePickerDialog() {
        if (this.myActivity.isFinishing() == false) {
            this.myActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Dismisses only a dialog that is showing; a dialog that was already hidden is
                    // left as it is.
                    if (myTimePickerDialog != null && myTimePickerDialog.isShowing()) {
                        myTimePickerDialog.dismiss();
                    }
                }
            });
        }
    }

}
