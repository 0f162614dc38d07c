/*
 * Runs a loaded survey one question at a time and uploads the answers when none are left.
 * showNextQuestion advances questionIndex, skips questions that are already answered, fail their
 * display rules or offer fewer than two options, and builds radio buttons for type 0 or check rows
 * otherwise. Each tap stores a 1-based answer key as a string in currentQuestion.selectedAnswers.
 * Continue is two-stage: it scrolls down until atBottom is set, either by TNSScrollView calling
 * onBottomReached or by the layout check that the answers fit. It then requires a selection before
 * moving on. Past the last question, submitSurvey saves a ParseObject built from every question's
 * selections.
 */
package com.ellevo.tnssurvey;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;
import com.belvidor.android.widgets.battery.R;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import analytics.Analytics;
import helpers.BackgroundFactory;
import helpers.DisplayHelper;
import helpers.EdgeToEdgeHelper;

public class TNSSurveyActivity extends AppCompatActivity implements TNSScrollView.OnBottomReachedListener
{
    /**
     * Set in onCreate and used as the dialog's context in onBackPressed.
     */
    private Context context;
    private Survey survey;
    private SurveyStore surveyStore;
    /**
     * The question on screen, set in showNextQuestion; the click handlers, the back dialog and
     * onContinueClicked all read it.
     */
    private SurveyQuestion currentQuestion;

    private TNSScrollView scrollView;
    private View container;
    private ImageView progressImage;
    private TextView progressTextView;
    private TextView questionTextView;
    /**
     * Whichever answer container (radioAnswers or checkBoxAnswers) is visible for the current
     * question; its measured height decides atBottom.
     */
    private View currentAnswerView;
    private RelativeLayout continueButton;
    private RelativeLayout headerView;
    private LinearLayout questionView;

    private LinearLayout checkBoxAnswers;
    private LinearLayout radioAnswers;
    private RadioGroup radioHolder;
    private RelativeLayout progressScreen;

    /**
     * Rebuilt as an empty list for every shown question, then filled by addRadioOptions;
     * uncheckOthers walks it.
     */
    private ArrayList<RadioButton> radioButtons;

    /**
     * Incremented before use, so while a question is shown it holds that question's 1-based
     * number; once it exceeds questionCount the survey is submitted.
     */
    private int questionIndex = 0;
    private int questionCount = 0;
    /**
     * Gates Continue. It is reset to false when a new question lays out, then set to true if the
     * answers fit or once the user scrolls to the bottom.
     */
    private boolean atBottom = false;
    /**
     * Height left for answers below the header and question views. It is refreshed on every layout
     * pass of the scroll view.
     */
    private int bottomThreshold = 0;
    private int contentHeight = 0;

