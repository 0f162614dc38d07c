/*
 * Lets the user set low, mid and high battery thresholds in 5% steps with three seek bars, and
 * shows their effect on a 20-layer level indicator. Each bar change writes its percentage into the
 * shared AppSettings object, reruns updateIndicatorLevels to recolour the layers, and pushes the
 * other bars so that low stays below mid and mid stays below high. The three check boxes copy
 * their state into the same settings object; only the high box saves at once, and both stores are
 * saved when the screen pauses. onCreate must load settings and the drawable before
 * updateIndicatorLevels or any listener runs, since both read them.
 */
package com.belvidor.android.widgets.battery.activity;

import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.belvidor.android.widgets.battery.app.BatteryWidgetApplication;

import managers.IconSettings;
import helpers.EdgeToEdgeHelper;
import managers.AppSettings;
import resources.AttrRes;
import resources.ColorRes;
import resources.IdRes;
import resources.LayoutIds;
import resources.StringRes;

import base.BaseActivity;

public class IndicatorColorActivity extends BaseActivity {

    /**
     * Loaded in onCreate and saved in onPause; nothing else in this class reads or changes it.
     */
    IconSettings preferenceStore;

    /**
     * Holds the three thresholds in percent and the three check box states; the seek bar listeners
     * write into it and updateIndicatorLevels reads from it.
     */
    AppSettings settings;

    /**
     * The indicator image's drawable; updateIndicatorLevels addresses layers 0 to 19 by index, so
     * it needs at least 20 layers.
     */
    LayerDrawable levelDrawable;

    private SeekBar seekBarHigh;
    private SeekBar seekBarMid;
    private SeekBar seekBarLow;
    private TextView labelHigh;
    private TextView labelMid;
    private TextView labelLow;
    private CheckBox highCheckBox, midCheckBox, lowCheckBox;


