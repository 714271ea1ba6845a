/*
 * Wraps the platform DatePickerDialog. Builder collects the texts, age bounds, colours and default
 * date. show() opens the dialog on that date and turns the ages into a latest and an earliest
 * selectable date, counted back from today. It also installs a confirm button that reads the
 * picker and calls the listener. Colours are applied after dialog.show(), since AlertDialog
 * creates its buttons only when it is shown.
 */
package com.galberia.aurelios.datepicker;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;

import java.util.Calendar;

/**
 * Birthday picker: a date dialog whose range is bounded by the given ages (a minimum age of 14
 * allows dates up to 14 years ago) and which starts at the default date "yyyy-M-d".
 */
public class DatePicker {

    /**
     * The picked date, with a 1-based month, and the birthday text "yyyy/M/d" that the API
     * stores.
     */
    public interface OnDateSetListener {
        void onDateSet(int year, int monthOfYear, int dayOfMonth, String birthday);
    }

    private final Builder builder;

    private DatePicker(Builder builder) {
        this.builder = builder;
    }

    public void show(Activity activity) {
        Calendar start = Calendar.getInstance();
        if (builder.defaultDate != null) {
            // The default must be three dash-separated numbers with a 1-based month, or parsing
            // throws; a month part of 3 becomes Calendar index 2.
            String[] parts = builder.defaultDate.split("-");
            start.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
        }
        // No date-set listener is given here; the positive button set below does the reporting.
        final DatePickerDialog dialog = new DatePickerDialog(activity, null,
                start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
        // An age of zero or less leaves that side of the range open.
        if (builder.minAge > 0) {
            Calendar latest = Calendar.getInstance();
            latest.add(Calendar.YEAR, -builder.minAge);
            dialog.getDatePicker().setMaxDate(latest.getTimeInMillis());
        }
        if (builder.maxAge > 0) {
            Calendar earliest = Calendar.getInstance();
            // Going back maxAge+1 years and forward one day gives the earliest birthday of someone
            // who is still maxAge: maxAge 99 allows dates from 100 years ago plus one day.
            earliest.add(Calendar.YEAR, -builder.maxAge - 1);
            earliest.add(Calendar.DAY_OF_MONTH, 1);
            dialog.getDatePicker().setMinDate(earliest.getTimeInMillis());
        }
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, builder.confirmText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                android.widget.DatePicker picker = dialog.getDatePicker();
                // The widget's month is 0-based. The listener and the text get it 1-based, so
                // index 0 is reported as 1 and written "Y/1/d", with no zero padding.
                int month = picker.getMonth() + 1;
                builder.listener.onDateSet(picker.getYear(), month, picker.getDayOfMonth(),
                        picker.getYear() + "/" + month + "/" + picker.getDayOfMonth());
            }
        });
        // The cast selects the OnClickListener overload. With null, Cancel only dismisses the
        // dialog and OnDateSetListener is never called.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, builder.cancelText, (DialogInterface.OnClickListener) null);
        dialog.show();
        if (builder.buttonColor != 0) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(builder.buttonColor);
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(builder.buttonColor);
        }
        // The calendar-style picker's header is a framework view found by its name.
        int headerId = activity.getResources().getIdentifier("date_picker_header", "id", "android");
        // Each check covers a missing header: a zero colour, no such framework id, or a picker
        // style that lacks the view.
        if (builder.headerColor != 0 && headerId != 0 && dialog.getDatePicker().findViewById(headerId) != null) {
            dialog.getDatePicker().findViewById(headerId).setBackgroundColor(builder.headerColor);
        }
    }

    public static class Builder {
        private final OnDateSetListener listener;
        /**
         * Used when the setters are not called; ages and colours default to 0, which means unset.
         */
        private String confirmText = "OK";
        private String cancelText = "Cancel";
        private int minAge;
        private int maxAge;
        private int headerColor;
        private int buttonColor;
        /**
         * Null keeps today as the starting date.
         */
        private String defaultDate;

        public Builder(Activity activity, OnDateSetListener listener) {
            this.listener = listener;
        }

        public Builder setConfirmText(String confirmText) {
            this.confirmText = confirmText;
            return this;
        }

        public Builder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public Builder setMinAge(int minAge) {
            this.minAge = minAge;
            return this;
        }

        public Builder setMaxAge(int maxAge) {
            this.maxAge = maxAge;
            return this;
        }

        public Builder setHeaderColor(int headerColor) {
            this.headerColor = headerColor;
            return this;
        }

        public Builder setButtonColor(int buttonColor) {
            this.buttonColor = buttonColor;
            return this;
        }

        public Builder setDefaultDate(String defaultDate) {
            this.defaultDate = defaultDate;
            return this;
        }

        public DatePicker build() {
            return new DatePicker(this);
        }
    }
}
