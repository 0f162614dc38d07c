/*
 * Lets the user choose the app language from a list built from two string arrays that run in
 * parallel: display names and the language codes that get stored, matched by index. The inner
 * adapter shows each name with a radio button, checked when the code at the same position equals
 * the selected code. A tap on a row marks that code as selected in the adapter, stores it through
 * the application object and leaves through onBackPressed, which refreshes the widgets first. The
 * activity registers as a theme listener in onCreate, unregisters in onDestroy, and recreates
 * itself whenever the theme changes.
 */
package com.belvidor.android.widgets.battery.activity;

import managers.AppUtils;

import listeners.BatteryChangeListener;
import listeners.RecyclerItemClickListener;

import helpers.EdgeToEdgeHelper;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvidor.android.widgets.battery.app.BatteryWidgetApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import resources.AnimIds;
import resources.ArrayRes;
import resources.AttrRes;
import resources.ColorRes;
import resources.IdRes;
import resources.LayoutIds;
import resources.StringRes;

import base.BaseActivity;

@SuppressLint("NewApi")
public class LanguagePickerActivity extends BaseActivity implements BatteryChangeListener {



    /**
     * Rows take their text from this adapter's own list but take their checked state from the
     * outer languageCodes list at the same index, so both lists must have equal length and
     * matching order.
     */
    private class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder> {

        private List<String> languages;
        /**
         * Holds a language code, not a display name, because it is compared against entries of
         * languageCodes.
         */
        String selectedLanguage;


        public class LanguageViewHolder extends RecyclerView.ViewHolder {

            public TextView languageName;
            public RadioButton radioButton;


            public LanguageViewHolder(View itemView) {
                super(itemView);
                languageName = itemView.findViewById(IdRes.text);
                radioButton = itemView.findViewById(IdRes.radioButton);
            }
        }


        public LanguageAdapter(List<String> languages, String currentLanguageCode) {
            this.languages = languages;
            selectedLanguage = currentLanguageCode;
        }

        public void bindRow(LanguageViewHolder holder, int position) {
            String language = languages.get(position);
            holder.languageName.setText(language);
            // For example, with codes ["en","de"] and selectedLanguage "de", only the second row
            // is checked.
            holder.radioButton.setChecked((languageCodes.get(position).equals(selectedLanguage)));
        }

        @Override
        public LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false because the RecyclerView attaches the row itself.
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(LayoutIds.language_list_row, parent, false);

            return new LanguageViewHolder(itemView);
        }

        public void setSelectedLanguage(String selectedLanguage) {
            this.selectedLanguage = selectedLanguage;
            // Uses a full refresh so the previously checked row is unchecked as well as the new
            // one being checked.
            this.notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return languages.size();
        }

        @Override
        public void onBindViewHolder(LanguageViewHolder holder, int position) {
            bindRow(holder, position);
        }
    }


    /**
     * Lists that run in parallel, filled from resource arrays in onCreate; index i of each refers
     * to the same language.
     */
    List<String> languageNames, languageCodes;
    LanguageAdapter adapter;


    private RecyclerView recyclerView;

    @Override
    public void onThemeChanged() {
        // Rebuilding the activity lets onCreate apply the new theme resource from the start.
        recreate();
    }

    @Override
    public void onBackPressed() {
        // Widgets are refreshed before leaving so they reflect a language chosen on this screen.
        AppUtils.getInstance(this).refreshWidgets();
        super.onBackPressed();
        this.overridePendingTransition(AnimIds.back_enter, AnimIds.slide_left);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is set before setContentView so the inflated views use it.
        setTheme(BatteryWidgetApplication.instance.getThemeResId());

        setContentView(LayoutIds.activity_language_picker);

        BatteryWidgetApplication.instance.addThemeListener(this);

        TypedValue typedValue = new TypedValue();
        // Resolves the theme's primary colour attribute to a colour resource id, which is then
        // loaded for the status bar.
        getTheme().resolveAttribute(AttrRes.themeColorPrimary, typedValue, true);
        int colorId = typedValue.resourceId;

        getWindow().setStatusBarColor(getResources().getColor(colorId));
        getWindow().setNavigationBarColor(getResources().getColor(ColorRes.app_background_color));

        BatteryWidgetApplication.instance.setupActionBar(this, getResources().getString(StringRes.language));

        LinearLayout root = findViewById(IdRes.language_root);
        ((TextView) findViewById(IdRes.toolbar_title)).setText(getResources().getString(StringRes.language));

        RelativeLayout backBtn = findViewById(IdRes.backButton);
        EdgeToEdgeHelper.applyInsets(this, backBtn);
        String[] names = getResources().getStringArray(ArrayRes.language_names);
        String[] codes = getResources().getStringArray(ArrayRes.language_codes);

        // ArrayList copies replace the fixed-size views that Arrays.asList returns.
        languageNames = new ArrayList<String>(Arrays.asList(names));
        languageCodes = new ArrayList<String>(Arrays.asList(codes));

        recyclerView = findViewById(IdRes.recycler_view);
        String currentLanguageCode = BatteryWidgetApplication.instance.getLanguageCode();
        adapter = new LanguageAdapter(languageNames, currentLanguageCode);

        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());

        recyclerView.setLayoutManager(mLayoutManager);

        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Updating the adapter first shows the new check mark; storing the code and
                // calling onBackPressed then apply the choice and close the screen.
                adapter.setSelectedLanguage(languageCodes.get(position));

                BatteryWidgetApplication.instance.setLanguage(languageCodes.get(position));

                onBackPressed();
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));

        recyclerView.setAdapter(adapter);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addThemeListener in onCreate so a destroyed activity does not stay registered
        // for theme changes.
        BatteryWidgetApplication.instance.removeThemeListener(this);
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
