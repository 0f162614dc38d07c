// Stands in for the maker's app-recommendation offer (App Quest), served from outside: it shows one fixed line.
package com.pelmelix.apprecs.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belvidor.android.widgets.battery.R;

/**
 * The survey's reward screen: App Quest, in the theme the caller passes as "theme".
 */
public class AppQuestActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setTheme(getIntent().getIntExtra("theme", R.style.App_Theme));
        super.onCreate(savedInstanceState);
        setTitle(R.string.app_quest);

        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText(R.string.app_quest_unlocked);
        setContentView(text);
    }
}
