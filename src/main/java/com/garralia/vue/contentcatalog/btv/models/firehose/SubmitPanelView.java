/*
 * Wraps a submit panel's content in a layout with Submit and Cancel buttons and turns each press
 * into a boolean result on the given listener: true for Submit, false for Cancel. The constructor
 * inflates either a dialog or a base layout into this view and looks up the child views both
 * layouts share. It then applies any labels from the model and adds the panel's own content view
 * into the panel root.
 */
package com.garralia.vue.contentcatalog.btv.models.firehose;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garralia.vue.contentcatalog.activities.FirehoseActivity;
import com.garralia.vue.contentcatalog.helper.ResultListener;
import com.garralia.vue.core.widget.TypefaceButton;
import com.garralia.vue.launcher.R;

public class SubmitPanelView extends LinearLayout {

	private SubmitPanel mSubmitPanel;
	private LinearLayout mPanelRoot;
	private ResultListener mFirehoseHelper;

	private RelativeLayout mButtonContainer;
	private TextView mTitle;
	private TypefaceButton mSubmitLabel;
	private TypefaceButton mCancelLabel;
	
	public SubmitPanelView(final Context context, ResultListener helper, SubmitPanel clickedSection) {
		this(context, helper, clickedSection, false);
	}
	
	public SubmitPanelView(final Context context, ResultListener helper, SubmitPanel clickedSection, boolean isDialog) {
		super(context);
		mFirehoseHelper = helper;
		mSubmitPanel = clickedSection;
		
		// Both layouts must provide panel_layout, button_container, submitBtn and cancelBtn,
		// because the lookups below cast them without checks.
		if (isDialog) {
			LayoutInflater.from(context).inflate(R.layout.submit_panel_dialog, this, true);
		} else {
			LayoutInflater.from(context).inflate(R.layout.submit_panel_base, this, true);
		}
		
		mPanelRoot = (LinearLayout) findViewById(R.id.panel_layout);
		mButtonContainer = (RelativeLayout) findViewById(R.id.button_container);
		mSubmitLabel = (TypefaceButton) mButtonContainer.findViewById(R.id.submitBtn);
		mCancelLabel = (TypefaceButton) mButtonContainer.findViewById(R.id.cancelBtn);
		
		// A null label keeps whatever text the inflated layout gives the button.
		if (mSubmitPanel.getSubmitLabel() != null) {
			mSubmitLabel.setText(clickedSection.getSubmitLabel());
		}
		
		if (mSubmitPanel.getCancelLabel() != null) {
			mCancelLabel.setText(clickedSection.getCancelLabel());
		}
		
		mSubmitLabel.setOnClickListener(
				new OnClickListener() {
			public void onClick(View v) {
				// With a null listener, both buttons do nothing.
				if (mFirehoseHelper != null) {
					mFirehoseHelper.onBooleanResult(true);
					
				}
			}	

		});

		mCancelLabel.setOnClickListener(
				new OnClickListener() {
			public void onClick(View v) {
				if (mFirehoseHelper != null) {
					// When the view is hosted by a FirehoseActivity, its form is restored before
					// the listener gets false. Other contexts only get the callback.
					if(context instanceof FirehoseActivity){
						((FirehoseActivity)context).restoreForm();
					}
					mFirehoseHelper.onBooleanResult(false);

				}
			}	

		});

		// When the factory returns null for this panel, a generic PanelView is built with no
		// listener, so the panel content still shows.
		ViewGroup pvg = PanelViewFactory.createViewFromPanel(getContext(), mSubmitPanel);
		if(pvg == null){
			pvg = new PanelView(getContext(), null, mSubmitPanel); 
		}
		mPanelRoot.addView(pvg, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public LinearLayout getmPanelRoot() {
		return mPanelRoot;
	}

	public SubmitPanel getmSubmitPanel() {
		return mSubmitPanel;
	}
}