    /**
     * Order matters: the store must be fetched before loadSurvey reads it, and the views must be
     * found before showNextQuestion fills them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        context = this;

        // Set content view
        setContentView(R.layout.tns_survey_activity);

        // Get the survey store
        surveyStore = SurveyStore.getInstance(this);

        // Initialize the action bar
        setupActionBar();

        // Reference views and initialize them
        initViews();

        // Load the survey from the store
        loadSurvey();

        // Show the next question
        showNextQuestion();

        Analytics.AnalyticsFactory.getInstance(this).logEvent("BeginSurvey", null);
    }

    /**
     * super is not called, so back never closes the screen by itself. Only OK in the dialog does,
     * after logging which question the user left on. Cancelling or dismissing the dialog keeps the
     * current question.
     */
    @Override
    public void onBackPressed()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getResources().getString(R.string.wait));
        builder.setMessage(getResources().getString(R.string.wait_message));
        builder.setCancelable(true);

        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                Bundle params = new Bundle();
                // Concatenating with an empty string turns the int question number into the String
                // the Bundle parameter needs.
                params.putString("questionNum", "" + currentQuestion.number);
                params.putString("questionString", currentQuestion.question);
                Analytics.AnalyticsFactory.getInstance(TNSSurveyActivity.this).logEvent("ExitSurvey", params);
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void initViews()
    {
        container = findViewById(R.id.container);
        scrollView = findViewById(R.id.scroll_view);
        progressTextView = findViewById(R.id.progress_text_view);
        progressImage = findViewById(R.id.progress_image);
        questionTextView = findViewById(R.id.question);
        continueButton = findViewById(R.id.continue_button);
        headerView = findViewById(R.id.header_view);
        questionView = findViewById(R.id.question_view);

        checkBoxAnswers = findViewById(R.id.check_box_answers);
        radioAnswers = findViewById(R.id.radio_answers);
        radioHolder = findViewById(R.id.radio_holder);
        progressScreen = findViewById(R.id.progress_screen);

        // Stays hidden until submitSurvey shows it while the save runs.
        progressScreen.setVisibility(View.GONE);

        continueButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onContinueClicked();
            }
        });

        fitViewToScreen(container);

        scrollView.setOnBottomReachedListener(this);
        // This listener is never removed, so the threshold follows any later change in the header
        // or question height.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                // Example: scroll view 1000 px, header 200 px, question 150 px gives 650. An
                // answer list 600 px tall then counts as already at the bottom.
                bottomThreshold = scrollView.getMeasuredHeight() - headerView.getMeasuredHeight() - questionView.getMeasuredHeight();
            }
        });
    }

    /**
     * While atBottom is false, the press only scrolls down. That scroll reaches
     * TNSScrollView.onScrollChanged, which calls onBottomReached, so the next press validates.
     */
    private void onContinueClicked()
    {
        // A question with an empty answers list may pass without a selection.
        if(atBottom == false) {
            scrollView.fullScroll(View.FOCUS_DOWN);
        } else {
            //check if user answered the question
            if(currentQuestion.selectedAnswers.size() <= 0 && currentQuestion.answers.size() != 0) {
                Snackbar
                        .make(findViewById(R.id.container), getResources().getString(R.string.answer_the_question), Snackbar.LENGTH_SHORT)
                        .setAction(getResources().getString(R.string.dismiss_caps), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Only dismisses the snackbar
                            }
                        })
                        .setActionTextColor(getResources().getColor(android.R.color.holo_red_light))
                        .show();
            } else {

                // showNextQuestion skips questions flagged as answered when it reaches them.
                currentQuestion.answered = true;
                showNextQuestion();
            }
        }
    }

    /**
     * Replaces the title bar with the custom action_bar_with_menu view. Its back button goes
     * through onBackPressed, so it shows the same exit dialog as the hardware key.
     */
    @SuppressWarnings("deprecation")
    private void setupActionBar()
    {
        // Setup the action bar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.action_bar_with_menu);
        actionBar.setBackgroundDrawable(null);
        actionBar.setElevation(0.0F);

        // Remove the insets from the titlebar
        Toolbar parent = (Toolbar) actionBar.getCustomView().getParent();
        parent.setContentInsetsAbsolute(0, 0);
        parent.setPadding(0, 0, 0, 0);

        // Set the ripple
        Drawable ripple = BackgroundFactory.createLayeredBackground(getResources(), R.color.action_bar_color, R.color.action_bar_color_pressed, R.drawable.ripple_drawable_mask, new float[]{0, 0, 0, 0, 0, 0, 0, 0, 0});
        actionBar.getCustomView().findViewById(R.id.back_button_layout).setBackgroundDrawable(ripple);

        // Attach a onclick listener to the back button, that behaves like the back key
        LinearLayout backButton = findViewById(R.id.back_button_layout);
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

        // Set custom title
        TextView customTitle = findViewById(R.id.actionBarText);
        customTitle.setText(getResources().getString(R.string.survey));

        // Make sure to hide the setting button
        findViewById(R.id.menuButton).setVisibility(View.GONE);

        // Fit the content to the screen
        fitViewToScreen(findViewById(R.id.fragment_actionbar_holder));
    }

    /**
     * Passes the screen size and a 720 by 1280 reference to EdgeToEdgeHelper.scaleView. A null
     * view, such as an id the layout lacks, is ignored.
     */
    private void fitViewToScreen(View view)
    {
        if (view != null)
        {
            EdgeToEdgeHelper.scaleView(view, DisplayHelper.getScreenSize(this), new Point(720, 1280));
        }
    }

    /**
     * Resetting the index to 0 makes the first showNextQuestion call show question 1.
     */
    private void loadSurvey()
    {
        // Retrieve the current survey
        survey = surveyStore.survey;
        questionCount = survey.questions.size();
        questionIndex = 0;
    }

    /**
     * Every skip calls this method again, so skipped questions are passed by recursion, one frame
     * each. A run of skips can end in submitSurvey from inside that chain.
     */
    private void showNextQuestion()
    {
        questionIndex++;

        if(questionIndex > questionCount) {
            //submit answers to server
        	submitSurvey();
        } else {
            // The old answer controls are removed before currentQuestion changes, so click
            // handlers of the previous question cannot stay on screen.
            radioHolder.removeAllViews();
            checkBoxAnswers.removeAllViews();
            radioButtons = new ArrayList<RadioButton>();
            // questionIndex is 1-based and the list is 0-based.
            currentQuestion = survey.questions.get(questionIndex - 1);

            //if the question is already answered then skip
            if(currentQuestion.answered) {
                showNextQuestion();
                return;
            } else {
                //show or hide question based on skip rule
                try {
                    String rules = currentQuestion.displayRules;

                    if(rules != null && !rules.equalsIgnoreCase("")) {
                        // Rules are separated by "-". Inside a rule, the text between the first
                        // character and the colon is a question number, and the text from after
                        // the colon up to the last character is a list of answer keys separated by
                        // commas. Example: "(3:1, 2)" gives question 3 with keys "1" and "2". The
                        // first and last characters are dropped whatever they are.
                        List<String> listRules = Arrays.asList(rules.split("-"));

                        // The question stays hidden unless at least one rule finds one of its keys
                        // among the referenced question's selections. Rules are OR-ed.
                        boolean skip = true;
                        for(int i = 0; i < listRules.size(); i++) {
                            String currentRule = listRules.get(i);
                            int colon = currentRule.indexOf(":");
                            int conditionalQuestionNumber = Integer.parseInt(currentRule.substring(1, colon));
                            List<String> conditionalAnswerKeys = Arrays.asList(currentRule.substring(colon + 1, currentRule.length() - 1).split("\\s*,\\s*"));

                            SurveyQuestion conditionalQuestion = survey.questions.get(conditionalQuestionNumber - 1);

                            for(int j = 0; j < conditionalQuestion.selectedAnswers.size(); j++) {
                                String valueSelected = conditionalQuestion.selectedAnswers.get(j);

                                if(conditionalAnswerKeys.contains(valueSelected)) {
                                    skip = false;
                                }
                            }
                        }

                        if(skip) {
                            showNextQuestion();
                            return;
                        }
                    }
                } catch (Exception e) {
                    // A malformed rule leaves the question shown
                }

                // Clearing the selections here means no earlier selection stays recorded while
                // fresh, unchecked controls are shown.
                currentQuestion.selectedAnswers.clear();
                //set question view title
                questionTextView.setText(currentQuestion.question);
                //set progress text
                progressTextView.setText(getResources().getString(R.string.question_number_progress, questionIndex, questionCount));

                // Maps progress onto the 25 images. Example: question 3 of 10 gives 0.3 * 100 / 4
                // = 7.5, rounded up to 8. The last question always gives 25.
                int progressStep = (int) Math.ceil(((double) questionIndex/questionCount) * 100/4);
                setProgressImage(progressStep);

                ArrayList<String> answersList = new ArrayList<String>();

                // Offers only the options whose keys were selected in the source question.
                // Example: source keys "2" and "4" pick answers.get(1) and answers.get(3). The
                // source question must come earlier in the list to have any selections.
                if(currentQuestion.answerSourceQuestion != 0){
                    SurveyQuestion condQuestion = survey.questions.get(currentQuestion.answerSourceQuestion - 1);
                    ArrayList<String> answerKeyList = condQuestion.selectedAnswers;
                    for(int j = 0; j < answerKeyList.size(); j++) {
                        String key = answerKeyList.get(j);
                        int answerKeyInteger = Integer.parseInt(key) - 1;
                        answersList.add(currentQuestion.answers.get(answerKeyInteger));
                    }
                } else if(currentQuestion.useAlternateAnswers) {
                    // The list is assigned, not copied, so it is the question's own
                    // alternateAnswers.
                    answersList = currentQuestion.alternateAnswers;
                } else {
                    answersList = currentQuestion.answers;
                }

                // The question is passed over without being shown or marked answered. Its
                // selections stay empty because of the clear above, so it contributes an empty
                // slot to the answer set.
                if(answersList.size() < 2)
                    showNextQuestion();
                else {
                    //radio buttons for type 0, check boxes otherwise
                    if (currentQuestion.type == 0) {
                        radioAnswers.setVisibility(View.VISIBLE);
                        checkBoxAnswers.setVisibility(View.GONE);
                        addRadioOptions(answersList, radioHolder);
                        currentAnswerView = radioAnswers;
                    } else {
                        radioAnswers.setVisibility(View.GONE);
                        checkBoxAnswers.setVisibility(View.VISIBLE);
                        for (int i = 0; i < answersList.size(); i++) {
                            String text = answersList.get(i);
                            final AnswerRow row = new AnswerRow(this);
                            // Rows are numbered from 1 in display order.
                            row.number = i + 1;
                            row.label.setText(text);
                            fitViewToScreen(row.view);
                            row.checkBox.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The key comes from finding the label in
                                    // currentQuestion.answers, not in the shown list. A label
                                    // missing from answers is an alternate label: its position
                                    // in alternateAnswers gives the key.
                                    String value = (String) row.label.getText();
                                    int index = currentQuestion.answers.indexOf(value);
                                    if (index < 0) index = currentQuestion.alternateAnswers.indexOf(value);
                                    index++;

                                    // A key is added only once and removed by value, so repeated
                                    // taps cannot leave duplicate entries.
                                    if (row.checkBox.isChecked()) {
                                        if (!currentQuestion.selectedAnswers.contains("" + index)) {
                                            currentQuestion.selectedAnswers.add("" + index);
                                        }
                                    } else {
                                        if (currentQuestion.selectedAnswers.contains("" + index)) {
                                            currentQuestion.selectedAnswers.remove("" + index);
                                        }
                                    }
                                }
                            });
                            checkBoxAnswers.addView(row.view);
                        }
                        currentAnswerView = checkBoxAnswers;
                    }

                    // The new answer views have no size until layout, so the fit check waits for
                    // the first layout pass.
                    currentAnswerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // Removing the listener on its first call stops later layouts, such as
                            // toggling a check box, from scrolling back to the top and resetting
                            // atBottom.
                            currentAnswerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            scrollView.fullScroll(View.FOCUS_UP);
                            atBottom = false;
                            contentHeight = currentAnswerView.getMeasuredHeight();
                            // Example: with a threshold of 650, a 600 px answer view sets
                            // atBottom, so one press of Continue validates straight away.
                            if (contentHeight <= bottomThreshold) {
                                atBottom = true;
                            } else {
                                atBottom = false;
                            }
                        }
                    });
                }
            }
        }
    }
    
    /**
     * Runs once questionIndex passes questionCount. The progress screen covers the question while
     * the save is in flight.
     */
    private void submitSurvey() {
        // Once the save succeeds, the survey is marked unavailable and completed, the done screen
        // opens, then the activity closes. A failed save leaves the survey open and available:
        // Continue sends the answers again.
        progressScreen.setVisibility(View.VISIBLE);
        ParseObject surveyComplete = new ParseObject("TNSSurveyComplete");
        
        surveyComplete.put("complete", true);
        surveyComplete.put("survey_id", "" + survey.id);
        surveyComplete.put("uuid", surveyStore.getUuid());
        // The answers of all questions are packed into one string; see buildAnswerSet.
        surveyComplete.put("answer_set", buildAnswerSet());
        
        surveyComplete.saveInBackground(new SaveCallback()
        {
            public void done(ParseException e)
            {
                if (e != null) {
                    progressScreen.setVisibility(View.GONE);
                    Toast.makeText(TNSSurveyActivity.this, R.string.connection_required, Toast.LENGTH_LONG).show();
                    return;
                }
            	// The store is updated and saved before the done screen starts.
            	surveyStore.survey.available = false;
                surveyStore.survey.completed = true;
                surveyStore.save();
                
                startActivity(new Intent(TNSSurveyActivity.this, TNSSurveyDone.class));
                finish();
            }
        });
    }
    
    //handles which image to show for progress bar
    private void setProgressImage(int progress) {
    	// Only 1 to 25 have their own image. Any other value, such as 0 or more than 25, shows the
    	// full-progress image.
    	switch(progress) {
			case 1:
				progressImage.setImageResource(R.drawable.bw_survey_progress_1);
				return;
			case 2:
                progressImage.setImageResource(R.drawable.bw_survey_progress_2);
				return;
			case 3:
                progressImage.setImageResource(R.drawable.bw_survey_progress_3);
				return;
			case 4:
                progressImage.setImageResource(R.drawable.bw_survey_progress_4);
				return;
			case 5:
                progressImage.setImageResource(R.drawable.bw_survey_progress_5);
				return;
			case 6:
                progressImage.setImageResource(R.drawable.bw_survey_progress_6);
				return;
			case 7:
                progressImage.setImageResource(R.drawable.bw_survey_progress_7);
				return;
			case 8:
                progressImage.setImageResource(R.drawable.bw_survey_progress_8);
				return;
			case 9:
                progressImage.setImageResource(R.drawable.bw_survey_progress_9);
				return;
			case 10:
                progressImage.setImageResource(R.drawable.bw_survey_progress_10);
				return;
			case 11:
                progressImage.setImageResource(R.drawable.bw_survey_progress_11);
				return;
			case 12:
                progressImage.setImageResource(R.drawable.bw_survey_progress_12);
				return;
			case 13:
                progressImage.setImageResource(R.drawable.bw_survey_progress_13);
				return;
			case 14:
                progressImage.setImageResource(R.drawable.bw_survey_progress_14);
				return;
			case 15:
                progressImage.setImageResource(R.drawable.bw_survey_progress_15);
				return;
			case 16:
                progressImage.setImageResource(R.drawable.bw_survey_progress_16);
				return;
			case 17:
                progressImage.setImageResource(R.drawable.bw_survey_progress_17);
				return;
			case 18:
                progressImage.setImageResource(R.drawable.bw_survey_progress_18);
				return;
			case 19:
                progressImage.setImageResource(R.drawable.bw_survey_progress_19);
				return;
			case 20:
                progressImage.setImageResource(R.drawable.bw_survey_progress_20);
				return;
			case 21:
                progressImage.setImageResource(R.drawable.bw_survey_progress_21);
				return;
			case 22:
                progressImage.setImageResource(R.drawable.bw_survey_progress_22);
				return;
			case 23:
                progressImage.setImageResource(R.drawable.bw_survey_progress_23);
				return;
			case 24:
                progressImage.setImageResource(R.drawable.bw_survey_progress_24);
				return;
			case 25:
                progressImage.setImageResource(R.drawable.bw_survey_progress_25);
				return;
			default:
                progressImage.setImageResource(R.drawable.bw_survey_progress_25);
				return;
    	}
    }

    /**
     * Builds one vertical RadioGroup with a button per option, in list order, and adds it to
     * holder. Every click replaces the question's selections with the single key of the tapped
     * option.
     */
    public void addRadioOptions(ArrayList<String> answersList, RadioGroup holder) {
        // Generate a color state list for the RadioButtons
        ColorStateList colorStateList = new ColorStateList(
            new int[][]{
                new int[]{-android.R.attr.state_checked},
                new int[]{android.R.attr.state_checked}
            },
            new int[]{ getResources().getColor(R.color.white), getResources().getColor(R.color.accent_color) }
        );

        int rowsNeeded = 1;
        for (int i = 0; i < rowsNeeded; i++)
        {
            RadioGroup group = new RadioGroup(this);
            group.setOrientation(RadioGroup.VERTICAL);

            for (int j = 0; j < answersList.size(); j++)
            {
                final AppCompatRadioButton radioButton = new AppCompatRadioButton(this);
                // Ids are 1-based positions in the shown list, and uncheckOthers compares against
                // them. The stored key still comes from answers.indexOf, or for an alternate label
                // from alternateAnswers.indexOf.
                radioButton.setId(j + 1);
                radioButton.setTextColor(getResources().getColor(R.color.white));
                radioButton.setSupportButtonTintList(colorStateList);
                radioButton.setText(answersList.get(j));
                radioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Clearing first keeps at most one key for a radio question.
                        currentQuestion.selectedAnswers.clear();
                        String value = (String) radioButton.getText();
                        int index = currentQuestion.answers.indexOf(value);
                        if (index < 0) index = currentQuestion.alternateAnswers.indexOf(value);
                        // The 0-based position becomes a 1-based key before it is stored. A label
                        // found in neither list gives -1 + 1, stored as "0".
                        currentQuestion.selectedAnswers.add("" + ++index);


                        uncheckOthers(view.getId());
                    }
                });
                // This list is reset in showNextQuestion before this method runs, so it holds only
                // the current question's buttons.
                radioButtons.add(radioButton);
                group.addView(radioButton);
            }

            holder.addView(group);
        }
    }

    /**
     * Ids are 1 to n as set in addRadioOptions, so exactly the tapped button keeps its check.
     */
    private void uncheckOthers(int checkedId) {
        for(int i = 0; i < radioButtons.size(); i++) {
            if(radioButtons.get(i).getId() != checkedId) {
                radioButtons.get(i).setChecked(false);
            }
        }
    }
    
    /**
     * Each question gets one comma-separated slot in survey order, and multiple keys within a slot
     * are joined with "|". A question with no selection, including skipped ones, leaves its slot
     * empty. Example: keys "2", then "1" and "3", then none gives "2,1|3,".
     */
    private String buildAnswerSet() {
        String answerSet = "";
        
        for(int i = 0; i < survey.questions.size(); i++) {
            SurveyQuestion question = survey.questions.get(i);
            for(int j = 0; j < question.selectedAnswers.size(); j++) {
                String answer = question.selectedAnswers.get(j);
                
                answerSet += answer;
                
                if(j != question.selectedAnswers.size() - 1) {
                    answerSet += "|";
                }
            }
            
            if(i != survey.questions.size() - 1) {
                answerSet += ",";                
            }
        }
        
        return answerSet;
    }

    /**
     * Called by TNSScrollView each time a scroll leaves the bottom edge in view. atBottom stays
     * true until the next question's layout check resets it.
     */
    @Override
    public void onBottomReached()
    {
        atBottom = true;
    }
}
