/*
 * Dialog that edits the notification time stored on the application's User. Two number pickers
 * start at the saved hour and minute. OK writes both values back; cancel, back or an outside touch
 * close the dialog without saving.
 */
package com.brisaro.charite.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.quarovel.charite.R;
import com.brisaro.charite.application.ChariteApplication;
import com.brisaro.charite.persistence.User;

import net.simonvt.numberpicker.NumberPicker;

/**
 * Hours and minutes timer input.
 *
 */

public class TimePickerDialog extends Dialog {

    private ChariteApplication mApp;
    private User mUser;

    private TextView mTitle;
    private NumberPicker hour_picker;
    private NumberPicker minutes_picker;

    public TimePickerDialog(Context context) {
        super(context);


        mApp = (ChariteApplication) context.getApplicationContext();
        mUser = mApp.getUser();
        init();
    }

    private void init() {

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.time_picker_dialog);
        setCancelable(true);

        mTitle = (TextView) findViewById(R.id.dialog_title);
        // Gives initial focus to a separate view rather than to one of the pickers.
        findViewById(R.id.focus_receiver).requestFocus();

        hour_picker = (NumberPicker) findViewById(R.id.picker_1);
        // Uses a 24-hour range of 0 to 23; minutes run from 0 to 59. Both ranges are set before
        // the stored values are applied.
        hour_picker.setMinValue(0);
        hour_picker.setMaxValue(23);
        hour_picker.setTextColor(Color.BLACK);
        hour_picker.setValue(mUser.getHoursOfNotifications());

        minutes_picker = (NumberPicker) findViewById(R.id.picker_2);
        minutes_picker.setMinValue(0);
        minutes_picker.setMaxValue(59);
        minutes_picker.setTextColor(Color.BLACK);
        minutes_picker.setValue(mUser.getMinutesOfNotifications());


        findViewById(R.id.btn_ok).setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {


                final int hours;
                final int minutes;


                hours = hour_picker.getValue();
                minutes = minutes_picker.getValue();

                // Nothing is written before OK is pressed, so cancel and back leave the User's
                // time unchanged.
                TimePickerDialog.this.mUser.setHoursOfNotifications(hours);
                TimePickerDialog.this.mUser.setMinutesOfNotifications(minutes);

                dismiss();

            }
        });

        findViewById(R.id.btn_cancel).setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dismiss();
            }
        });

    }

    @Override
    public void onBackPressed() {

        dismiss();
    }

    /**
     * Works only after construction, since mTitle is looked up in init.
     */
    public void setTitle(String title) {
        mTitle.setText(title);
    }


}
