/*
 * Checks that the survey-done screen hides its third text line when the shared survey store holds
 * survey id 11. The id is written into the store singleton before the activity is built, so
 * whatever setup reads from the store already sees it.
 */
package com.ellevo.tnssurvey;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;

import com.belvidor.android.widgets.battery.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TNSSurveyDoneTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void surveysOutsideTheRewardRangeShowNoReward() {
        SurveyStore.getInstance(context).survey.id = 11;
        TNSSurveyDone done = Robolectric.buildActivity(TNSSurveyDone.class).setup().get();

        assertEquals(View.GONE, done.findViewById(R.id.third_text).getVisibility());
    }
}
