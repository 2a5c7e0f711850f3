/*
 * Builds a vertical form row that lets the user pick one of a panel's radio-button options from a
 * drop-down Spinner. The constructor may add a caption from the panel label, keeps only the child
 * nodes typed as radio buttons, and starts the spinner on the option flagged selected. It then
 * wires a listener that writes each pick back into those model objects. The adapter and listener
 * share one options list, so a spinner position is also a list index.
 */
package com.garralia.vue.contentcatalog.btv.models.firehose;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.TextViewCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.garralia.vue.contentcatalog.helper.ResultListener;
import com.garralia.vue.core.widget.TypefaceTextView;
import com.garralia.vue.launcher.R;
import com.garralia.vue.model.model.DataModelBase;
import com.garralia.vue.model.model.btvresid.TypeId;

import java.util.ArrayList;
import java.util.List;

public class SpinnerPanelView extends LinearLayout {

	private FormElement mPanel;

	private final ArrayList<RadioButton> options;

	public SpinnerPanelView(final Context context, ResultListener listenerHelper, FormElement panel) {
		super(context);
		this.setOrientation(LinearLayout.VERTICAL);
		this.mPanel = panel;
		
		// The caption is added only when a label exists, and it sits above the spinner because the
		// layout is vertical and the caption is added first.
		if (mPanel.getLabel() != null) {
			LinearLayout.LayoutParams lp = new LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			int margin = (int) context.getResources().getDimension(R.dimen.spinner_panel_label_left_margin);
			int margintop = (int) context.getResources().getDimension(R.dimen.spinner_panel_label_top_margin);
			lp.setMargins(margin, margintop, 0, 0);
			TypefaceTextView tv = new TypefaceTextView(getContext(), null);
			tv.setTextColor(ContextCompat.getColor(getContext(), R.color.subtitle_color));
			TextViewCompat.setTextAppearance(tv, com.garralia.vue.core.R.style.Typography_Caption2_Italic);
			tv.setText(this.mPanel.getLabel().getTextDM().getText());
			addView(tv, lp);
		}
		
		options = new ArrayList<RadioButton>();
		int selectedIndex = 0;
		
		List<DataModelBase> childNodes = panel.getChildNodes();
		// A null child list counts as empty, and other node types are skipped, so children [text,
		// radio A, text, radio B(selected)] give options [A, B] and a start index of 1.
		for (int i=0, size=childNodes == null ? 0 : childNodes.size(); i<size; i++) {
			DataModelBase node = childNodes.get(i);
			if (node.isOfType((TypeId.RadioButtonBom))) {
				RadioButton option = (RadioButton) node;
				options.add(option);
				if (Boolean.TRUE.equals(option.isSelected())) {
					// index within the spinner's options, not within the child nodes
					selectedIndex = options.size() - 1;
				}
			}
		}

		// ArrayAdapter shows each option by its toString().
		ArrayAdapter<RadioButton> adapter = new ArrayAdapter<RadioButton>(getContext(),android.R.layout.simple_spinner_dropdown_item, options);

		Spinner spinner = new Spinner(getContext());
		spinner.setAdapter(adapter);
		spinner.setSelection(selectedIndex);
		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// Clearing every flag first leaves only the picked option selected, even if the
				// model arrived with several flagged.
				unselectAllOptions();
				options.get(pos).setSelected(true);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addView(spinner, lp);
	}

	private void unselectAllOptions() {
		for (RadioButton option : options ) {
			option.setSelected(false);
		}
	}
}
