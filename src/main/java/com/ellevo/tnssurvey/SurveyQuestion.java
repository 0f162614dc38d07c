package com.ellevo.tnssurvey;

import java.util.ArrayList;

/**
 * One question. Answer keys are 1-based positions in answers, kept as strings.
 */
public class SurveyQuestion
{
    /** 1-based position in the survey. */
    public int number;
    public String question;
    /** 0: single choice, anything else: multiple choice. */
    public int type;
    public ArrayList<String> answers = new ArrayList<String>();
    public ArrayList<String> alternateAnswers = new ArrayList<String>();
    public boolean useAlternateAnswers;
    /** 0: none; otherwise the number of the question whose selected keys pick this question's options. */
    public int answerSourceQuestion;
    /** Null or empty: always shown; otherwise "(q:k1, k2)-(q:k)", shown if any of them is selected. */
    public String displayRules;
    public ArrayList<String> selectedAnswers = new ArrayList<String>();
    public boolean answered;
}
