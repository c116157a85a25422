package com.bridania.master.trivia;

import android.app.Dialog;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bridania.master.R;
import com.bridania.master.radio.MediaTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import standin.MediaRoutes;

import static com.bridania.master.radio.MediaTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Trivia quiz (menu "Trivia"): questions from the server, answering, the score. */
@RunWith(RobolectricTestRunner.class)
public class TriviaJobsTest {

    private static final Map<String, String> RIGHT = new HashMap<>();
    static {
        RIGHT.put("Which stage opens the festival?", "Main");
        RIGHT.put("How many days does the festival last?", "Three");
    }

    private MediaRoutes routes;
    private TriviaActivity trivia;

    @Before
    public void setUp() throws Exception {
        routes = MediaTestSupport.setUp();
    }

    private void open() throws Exception {
        Intent intent = MediaTestSupport.clickMenu("onClickTrivia", null);
        trivia = Robolectric.buildActivity(TriviaActivity.class, intent).setup().get();
        await(() -> !text(R.id.trivia_question).isEmpty());
    }

    private String text(int id) {
        return ((TextView) trivia.findViewById(id)).getText().toString();
    }

    /** Picks the right answer or a wrong one for the question shown, submits and goes on. */
    private void answer(boolean right) {
        String question = text(R.id.trivia_question);
        int[] buttons = {R.id.trivia_answer_a, R.id.trivia_answer_b, R.id.trivia_answer_c};
        for (int id : buttons) {
            RadioButton button = (RadioButton) trivia.findViewById(id);
            if (button.getText().toString().equals(RIGHT.get(question)) == right && button.getVisibility() == android.view.View.VISIBLE) {
                button.setChecked(true);
                break;
            }
        }
        trivia.findViewById(R.id.trivia_submit_btn).performClick();
        Dialog result = ShadowDialog.getLatestDialog();
        assertEquals(right ? "Correct!" : "Wrong!", ((TextView) result.findViewById(R.id.trivia_submit_title)).getText().toString());
        if (!right) {
            assertEquals(RIGHT.get(question), ((TextView) result.findViewById(R.id.trivia_submit_correct_answer)).getText().toString());
        }
        result.findViewById(R.id.trivia_submit_next_btn).performClick();
    }

    @Test
    public void quizCountsRightAnswersIntoTheScore() throws Exception {
        open();
        trivia.findViewById(R.id.trivia_play_btn).performClick();
        assertEquals("QUESTION 1 OF 2", text(R.id.trivia_question_number));
        answer(true);
        assertEquals("QUESTION 2 OF 2", text(R.id.trivia_question_number));
        answer(false);
        assertEquals("You answered 1 of 2 questions correctly.", text(R.id.trivia_correct_answers));
        ViewFlipper flipper = (ViewFlipper) trivia.findViewById(R.id.trivia_view_flip);
        assertEquals(2, flipper.getDisplayedChild());
    }

    @Test
    public void serverDownFallsBackToTheLastLoadedQuestions() throws Exception {
        open();
        routes.triviaUp = false;
        open();
        trivia.findViewById(R.id.trivia_play_btn).performClick();
        answer(true);
        answer(true);
        assertEquals("You answered 2 of 2 questions correctly.", text(R.id.trivia_correct_answers));
    }
}
