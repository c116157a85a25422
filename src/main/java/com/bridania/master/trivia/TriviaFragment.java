/*
 * Runs a multiple-choice quiz inside a ViewFlipper whose pages the play, finish and play-again
 * buttons step through with showNext. Questions come from QuestionLoader's cache. When fewer than
 * ten are cached, a load is started and its list arrives in onQuestionsLoaded. prepareQuestions
 * shuffles every list it receives and may cap it at ten. The play button resets score and
 * questionIndex, showNextQuestion and submit advance them, and the results text and share message
 * read them. One submit dialog is reused for every answer, with its texts and next-button listener
 * rewritten on each submit.
 */
package com.bridania.master.trivia;

import android.app.Dialog;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsTracker;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.trivia.model.Question;
import com.bridania.master.trivia.network.QuestionLoader;
import com.bridania.master.util.DialogUtils;
import com.bridania.master.util.LoadingDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TriviaFragment extends BaseFragment {

    /**
     * showNext wraps to the first child after the last one, so play again on the final page
     * returns to the first page.
     */
    protected ViewFlipper viewFlipper;

    protected List<Question> questions;
    protected Question currentQuestion;
    protected int score;

    private TextView introTitle;
    private TextView introMessage;

    private TextView questionNumberText;
    private TextView questionText;

    private LinearLayout submitDialogLayout;
    private TextView submitTitle;
    private TextView submitMessage;
    TextView correctAnswersText;
    private TextView submitCorrectAnswer;
    Dialog submitDialog;
    private Button submitNextButton;

    private RadioButton answerA;
    private RadioButton answerB;
    private RadioButton answerC;
    private RadioButton answerD;
    private RadioButton answerE;
    private List<RadioButton> answerButtons;
    private RadioGroup answerGroup;
    private LoadingDialog progressDialog;

    /**
     * Index of the next question to show, not of the one on screen; after the first question is
     * shown it is 1.
     */
    private int questionIndex;
    /**
     * True from the start of a load until either callback arrives; while it is set, play waits for
     * the load instead of starting.
     */
    private boolean loadingQuestions = false;
    /**
     * Set when play is tapped during a load, so the load callback also moves the flipper to the
     * question page.
     */
    private boolean showNextWhenLoaded = false;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        questions = prepareQuestions(QuestionLoader.getCachedQuestions());

        // A cache holding ten or more questions is used directly; otherwise a load starts. Success
        // and failure both pass their list to onQuestionsLoaded.
        if (questions == null || questions.size() < 10) {
            QuestionLoader.loadQuestions(getActivity(), new QuestionLoader.QuestionsListener() {
                @Override
                public void onQuestionsLoaded(List<Question> questionsResponse) {
                    TriviaFragment.this.onQuestionsLoaded(questionsResponse);
                }

                @Override
                public void onQuestionsLoadFailed(List<Question> questionsResponse) {
                    TriviaFragment.this.onQuestionsLoaded(questionsResponse);
                }
            });

            loadingQuestions = true;
        }
    }

    protected final void onQuestionsLoaded(List<Question> loadedQuestions) {
        questions = prepareQuestions(loadedQuestions);
        loadingQuestions = false;

        // progressDialog is created in onViewCreated. A load that finishes before the view exists
        // only keeps the list; tapping play fills in the first question later.
        if (progressDialog == null) {
            return;
        }
        // Dismissed even if it was never shown, so the spinner from a deferred play tap is always
        // closed here.
        progressDialog.dismiss();

        //only continue if questions were loaded
        if (loadedQuestions != null && loadedQuestions.size() != 0) {
            //pre-load the first question
            showNextQuestion();

            // This flip is the one deferred from a play tap made during the load; without it the
            // user would stay on the intro page with the first question already filled in.
            if (showNextWhenLoaded) {
                viewFlipper.showNext();
                showNextWhenLoaded = false;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        return inflater.inflate(R.layout.trivia_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

        viewFlipper = (ViewFlipper) view.findViewById(R.id.trivia_view_flip);

        //Setup intro page views
        try {
            introTitle = (TextView) viewFlipper.findViewById(R.id.trivia_intro_title);
            introMessage = (TextView) viewFlipper.findViewById(R.id.trivia_intro_message);

            // The festival name is inserted into both the intro title and the welcome message.
            String appName = PrefsRegistry.getConfig().getResString(R.string.GP_FESTIVAL_NAME);

            introTitle.setText(getString(R.string.trivia_intro, appName));
            introMessage.setText(getString(R.string.trivia_welcome, appName));
        } catch (java.lang.NoSuchFieldError e) {
            // Resource fields may be missing from builds without trivia
            e.printStackTrace();
        }

        //setup submit dialog
        submitDialogLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.trivia_submit_dialog, null);

        submitDialog = DialogUtils.createBackgroundlessDialog(this.submitDialogLayout, submitDialog, getActivity());

        submitTitle = (TextView) this.submitDialogLayout.findViewById(R.id.trivia_submit_title);
        submitMessage = (TextView) this.submitDialogLayout.findViewById(R.id.trivia_submit_message);
        submitCorrectAnswer = (TextView) this.submitDialogLayout.findViewById(R.id.trivia_submit_correct_answer);
        submitNextButton = (Button) this.submitDialogLayout.findViewById(R.id.trivia_submit_next_btn);

        //prepare loading dialog
        progressDialog = new LoadingDialog(getActivity());

        //Setup question view
        questionText = (TextView) viewFlipper.findViewById(R.id.trivia_question);
        questionNumberText = (TextView) viewFlipper.findViewById(R.id.trivia_question_number);

        //create a grayscale colorfilter so that the buttons always appear gray
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0f);
        ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(matrix);

        answerButtons = new ArrayList<>();
        answerGroup = (RadioGroup) viewFlipper.findViewById(R.id.trivia_answer_group);

        answerA = (RadioButton) viewFlipper.findViewById(R.id.trivia_answer_a);
        setButtonDrawableWithFilter(answerA, getResources().getDrawable(R.drawable.trivia_answer_a), colorFilter);
        answerButtons.add(answerA);

        answerB = (RadioButton) viewFlipper.findViewById(R.id.trivia_answer_b);
        setButtonDrawableWithFilter(answerB, getResources().getDrawable(R.drawable.trivia_answer_b), colorFilter);
        answerButtons.add(answerB);

        answerC = (RadioButton) viewFlipper.findViewById(R.id.trivia_answer_c);
        setButtonDrawableWithFilter(answerC, getResources().getDrawable(R.drawable.trivia_answer_c), colorFilter);
        answerButtons.add(answerC);

        answerD = (RadioButton) viewFlipper.findViewById(R.id.trivia_answer_d);
        setButtonDrawableWithFilter(answerD, getResources().getDrawable(R.drawable.trivia_answer_d), colorFilter);
        answerButtons.add(answerD);

        answerE = (RadioButton) viewFlipper.findViewById(R.id.trivia_answer_e);
        setButtonDrawableWithFilter(answerE, getResources().getDrawable(R.drawable.trivia_answer_e), colorFilter);
        answerButtons.add(answerE);

        correctAnswersText = (TextView) viewFlipper.findViewById(R.id.trivia_correct_answers);

        //set click listener to button(s)
        setClickListeners(new int[]{R.id.trivia_play_btn, R.id.trivia_submit_btn, R.id.trivia_play_again_btn, R.id.trivia_share_btn});
    }

    /**
     * The filter is set on the drawable before it is assigned, so the radio button draws the grey
     * version.
     */
    private static void setButtonDrawableWithFilter(RadioButton button, Drawable drawable, ColorMatrixColorFilter colorFilter){
        drawable.setColorFilter(colorFilter);
        button.setButtonDrawable(drawable);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        // Play has three outcomes. During a load it shows the spinner and defers. With questions
        // present it fills the first one, flips to the question page and records the screen view.
        // With an empty list it resets the counters and stays on the intro.
        if (id == R.id.trivia_play_btn) {
            score = 0;
            questionIndex = 0;

            if (loadingQuestions) {
                progressDialog.show();
                showNextWhenLoaded = true;
            } else if (questions != null && questions.size() != 0) {
                showNextQuestion();
                viewFlipper.showNext();

                AnalyticsTracker.trackScreen(getActivity(), getString(R.string.analytics_screen_trivia_questions));
            }
        } else if (id == R.id.trivia_submit_btn) {
            long correctAnswerIndex = currentQuestion.correctIndex;
            int selectedAnswerId = answerGroup.getCheckedRadioButtonId();

            // -1 is RadioGroup's id for no selection. The dialog then only asks for an answer, and
            // OK closes it without changing score or questionIndex.
            if(selectedAnswerId == -1) {
                submitTitle.setText(R.string.trivia_please_select_answer);
                submitMessage.setVisibility(View.GONE);
                submitCorrectAnswer.setVisibility(View.GONE);

                submitNextButton.setText(R.string.general_ok);
                submitNextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        submitDialog.dismiss();
                    }
                });
            } else {
                // Maps correctIndex 0 to 4 onto buttons A to E. For example, correctIndex 2 with
                // answerC checked counts as correct and raises score. An index outside 0 to 4
                // never matches, so the answer is marked wrong.
                if ((correctAnswerIndex == 0 && selectedAnswerId == answerA.getId()) ||
                        (correctAnswerIndex == 1 && selectedAnswerId == answerB.getId()) ||
                        (correctAnswerIndex == 2 && selectedAnswerId == answerC.getId()) ||
                        (correctAnswerIndex == 3 && selectedAnswerId == answerD.getId()) ||
                        (correctAnswerIndex == 4 && selectedAnswerId == answerE.getId())) {
                    submitTitle.setText(R.string.trivia_submit_correct_title);
                    submitMessage.setVisibility(View.GONE);
                    submitCorrectAnswer.setVisibility(View.GONE);
                    score++;
                } else {
                    submitTitle.setText(R.string.trivia_submit_wrong_title);
                    submitMessage.setText(R.string.trivia_submit_wrong_message);
                    // The correct answer text is read from the current question's answers at
                    // correctIndex.
                    submitCorrectAnswer.setText(currentQuestion.answers.get((int) correctAnswerIndex).text);
                    submitCorrectAnswer.setVisibility(View.VISIBLE);
                    submitMessage.setVisibility(View.VISIBLE);
                }


                //if there are more questions then show next question button
                if (questionIndex < questions.size()) {
                    submitNextButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showNextQuestion();
                            submitDialog.dismiss();
                        }
                    });

                    submitNextButton.setText(R.string.trivia_next_question);
                } else {
                    submitNextButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Finish flips to the results page, records the completion screen and
                            // an event carrying the score, and writes the result text. A score of
                            // exactly 1 uses the singular string, which takes only the total.
                            viewFlipper.showNext();

                            AnalyticsTracker.trackScreen(getActivity(), getString(R.string.analytics_screen_trivia_completed));
                            AnalyticsTracker.trackEventWithLabelAndValue(getActivity(), getString(R.string.analytics_category_trivia),
                                    getString(R.string.analytics_action_trivia_complete), null, score);

                            if(score == 1) {
                                correctAnswersText.setText(getString(R.string.trivia_finished_score_1, questions.size()));
                            } else {
                                correctAnswersText.setText(getString(R.string.trivia_finished_score, score, questions.size()));
                            }
                            submitDialog.dismiss();
                        }
                    });

                    submitNextButton.setText(R.string.trivia_finish);
                }
            }

            submitDialog.show();
        } else if (id == R.id.trivia_play_again_btn) {
            // Reloads the cached list and shuffles it again. Score and questionIndex are only
            // reset when play is tapped on the first page.
            questions = QuestionLoader.getCachedQuestions();
            questions = prepareQuestions(questions);
            viewFlipper.showNext();
        } else if (id == R.id.trivia_share_btn) {
            onClickShare();
        } else {
            super.onClick(view);
        }
    }

    public void onClickShare() {
        AnalyticsTracker.trackEvent(getActivity(), getString(R.string.analytics_category_trivia),
                getString(R.string.analytics_action_trivia_share_score));

        String message;

        // A score of 1 uses the singular message, which takes only the total and the festival
        // name. The finished text is passed to TriviaShareFragment, shown as a dialog.
        if (score != 1) {
            message = getString(R.string.trivia_share_message,
                    score, questions.size(), PrefsRegistry.getAccountPrefs().getFestivalName());
        } else {
            message = getString(R.string.trivia_share_message_1,
                    questions.size(), PrefsRegistry.getAccountPrefs().getFestivalName());
        }

        TriviaShareFragment.newInstance(message).show(getFragmentManager(), TriviaFragment.class.getSimpleName());
    }

    /**
     * Fills the question page from questions at questionIndex. The caller must keep questionIndex
     * below the list size, which the submit check does. Answers A and B are always filled, so
     * every question needs at least two answers.
     */
    final void showNextQuestion() {
        if (questions == null || questions.size() == 0) {
            return;
        }

        currentQuestion = questions.get(questionIndex);
        String question = currentQuestion.text;

        questionText.setText(question);
        // For example, with questionIndex 0 and ten questions the label reads QUESTION 1 OF 10.
        questionNumberText.setText("QUESTION " + (questionIndex + 1) + " OF " + questions.size());

        // Clears the previous selection, so submit sees -1 until the user picks an answer for this
        // question.
        answerGroup.clearCheck();

        answerA.setText(currentQuestion.answers.get(0).text);
        answerB.setText(currentQuestion.answers.get(1).text);

        answerC.setVisibility(View.GONE);
        answerD.setVisibility(View.GONE);
        answerE.setVisibility(View.GONE);

        // The cases have no break, so each case also runs the cases below it. Five answers reveal
        // E, D and C, four reveal D and C, three reveal C, and two leave only A and B visible.
        switch (currentQuestion.answers.size()) {
            case 5:
                answerE.setVisibility(View.VISIBLE);
                answerE.setText(currentQuestion.answers.get(4).text);
            case 4:
                answerD.setVisibility(View.VISIBLE);
                answerD.setText(currentQuestion.answers.get(3).text);
            case 3:
                answerC.setVisibility(View.VISIBLE);
                answerC.setText(currentQuestion.answers.get(2).text);
            default:
                break;
        }

        questionIndex++;
    }

    /**
     * Randomizes questions and limits them if necessary.
     */
    private List<Question> prepareQuestions(List<Question> questions) {
        // A null list becomes an empty one, so callers never receive null. Otherwise the list is
        // shuffled, and when it holds at least ten questions and AP_LIMIT_TRIVIA is true, only the
        // first ten are kept. For example, fifteen questions give ten and eight give eight.
        if (questions == null) {
            questions = new ArrayList<>();
        } else {
            Collections.shuffle(questions);
            if (questions.size() >= 10 && getResources().getBoolean(R.bool.AP_LIMIT_TRIVIA)) {
                questions = questions.subList(0, 10);
            }
        }
        return questions;
    }
}
