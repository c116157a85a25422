package com.bridania.master.trivia.network;

import android.content.Context;
import android.os.AsyncTask;

import com.bridania.master.R;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.trivia.model.Question;
import com.bridania.master.util.AppContext;
import com.bridania.master.util.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads the trivia questions from the questions URL and keeps the last good answer in a cache file, which
 * stands in when the server cannot be reached.
 */
public final class QuestionLoader {
    private static final String CACHE_FILE = "trivia_questions.json";

    public interface QuestionsListener {
        void onQuestionsLoaded(List<Question> questions);
        void onQuestionsLoadFailed(List<Question> questions);
    }

    private QuestionLoader() {
    }

    /** The questions of the last successful load, or null when there never was one. */
    public static List<Question> getCachedQuestions() {
        return parse(AppUtils.readCacheFile(AppContext.context, CACHE_FILE));
    }

    public static void loadQuestions(final Context context, final QuestionsListener listener) {
        final String url = PrefsRegistry.getAccountPrefs().getResString(R.string.AP_TRIVIA_QUESTIONS_URL);
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                InputStream stream = AppUtils.openConnectionStream(url);
                return stream == null ? null : AppUtils.readText(stream);
            }

            @Override
            protected void onPostExecute(String json) {
                List<Question> questions = parse(json);
                if (questions == null) {
                    listener.onQuestionsLoadFailed(getCachedQuestions());
                } else {
                    AppUtils.writeCacheFile(context, CACHE_FILE, json);
                    listener.onQuestionsLoaded(questions);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** Reads {"questions":[{"text", "correctIndex", "answers":[text...]}]}; null when the text is not that. */
    static List<Question> parse(String json) {
        if (json == null) {
            return null;
        }
        try {
            JSONArray array = new JSONObject(json).getJSONArray("questions");
            List<Question> questions = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                Question question = new Question();
                question.text = item.getString("text");
                question.correctIndex = item.getLong("correctIndex");
                JSONArray answers = item.getJSONArray("answers");
                for (int a = 0; a < answers.length(); a++) {
                    question.answers.add(new Question.Answer(answers.getString(a)));
                }
                questions.add(question);
            }
            return questions;
        } catch (Exception e) {
            return null;
        }
    }
}
