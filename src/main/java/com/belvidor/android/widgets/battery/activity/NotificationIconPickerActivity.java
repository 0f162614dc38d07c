/*
 * Lists notification icon choices as rows in a vertical container, each with an image, a title and
 * a radio button, and saves the chosen icon type through IconSettings. Three arrays that run in
 * parallel give, per index, the drawable, the title string and the stored integer value; rows are
 * built for the first nine indices. Tapping a row checks its radio button alone, stores the
 * matching value and leaves through onBackPressed, which refreshes the widgets. On opening, the
 * row whose value equals the stored icon type starts checked.
 */
package com.belvidor.android.widgets.battery.activity;

import managers.IconSettings;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belvidor.android.widgets.battery.app.BatteryWidgetApplication;

import java.util.ArrayList;

import resources.NotificationIcons;

import resources.AnimIds;
import resources.ColorRes;
import resources.IdRes;
import resources.LayoutIds;
import resources.StringRes;
import resources.AttrRes;

import managers.AppUtils;

import base.BaseActivity;

@SuppressLint("NewApi")
public class NotificationIconPickerActivity extends BaseActivity {

    /**
     * Row views in display order; a row's index in this list is also its index into the three
     * arrays.
     */
    ArrayList<View> iconViews = new ArrayList<View>();

    /**
     * Colour resource id resolved from the theme's primary colour, used as the background behind
     * each icon image and for the status bar.
     */
    int selectedBackgroundRes;

    /**
     * The drawables, titles and values share indices, so an edit at one position in one array
     * needs the same position changed in the other two.
     */
    int[] iconResIds = new int[]{
            NotificationIcons.ic_random,
            NotificationIcons.ic_faces,
            NotificationIcons.ic_facepat,
            NotificationIcons.ic_smile,
            NotificationIcons.ic_truck,
            NotificationIcons.ic_droid_app,
            NotificationIcons.ic_star,
            NotificationIcons.ic_heart,
            NotificationIcons.ic_notification,
            NotificationIcons.ic_default,
    };

    int[] iconTitleIds = new int[]{
            StringRes.battery_icon_random,
            StringRes.battery_icon_faces,
            StringRes.battery_icon_facepat,
            StringRes.battery_icon_smile,
            StringRes.battery_icon_truck,
            StringRes.battery_icon_droid_app,
            StringRes.battery_icon_star,
            StringRes.battery_icon_heart,
            StringRes.battery_icon_notification,
            StringRes.battery_icon_faces,
    };

    /**
     * Stored value for each icon at the same index as its drawable; for example index 3 stores
     * 101, and index 9 stores 0 even though no row is built for it.
     */
    int[] iconValues = new int[]{
            1,
            2,
            3,
            101,
            102,
            103,
            104,
            105,
            106,
            0,
    };


    LinearLayout iconContainer;
    int boundCount = 0;
    IconSettings iconSettings;
    LayoutInflater inflater;


    private View createIconView(int iconId, int titleId, boolean isLastOne) {
        // The container is passed as parent with attachToRoot false, so layout params come from it
        // while onCreate adds the row itself.
        final View iconView = inflater.inflate(LayoutIds.icon_picker_row, iconContainer, false);

        ImageView image = iconView.findViewById(IdRes.icon);
        image.setImageResource(iconId);

        TextView title = iconView.findViewById(IdRes.text);
        title.setText(getResources().getString(titleId));

        image.setBackgroundResource(selectedBackgroundRes);

        // Hides the divider under the final row; INVISIBLE keeps the divider's space in the
        // layout.
        if (isLastOne) {
            iconView.findViewById(IdRes.divider).setVisibility(View.INVISIBLE);
        }
        return iconView;
    }

    @Override
    public void onBackPressed() {
        AppUtils.getInstance(this).refreshWidgets();
        super.onBackPressed();
        this.overridePendingTransition(AnimIds.back_enter, AnimIds.slide_left);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setTheme(BatteryWidgetApplication.instance.getThemeResId());
        getSupportActionBar().hide();

        setContentView(LayoutIds.activity_notification_icon_picker);

        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(AttrRes.themeColorPrimary, typedValue, true);
        selectedBackgroundRes = typedValue.resourceId;

        getWindow().setStatusBarColor(getResources().getColor(selectedBackgroundRes));
        getWindow().setNavigationBarColor(getResources().getColor(ColorRes.app_background_color));

        inflater = LayoutInflater.from(this);

        iconSettings = IconSettings.getInstance(this);

        iconContainer = findViewById(IdRes.iconContainer);


        // only the first nine icons are listed
        for (int i = 0; i < 9; i++) {
            // isLastOne is true only for i == 8, the ninth and last row built.
            View detailView = createIconView(iconResIds[i], iconTitleIds[i], (i == 9 - 1));
            iconViews.add(detailView);
            iconContainer.addView(detailView);
        }


        for (View view : iconViews) {
            final View.OnClickListener l = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is set on the row itself, so the clicked view is a row and
                    // indexOf gives its position; tapping the fourth row gives 3 and stores
                    // iconValues[3], which is 101.
                    int bound = iconViews.indexOf(view);

                    // Unchecks every other radio button, because the buttons are not in a
                    // RadioGroup and nothing else keeps just one checked.
                    for (int i = 0; i < iconViews.size(); i++) {

                        if (bound == i) {
                            RadioButton rb = iconViews.get(i).findViewById(IdRes.radioButton);
                            rb.setChecked(true);
                        } else {
                            RadioButton rb = iconViews.get(i).findViewById(IdRes.radioButton);
                            rb.setChecked(false);
                        }
                    }

                    // The value is stored before onBackPressed, which then refreshes the widgets.
                    iconSettings.setIconType(iconValues[bound]);

                    onBackPressed();
                }
            };

            view.setOnClickListener(l);
            boundCount++;
        }

        //disable radio buttons
        for (View view : iconViews) {
            View buttonView = view.findViewById(IdRes.radioButton);

            // The radio buttons are made unclickable so their taps reach the row's listener, which
            // handles selection for the whole row.
            buttonView.setClickable(false);
        }

        //select the current radio button
        int iconVal = iconSettings.getIconType();
        // For example, a stored type of 105 checks the eighth row, while a value that matches no
        // built row, such as 0, leaves every button unchecked.
        for (int i = 0; i < iconViews.size(); i++) {
            if (iconVal == iconValues[i]) {
                RadioButton rb = iconViews.get(i).findViewById(IdRes.radioButton);
                rb.setChecked(true);
            }
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
