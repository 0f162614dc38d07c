package com.ellevo.tnssurvey;

import java.util.ArrayList;

/**
 * One survey as shipped in the app's data file, with its state: available until completed.
 */
public class Survey
{
    public int id;
    public ArrayList<SurveyQuestion> questions = new ArrayList<SurveyQuestion>();
    public boolean available;
    public boolean completed;
    /** Null or empty: the reminder uses the app's own text. */
    public String notificationTitle;
    public String notificationText;
    /** How many reminders are posted at most; 0 for no limit. */
    public int maxReminders;
}
