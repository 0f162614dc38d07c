package com.ellevo.tnssurvey;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Holds the survey that ships with the app (assets/tns_survey.json) and its state, which is kept
 * in preferences per survey id: completed, and how many reminders were posted. Saving also arms
 * or cancels the reminder to match.
 */
public class SurveyStore
{
    static final String SURVEY_FILE = "tns_survey.json";
    private static final String PREFS = "tns_survey";
    private static final String KEY_UUID = "uuid";

    private static SurveyStore instance;

    private final Context context;
    private final SharedPreferences prefs;
    public Survey survey;

    /** One store per application context. */
    public static synchronized SurveyStore getInstance(Context context)
    {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext)
        {
            instance = new SurveyStore(appContext);
        }
        return instance;
    }

    private SurveyStore(Context context)
    {
        this.context = context;
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        try
        {
            survey = parse(readAsset(context, SURVEY_FILE));
            survey.completed = prefs.getBoolean(key("completed"), false);
            survey.available = survey.available && !survey.completed;
        }
        catch (IOException | JSONException e)
        {
            Log.e("SurveyStore", "Could not load the survey", e);
        }
    }

    /** A random id made on first use and kept for this install. */
    public String getUuid()
    {
        String uuid = prefs.getString(KEY_UUID, null);
        if (uuid == null)
        {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_UUID, uuid).apply();
        }
        return uuid;
    }

    public boolean isSurveyAvailable()
    {
        return survey != null && survey.available && !survey.completed
            && (survey.maxReminders <= 0 || prefs.getInt(key("reminders"), 0) < survey.maxReminders);
    }

    public void markNotificationShown()
    {
        prefs.edit().putInt(key("reminders"), prefs.getInt(key("reminders"), 0) + 1).apply();
    }

    /** Stores the survey's state, then schedules the reminder, or cancels it once the survey is not available. */
    public void save()
    {
        if (survey != null)
        {
            prefs.edit().putBoolean(key("completed"), survey.completed).apply();
        }
        TNSSurveyAlarmController alarmController = TNSSurveyAlarmController.getInstance();
        if (alarmController != null)
        {
            alarmController.scheduleAlarm();
        }
    }

    private String key(String name)
    {
        return "survey_" + survey.id + "_" + name;
    }

    static Survey parse(String json) throws JSONException
    {
        JSONObject object = new JSONObject(json);
        Survey survey = new Survey();
        survey.id = object.getInt("id");
        survey.available = object.optBoolean("available", true);
        survey.notificationTitle = object.optString("notificationTitle", null);
        survey.notificationText = object.optString("notificationText", null);
        survey.maxReminders = object.optInt("maxReminders", 0);
        JSONArray questions = object.getJSONArray("questions");
        for (int i = 0; i < questions.length(); i++)
        {
            JSONObject item = questions.getJSONObject(i);
            SurveyQuestion question = new SurveyQuestion();
            question.number = item.optInt("number", i + 1);
            question.question = item.getString("question");
            question.type = item.optInt("type", 0);
            question.answers = strings(item.optJSONArray("answers"));
            question.alternateAnswers = strings(item.optJSONArray("alternateAnswers"));
            question.useAlternateAnswers = item.optBoolean("useAlternateAnswers", false);
            question.answerSourceQuestion = item.optInt("answerSourceQuestion", 0);
            question.displayRules = item.optString("displayRules", null);
            survey.questions.add(question);
        }
        return survey;
    }

    private static ArrayList<String> strings(JSONArray array) throws JSONException
    {
        ArrayList<String> list = new ArrayList<String>();
        for (int i = 0; array != null && i < array.length(); i++)
        {
            list.add(array.getString(i));
        }
        return list;
    }

    private static String readAsset(Context context, String name) throws IOException
    {
        InputStream in = context.getAssets().open(name);
        try
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; )
            {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
        finally
        {
            in.close();
        }
    }
}
