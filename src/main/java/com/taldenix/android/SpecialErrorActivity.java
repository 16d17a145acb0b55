/*
 * Lets the user report an error about a special, showing the venue name and using the launching
 * intent's reason as the hint of the reason field. Pressing commit starts a background CommetTask,
 * which sends the special id, error type, reason, email and phone to the API together with the
 * stored authorization. On completion a toast reports success and the screen closes, or a failure
 * toast appears when the API returned an empty state. An exit receiver is registered in onCreate
 * and unregistered in onDestroy.
 */
package com.taldenix.android;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.taldenix.android.nativeapp.action.ExitReceiver;
import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;

public class SpecialErrorActivity extends Activity
{
	private TextView tvName = null;
	private EditText etReason = null;
	private EditText etEmail = null;
	private EditText etTel = null;
	private Button btnCommit = null;
	private String specialId;
	private String errorType;
	private ExitReceiver signOutReceiver;
	/**
	 * Keeps the last started submission so that doCommetTask can check it before starting another;
	 * null until the first press.
	 */
	private AsyncTask<Void, Void, Void> commetTask;
	private final Logger logger = Logger.getInstance(getClass());

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.special_error);

		if (signOutReceiver == null)
		{
			signOutReceiver = new ExitReceiver(this);
			registerReceiver(signOutReceiver, ActivityUtil.getExitIntentFilter());
		}
		Intent intentGot = getIntent();

		String name = intentGot.getStringExtra("venue_name");
		String reason = intentGot.getStringExtra("special_error_reason");
		// errorType and specialId are kept in fields because the background task sends them later.
		errorType = intentGot.getStringExtra("special_error_type");
		specialId = intentGot.getStringExtra("special_id");
		tvName = (TextView) findViewById(R.id.tv_name);
		etReason = (EditText) findViewById(R.id.et_reason);
		etEmail = (EditText) findViewById(R.id.et_email);
		etTel = (EditText) findViewById(R.id.et_tel);
		btnCommit = (Button) findViewById(R.id.btn_commit);

		if (!TextUtils.isEmpty(name))
			tvName.setText(name);

		// The intent's reason is only a hint, so the field starts empty and the hint text itself
		// is never submitted.
		etReason.setHint(reason);
		btnCommit.requestFocus();

		btnCommit.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				doCommetTask();
			}
		});
	}

	private void doCommetTask()
	{
		// A new task is started only when ActivityUtil.checkTask returns false for the current
		// one, which on the first press is null.
		if (!ActivityUtil.checkTask(commetTask))
		{
			commetTask = new CommetTask().execute();
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		unregisterReceiver(signOutReceiver);
	}

	private class CommetTask extends AsyncTask<Void, Void, Void>
	{
		/**
		 * Set in doInBackground and read in onPostExecute, which AsyncTask runs after the
		 * background work has finished.
		 */
		ResponseMessage message;
		/**
		 * Result of doSpecialError; null or empty counts as a failed submission in onPostExecute.
		 */
		String state = null;

		@Override
		protected Void doInBackground(Void... params)
		{
			APIAgent agent = ActivityUtil.getAgent(SpecialErrorActivity.this);
			String reason = etReason.getText().toString();
			String email = etEmail.getText().toString();
			String tel = etTel.getText().toString();

			try
			{
				state = agent.doSpecialError(PrefUtil
						.getAuthorization(SpecialErrorActivity.this), specialId, errorType, reason,
						email, tel);
				// Success here only means no exception was thrown; onPostExecute still checks
				// state.
				message = ResponseMessage.getSuccessResponseMessage();
			}
			catch (Exception e)
			{
				logger.d(e.getMessage(), e);
				// On an exception no toast is shown, because onPostExecute acts only when the
				// message is a success.
				message = ResponseMessage.getErrorResponseMessage(e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			if (message.isSuccess())
			{
				if (!TextUtils.isEmpty(state))
				{
					Toast.makeText(SpecialErrorActivity.this,
							getString(R.string.text_error_commit_success), Toast.LENGTH_SHORT)
							.show();
					// The screen closes only on a non-empty state, so after a failure toast the
					// user stays on the form and can press commit again.
					finish();
				}
				else
				{
					Toast.makeText(SpecialErrorActivity.this,
							getString(R.string.text_error_commit_failed), Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
	}

}