    /**
     * Gives each layer a drawable level from 0 to 3 by comparing the percentage the layer stands
     * for with the thresholds. The low test runs first, so a layer under both low and mid gets 1,
     * and a negative threshold skips its test. Example with low 20, mid 50 and high 80: layer 3
     * (15%) gets 1, layer 4 (20%) gets 2, layer 10 (50%) gets 0, and layer 16 (80%) gets 3.
     */
    public void updateIndicatorLevels() {
        // Iterate through 20 levels and update the layer level
        for (int i = 0; i < 20; i++) {
            // Layer i stands for i*5 percent, so the layers cover 0 to 95.
            int percentForLevel = i * 5;
            if (settings.lowThreshold >= 0 && settings.lowThreshold > percentForLevel) {
                levelDrawable.getDrawable(i).setLevel(1);  // below the low threshold
            } else if (settings.midThreshold >= 0 && settings.midThreshold > percentForLevel) {
                levelDrawable.getDrawable(i).setLevel(2);  // below the mid threshold
            } else if (settings.highThreshold >= 0 && percentForLevel >= settings.highThreshold) {
                levelDrawable.getDrawable(i).setLevel(3);  // at or above the high threshold
            } else {
                levelDrawable.getDrawable(i).setLevel(0);
            }
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before setContentView so that the inflated views use it.
        int themeId = BatteryWidgetApplication.instance.getThemeResId();
        setTheme(themeId);
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activity_indicator_color);
        ActionBar actionBar = getSupportActionBar();

        actionBar.hide();
        LinearLayout root = findViewById(IdRes.root_layout);

        TypedValue typedValue = new TypedValue();
        // With resolveRefs set to true, the attribute resolves to a colour resource id, which
        // getColor then turns into the status bar colour.
        getTheme().resolveAttribute(AttrRes.secondaryColorDark, typedValue, true);
        int idAttRef = typedValue.resourceId;
        getWindow().setStatusBarColor(getResources().getColor(idAttRef));
        getWindow().setNavigationBarColor(getResources().getColor(ColorRes.navigation_bar));

        BatteryWidgetApplication instance = BatteryWidgetApplication.instance;
        instance.setupActionBar(this, getResources().getString(StringRes.indicator_colours));
        TextView headerText = findViewById(IdRes.header_text);
        headerText.setText(getResources().getString(StringRes.indicator_colours_header));

        preferenceStore = IconSettings.getInstance(this);

        settings = AppSettings.getInstance(this);

        {
            EdgeToEdgeHelper.applyInsets(this, findViewById(IdRes.content_layout));
            ImageView levelImage = findViewById(IdRes.indicator_image);
            // The cast needs the image's drawable to be a LayerDrawable. updateIndicatorLevels can
            // run here, before any seek bar is found, because it only reads settings and this
            // drawable.
            levelDrawable = (LayerDrawable) levelImage.getDrawable();
            updateIndicatorLevels();

            // Initialize seek bars, labels and checkboxes
            seekBarHigh = findViewById(IdRes.seek_bar_high);
            seekBarMid = findViewById(IdRes.seek_bar_mid);
            seekBarLow = findViewById(IdRes.seek_bar_low);
            labelHigh = findViewById(IdRes.label_high);
            labelMid = findViewById(IdRes.label_mid);
            labelLow = findViewById(IdRes.label_low);


            highCheckBox = findViewById(IdRes.check_box_high);
            midCheckBox = findViewById(IdRes.check_box_mid);
            lowCheckBox = findViewById(IdRes.check_box_low);


            // The state is restored before the listener is attached, so restoring it writes
            // nothing back. The high box saves at once; the mid and low boxes only change the
            // field and rely on onPause to save it.
            highCheckBox.setChecked(settings.highChecked);
            highCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    settings.highChecked = isChecked;
                    settings.save();
                }
            });


            // Integer division maps a stored percentage to a bar step, e.g. 83 becomes step 16 and
            // is shown as 80%. The progress is set before the listener is attached, so restoring
            // it does not run the clamping below.
            seekBarHigh.setProgress(settings.highThreshold / 5);
            labelHigh.setText(getResources().getString(StringRes.high_level) + " " + (seekBarHigh.getProgress() * 5) + "%");
            seekBarHigh.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Each progress step is 5%
                    settings.highThreshold = progress * 5; // Convert to percentage
                    // The indicator is redrawn with the new high value before the other bars are
                    // adjusted; adjusted values reach it again through the other bars' listeners.
                    updateIndicatorLevels();

                    labelHigh.setText(getResources().getString(StringRes.high_level) + " " + (seekBarHigh.getProgress() * 5) + "%");

                    // Ensure Mid and High thresholds don't overlap
                    if ((seekBarMid.getProgress() * 5) >= (settings.highThreshold)) {
                        settings.midThreshold = (settings.highThreshold - 5);
                        seekBarMid.setProgress((settings.midThreshold / 5));
                        labelMid.setText(getResources().getString(StringRes.mid_level) + " " + (seekBarMid.getProgress() * 5) + "%");
                    }

                    // Ensure Low and Mid thresholds don't overlap
                    if ((seekBarLow.getProgress() * 5) >= (settings.midThreshold)) {
                        settings.lowThreshold = (settings.midThreshold - 5);
                        seekBarLow.setProgress((settings.lowThreshold / 5));
                        labelLow.setText(getResources().getString(StringRes.low_level) + " " + (seekBarLow.getProgress() * 5) + "%");
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });


            midCheckBox.setChecked(settings.midChecked);
            midCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    settings.midChecked = isChecked;
                }
            });

            seekBarMid.setProgress((settings.midThreshold / 5));
            labelMid.setText(getResources().getString(StringRes.mid_level) + " " + (seekBarMid.getProgress() * 5) + "%");
            seekBarMid.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Each progress step is 5%
                    settings.midThreshold = (progress * 5);
                    updateIndicatorLevels();

                    labelMid.setText(getResources().getString(StringRes.mid_level) + " " + (seekBarMid.getProgress() * 5) + "%");

                    // Ensure Low and Mid thresholds don't overlap
                    if ((seekBarLow.getProgress() * 5) >= (settings.midThreshold)) {
                        settings.lowThreshold = (settings.midThreshold - 5);
                        seekBarLow.setProgress((settings.lowThreshold / 5));
                        labelLow.setText(getResources().getString(StringRes.low_level) + " " + (seekBarLow.getProgress() * 5) + "%");
                    }

                    // Ensure Mid and High thresholds don't overlap
                    if ((seekBarMid.getProgress() * 5) >= (settings.highThreshold)) {
                        settings.highThreshold = (settings.midThreshold + 5);
                        seekBarHigh.setProgress((settings.highThreshold / 5));
                        labelHigh.setText(getResources().getString(StringRes.high_level) + " " + (seekBarHigh.getProgress() * 5) + "%");
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });


            lowCheckBox.setChecked(settings.lowChecked);
            lowCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    settings.lowChecked = isChecked;
                }
            });

            seekBarLow.setProgress((settings.lowThreshold / 5));
            labelLow.setText(getResources().getString(StringRes.low_level) + " " + (seekBarLow.getProgress() * 5) + "%");
            seekBarLow.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Each progress step is 5%
                    settings.lowThreshold = (progress * 5);
                    updateIndicatorLevels();

                    labelLow.setText(getResources().getString(StringRes.low_level) + " " + (seekBarLow.getProgress() * 5) + "%");

                    // Ensure Low and Mid thresholds don't overlap
                    if ((seekBarLow.getProgress() * 5) >= (settings.midThreshold)) {
                        settings.midThreshold = (settings.lowThreshold + 5);
                        seekBarMid.setProgress((settings.midThreshold / 5));
                        labelMid.setText(getResources().getString(StringRes.mid_level) + " " + (seekBarMid.getProgress() * 5) + "%");
                    }

                    // Ensure Mid and High thresholds don't overlap
                    if ((seekBarMid.getProgress() * 5) >= (settings.highThreshold)) {
                        settings.highThreshold = (settings.midThreshold + 5);
                        seekBarHigh.setProgress((settings.highThreshold / 5));
                        labelHigh.setText(getResources().getString(StringRes.high_level) + " " + (seekBarHigh.getProgress() * 5) + "%");
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });

        }


    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving on pause persists the mid and low check box changes and any threshold moves,
        // which the listeners only store in memory.
        settings.save();
        preferenceStore.save();
    }
}
