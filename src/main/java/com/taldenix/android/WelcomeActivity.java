/*
 * Shows a three-step welcome screen whose sections are swapped by Continue and Back buttons, then
 * leaves for FeedActivityNew. Each navigation handler sets the visibility of all three sections at
 * once, so exactly one section is shown after any click. The start button either goes straight on,
 * saving the welcome flag as false, or first shows a managed warning dialog built in
 * onCreateDialog when the customized_welcome_network_dialog string resource reads as true. That
 * dialog's confirm button then takes the same path.
 */
package com.taldenix.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.constant.DialogId;

/**
 * @deprecated
 */
@Deprecated
public class WelcomeActivity extends Activity {
	
	/**
	 * The three wizard pages; each click handler below leaves exactly one of them visible.
	 */
	private View section_1;
	private View section_2;
	private View section_3;
	
	private Button section_1_ContinueButton;
	private Button section_2_BackButton;
	private Button section_2_ContinueButton;
	private Button section_3_BackButton;
	private Button startButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		
		section_1 = this.findViewById(R.id.layout_section_1);
		section_2 = this.findViewById(R.id.layout_section_2);
		section_3 = this.findViewById(R.id.layout_section_3);
		
		section_1_ContinueButton = (Button) this.findViewById(R.id.button_1_continue);
		section_2_BackButton = (Button) this.findViewById(R.id.button_2_back);
		section_2_ContinueButton = (Button) this.findViewById(R.id.button_2_continue);
		section_3_BackButton = (Button) this.findViewById(R.id.button_3_back);
		startButton = (Button) this.findViewById(R.id.button_start);
		
		startButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Boolean.parseBoolean yields true only for the text "true" in any letter case, so
				// any other resource value skips the dialog.
				if(Boolean.parseBoolean(getString(R.string.customized_welcome_network_dialog))) {
					showDialog(DialogId.WARNING);
				} else {
					// The flag is saved before the feed starts, and finish() removes this screen
					// so Back from the feed does not return here.
					PrefUtil.saveShowWelcome(WelcomeActivity.this, false);
					Intent intent = new Intent(WelcomeActivity.this, FeedActivityNew.class);
					startActivity(intent);
					WelcomeActivity.this.finish();
				}
			}
			
		});
		
		section_1_ContinueButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				section_1.setVisibility(View.GONE);
				section_2.setVisibility(View.VISIBLE);
				section_3.setVisibility(View.GONE);
			}
			
		});
		
		section_2_BackButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				section_1.setVisibility(View.VISIBLE);
				section_2.setVisibility(View.GONE);
				section_3.setVisibility(View.GONE);
			}
			
		});
		
		section_2_ContinueButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				section_1.setVisibility(View.GONE);
				section_2.setVisibility(View.GONE);
				section_3.setVisibility(View.VISIBLE);
			}
			
		});
		
		section_3_BackButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				section_1.setVisibility(View.GONE);
				section_2.setVisibility(View.VISIBLE);
				section_3.setVisibility(View.GONE);
			}
			
		});
		
		// Only section 1 is forced visible here; sections 2 and 3 keep whatever visibility the
		// layout gives them until a button is pressed.
		section_1.setVisibility(View.VISIBLE);
	}
	
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
	    switch(id) {
	        case DialogId.WARNING:
	        	dialog = new AlertDialog.Builder(this)
	        	.setMessage(R.string.welcome_network_message)
	        	.setCancelable(false)
	        	.setPositiveButton(R.string.welcome_button, new DialogInterface.OnClickListener() {
	        		
	        		public void onClick(DialogInterface dialog, int which) {
	        			PrefUtil.saveShowWelcome(WelcomeActivity.this, false);
						Intent intent = new Intent(WelcomeActivity.this, FeedActivityNew.class);
						startActivity(intent);
						WelcomeActivity.this.finish();
	        		}
	        	})
	        	.setNegativeButton(R.string.welcome_cancel, new DialogInterface.OnClickListener() {
        			// Cancel closes the welcome screen without saving the flag or opening the
        			// feed.
        			public void onClick(DialogInterface dialog, int which) {
        				WelcomeActivity.this.finish();
        			}
        		})
	        	.create();
	        	break;
	        default:
	        	dialog = super.onCreateDialog(id);
	    }
	    
	    return dialog;
	}
}
