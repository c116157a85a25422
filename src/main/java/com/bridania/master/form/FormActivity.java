package com.bridania.master.form;

import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.view.View;

import com.bridania.master.R;
import com.bridania.master.api.ServerApi;
import com.bridania.master.assets.AssetLoader;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.config.PrefsRegistry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A form described by a form file (extra file_name, e.g. signup_form.json) from the Forms folder (cached copy,
 * else the bundled asset): {"Title": "...", "PostUrl": "...", "SubmitLabel": "...",
 * "Fields": [{"Name": "...", "Label": "...", "Type": "text|email|phone"}]}. Submitting posts the entered values,
 * with the app id and device id, as one JSON object to PostUrl (a path is relative to the fest server).
 */
public class FormActivity extends BaseActivity {

	public static final String ASSET_FOLDER = "Forms";

	private final Map<String, EditText> fields = new LinkedHashMap<>();
	private String postUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form_activity);

		String fileName = getIntent().getStringExtra("file_name");
		LinearLayout container = (LinearLayout) findViewById(R.id.form_fields);
		Button submit = (Button) findViewById(R.id.form_submit_button);
		try {
			JSONObject form = new JSONObject(AssetLoader.loadWithFallback(this, ASSET_FOLDER, fileName, PrefsRegistry.getConfig().getAppId()));
			setTitle(form.optString("Title", ""));
			postUrl = form.getString("PostUrl");
			if (postUrl.startsWith("/")) {
				postUrl = PrefsRegistry.getConfig().getServerUrl() + postUrl;
			}
			if (form.has("SubmitLabel")) {
				submit.setText(form.getString("SubmitLabel"));
			}
			JSONArray array = form.getJSONArray("Fields");
			for (int i = 0; i < array.length(); i++) {
				JSONObject field = array.getJSONObject(i);
				EditText edit = new EditText(this);
				edit.setHint(field.optString("Label", field.getString("Name")));
				String type = field.optString("Type", "text");
				edit.setInputType("email".equals(type) ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
						: "phone".equals(type) ? InputType.TYPE_CLASS_PHONE : InputType.TYPE_CLASS_TEXT);
				container.addView(edit);
				fields.put(field.getString("Name"), edit);
			}
		} catch (JSONException | NullPointerException e) {
			Toast.makeText(this, R.string.form_unavailable, Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	void submit() {
		JSONObject payload = new JSONObject();
		try {
			for (Map.Entry<String, EditText> field : fields.entrySet()) {
				payload.put(field.getKey(), field.getValue().getText().toString());
			}
			payload.put("AppId", PrefsRegistry.getConfig().getAppId());
			payload.put("Udid", PrefsRegistry.getConfig().getUdid());
		} catch (JSONException e) {
			return;
		}
		ServerApi.postJsonWithError(this, postUrl, payload, new ServerApi.MessageCallback() {
			@Override
			public void onSuccess() {
				Toast.makeText(FormActivity.this, R.string.form_sent, Toast.LENGTH_LONG).show();
				finish();
			}

			@Override
			public void onError(String errorMessage) {
				Toast.makeText(FormActivity.this, errorMessage != null ? errorMessage : getString(R.string.form_failed), Toast.LENGTH_LONG).show();
			}
		});
	}
}
