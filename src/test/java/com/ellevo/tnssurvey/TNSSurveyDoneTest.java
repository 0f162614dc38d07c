package com.ellevo.tnssurvey;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.belvidor.android.widgets.battery.R;
import com.pelmelix.apprecs.activity.AppQuestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TNSSurveyDoneTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void showsTheRewardAndOpensAppQuest() {
        TNSSurveyDone done = Robolectric.buildActivity(TNSSurveyDone.class).setup().get();

        TextView reward = done.findViewById(R.id.third_text);
        assertEquals(View.VISIBLE, reward.getVisibility());
        assertEquals("Your reward: App Quest is now unlocked.", reward.getText().toString());

        done.findViewById(R.id.continue_app_quest).performClick();
        Intent started = shadowOf(done).getNextStartedActivity();
        assertEquals(AppQuestActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(R.style.App_Theme, started.getIntExtra("theme", 0));
        AppQuestActivity quest = Robolectric.buildActivity(AppQuestActivity.class, started).setup().get();
        assertEquals(context.getString(R.string.app_quest), quest.getTitle());
    }

    @Test
    public void surveysOutsideTheRewardRangeShowNoReward() {
        SurveyStore.getInstance(context).survey.id = 11;
        TNSSurveyDone done = Robolectric.buildActivity(TNSSurveyDone.class).setup().get();

        assertEquals(View.GONE, done.findViewById(R.id.third_text).getVisibility());
    }
}
