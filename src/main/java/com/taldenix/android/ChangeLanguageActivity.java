/*
 * Shows a spinner of the language_type entries and preselects the locale stored in preferences.
 * The button maps the selected position to a LANGUAGE constant by ordinal, saves that locale or
 * the default one, calls ActivityUtil.doFinishApp and starts SplashActivity. Spinner positions and
 * LANGUAGE ordinals are treated as the same index, so the array entries must follow the enum's
 * order.
 */
package com.taldenix.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.taldenix.android.nativeapp.action.ExitReceiver;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.PrefUtil;

public class ChangeLanguageActivity extends Activity {

	private Spinner languageSpinner;

	private Button changeLanguageButton;

	private String[] languageArray;

	private ExitReceiver signOutReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		if (null == signOutReceiver) {
			signOutReceiver = new ExitReceiver(this);
			registerReceiver(signOutReceiver, ActivityUtil.getExitIntentFilter());
		}
		setContentView(R.layout.change_language);

		languageSpinner = (Spinner) findViewById(R.id.change_language_spinner);
		changeLanguageButton = (Button) findViewById(R.id.button_change_language);

		changeLanguageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doChangeLanguage();
			}
		});

		languageArray = getResources().getStringArray(R.array.language_type);
		ArrayAdapter<String> languageSpinnerAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, languageArray);

		languageSpinner.setAdapter(languageSpinnerAdapter);

		languageSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// A stored non-default locale is matched against the enum by language and country.
		// Example: zh and TW give TRADITIONAL_CHINESE, ordinal 2. If no constant matches, the
		// spinner keeps its initial selection.
		if (!PrefUtil.isLocaleDefault(this)
				&& !TextUtils.isEmpty(PrefUtil.getLocaleLanguage(this))) {

			String language = PrefUtil.getLocaleLanguage(this);
			String country = PrefUtil.getLocaleCountry(this);
			for (LANGUAGE lang : LANGUAGE.values()) {
				if (lang.getLanguage().equals(language) && lang.getCountry().equals(country)) {
					languageSpinner.setSelection(lang.ordinal());
					break;
				}
			}
		} else {
			languageSpinner.setSelection(LANGUAGE.DEFAULT.ordinal());
		}
	}

	/**
	 * Order is significant, since ordinals double as spinner positions. DEFAULT carries empty
	 * codes and is saved through saveDefaultLocale instead.
	 */
	public enum LANGUAGE {
		/**
		 * ENGLISH has an empty country, so it matches only a stored country that is also empty.
		 */
		DEFAULT("", ""), SIMPLIFIED_CHINESE("zh", "CN"), TRADITIONAL_CHINESE("zh", "TW"), ENGLISH(
				"en", "");

		private final String language;

		private final String country;

		private LANGUAGE(String language, String country) {
			this.language = language;
			this.country = country;
		}

		public String getLanguage() {
			return language;
		}

		public String getCountry() {
			return country;
		}
	}

	private void doChangeLanguage() {

		LANGUAGE lang = LANGUAGE.values()[languageSpinner.getSelectedItemPosition()];

		switch (lang) {
		case DEFAULT:
			PrefUtil.saveDefaultLocale(this);
			break;
		default:
			PrefUtil.saveLocale(this, lang.getLanguage(), lang.getCountry());
			break;
		}

		// The app is finished and then started again from SplashActivity with
		// FLAG_ACTIVITY_CLEAR_TOP, after the new locale has been saved.
		ActivityUtil.doFinishApp(this, false);

		Intent intent = new Intent(this, SplashActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(signOutReceiver);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;

		if (KeyEvent.KEYCODE_BACK == keyCode) {
			finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}
}
