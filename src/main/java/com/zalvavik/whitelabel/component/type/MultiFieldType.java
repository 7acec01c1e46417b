/*
 * Describes the input kinds a multifield claim field can take and drives each field's widget
 * against its MultiMap. A field map carries "type", "id", "title" and, once filled, "fieldInput";
 * extractAndCacheMultiFieldType resolves the type and stores the enum back under "typeEnum".
 * inflateViewFromMultiFieldObject builds an edit text, spinner or button seeded from "fieldInput",
 * saveInputIntoMap writes the widget's value back, and modifyFieldButtonText relabels a calendar
 * button. Each widget is tagged with the field id so shared listeners can tell fields apart.
 */
package com.zalvavik.whitelabel.component.type;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.component.model.SimpleKeyValueSpinnerAdapter;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.util.ComponentUtil;
import com.zalvavik.whitelabel.util.DateUtil;
import com.zalvavik.whitelabel.util.ParseUtil;

import java.util.LinkedHashMap;
import java.util.List;

public enum MultiFieldType {
	TEXT("TEXT", C.multifieldType.hint.text),
	INTEGER("INTEGER", C.multifieldType.hint.integer),
	FLOAT("FLOAT", C.multifieldType.hint.floaty),
	OPTION("OPTION", C.multifieldType.hint.option),
	CALENDAR("CALENDAR", C.multifieldType.hint.calendar),
	;

	public static final String FIELD_TYPE_ENUM = "typeEnum";
	
	/**
	 * Unknown keys fall back to TEXT, so a field with an unrecognised type string still renders as
	 * free text.
	 */
	public static MultiFieldType from(String key) {
		for (MultiFieldType i : values())
			if (i.getKey().equals(key))
				return i;
		return TEXT;
	}
	
	private String key, hintText;
	
	private MultiFieldType(String key, String hintText) {
		this.key = key;
		this.hintText = hintText;
	}

	public String getKey() {
		return key;
	}
	
	public String getHintText() {
		return hintText;
	}
	
	/**
	 * Returns null when field is null or has no "type"; otherwise inflates the type's layout
	 * without a parent and appends it to root when one is given. A null onClickListener only
	 * affects CALENDAR fields.
	 */
	public static View inflateViewFromMultiFieldObject(final Context context, final MultiMap field, final View.OnClickListener onClickListener, final View.OnFocusChangeListener onFocusChangeListener, final LayoutInflater layoutInflater, final ViewGroup root) {
		if (field == null)
			return null;

		MultiFieldType fieldType = extractAndCacheMultiFieldType(field);
		if (fieldType == null)
			return null;
		
		ViewGroup ltContainer = null;
		switch (fieldType) {
		case INTEGER: case FLOAT: case TEXT:
			ltContainer = (ViewGroup) layoutInflater.inflate(R.layout.sublayout_claim_field_edit_text, null);
			if (ltContainer == null)
				break;
			final EditText etTextField = (EditText) ltContainer.findViewById(R.id.etClaimFieldText);
			if (etTextField == null)
				break;
			etTextField.setHint(fieldType.getHintText());
			etTextField.setTag(field.getInt("id"));
			etTextField.setOnFocusChangeListener(onFocusChangeListener);

			switch (fieldType) {
			case INTEGER: case FLOAT:
				// INTEGER gets signed numeric input; FLOAT additionally allows a decimal point.
				int inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | (fieldType == FLOAT ? InputType.TYPE_NUMBER_FLAG_DECIMAL : 0);
				etTextField.setInputType(inputType);
				break;
			default:
				break;
			}
			
			// Stored text and focus are applied in a posted Runnable, so they take effect on the
			// UI queue after this method has returned.
			etTextField.post(new Runnable() {
				@Override
				public void run() {
					etTextField.setText(field.getString("fieldInput", true), TextView.BufferType.EDITABLE);
					if (field.getBoolean("fieldFocused"))
						etTextField.requestFocus();
				}
			});
			break;
		case OPTION:
			ltContainer = (ViewGroup) layoutInflater.inflate(R.layout.sublayout_claim_field_spinner, null);
			if (ltContainer == null)
				break;
			final Spinner spnOptionField = (Spinner) ltContainer.findViewById(R.id.spnClaimFieldOptions);
			if (spnOptionField == null)
				break;
			
			LinkedHashMap<Integer, String> optionsMap = new LinkedHashMap<Integer, String>();
			// Key 0 holds the hint as a placeholder; the LinkedHashMap keeps it first, then
			// options in list order. Options without an "id" are skipped, and an option with id 0
			// would overwrite the placeholder text in place.
			optionsMap.put(0, fieldType.getHintText());
			MultiMap option;
			List<MultiMap> optionsList = field.getList("options");
			for (int i = 0; i < optionsList.size(); i++) {
				option = MultiMap.getMultiMapFromHashMap(optionsList.get(i));
				if (option.containsKey("id")) {
					optionsMap.put(option.getInt("id"), option.getString("title"));
				}
			}

			spnOptionField.setAdapter(new SimpleKeyValueSpinnerAdapter(context, optionsMap, Integer.class));
			spnOptionField.setTag(field.getInt("id"));
			
			final int selectedOption = field.getInt("fieldInput");
			spnOptionField.post(new Runnable() {
				@Override
				public void run() {
					// A stored choice of 0 or less leaves the placeholder selected.
					if (selectedOption > 0) {
						ComponentUtil.setSimpleSpinnerSelectedToSelectionId(spnOptionField, selectedOption);
					}
				}
			});
			break;
		case CALENDAR:
			ltContainer = (ViewGroup) layoutInflater.inflate(R.layout.sublayout_claim_field_button, null);
			if (ltContainer == null)
				break;
			final Button btnCalendarField = (Button) ltContainer.findViewById(R.id.btnClaimField);
			if (btnCalendarField == null)
				break;

			// Set click listener, button text, and tag
			if (onClickListener != null)
				btnCalendarField.setOnClickListener(onClickListener);
			btnCalendarField.setText(fieldType.getHintText());
			btnCalendarField.setTag(field.getInt("id"));

			// Update button text to the user input, if any
			boolean hasInput = field.containsKey("fieldInput");
			// The button keeps the hint unless a non-empty stored date exists, which is shown
			// converted from its JSON form to the pretty form.
			if (hasInput) {
				final String jsonDate = field.getString("fieldInput", true);
				if (!TextUtils.isEmpty(jsonDate)) {
					btnCalendarField.post(new Runnable() {
						@Override
						public void run() {
							btnCalendarField.setText(DateUtil.convertDateStringFromJsonToPretty(jsonDate));
						}
					});
				}
			}
			break;
		default:
		}
		if (ltContainer != null) {
			TextView txtTitle = (TextView) ltContainer.findViewById(R.id.txtClaimFieldTitle);
			ComponentUtil.setText(txtTitle, field, "title");
		}
		
		if (root != null)
			root.addView(ltContainer);
		return ltContainer;
	}
	
	/**
	 * Only CALENDAR fields react; containerView must contain the btnClaimField button, as the
	 * container built by inflateViewFromMultiFieldObject does, and the update is posted to its
	 * queue.
	 */
	public static void modifyFieldButtonText(final MultiMap field, final View containerView, final String newText) {
		if (field == null  || containerView == null)
			return;
		MultiFieldType fieldType = extractAndCacheMultiFieldType(field);
		if (fieldType == null)
			return;

		switch (fieldType) {
		case CALENDAR:
			containerView.post(new Runnable() {
				@Override
				public void run() {
					ComponentUtil.setText((TextView) containerView.findViewById(R.id.btnClaimField), newText);
				}
			});
			break;
		default:
		}
	}
	
	/**
	 * Looks up the type's widget by id inside the container and writes its value into
	 * "fieldInput"; a container lacking the expected widget leaves the map untouched.
	 */
	public static void saveInputIntoMap(View userInputFieldContainer, MultiMap field) {
		if (userInputFieldContainer == null || field == null)
			return;

		MultiFieldType fieldType = extractAndCacheMultiFieldType(field);
		if (fieldType == null)
			return;

		View userInputField;
		switch (fieldType) {
		case INTEGER: case FLOAT: case TEXT:
			userInputField = userInputFieldContainer.findViewById(R.id.etClaimFieldText);
			if (!(userInputField instanceof EditText))
				break;
			Editable userTextInput = ((EditText) userInputField).getEditableText();
			// Null or empty input removes "fieldInput" instead of storing an empty value, so a
			// cleared field reads as absent.
			if (userTextInput == null) {
				field.remove("fieldInput");
				break;
			}
			String userTextInputString = userTextInput.toString();
			if (userTextInputString.isEmpty()) {
				field.remove("fieldInput");
				break;
			}
			
			switch (fieldType) {
			case INTEGER:
				// Text is trimmed before parsing, and a null parse result leaves any earlier
				// "fieldInput" in place; TEXT, by contrast, is stored untrimmed.
				Integer userInputInt = ParseUtil.parseInt(userTextInputString.trim(), true);
				if (userInputInt != null)
					field.putInt("fieldInput", userInputInt);
				break;
			case FLOAT:
				Double userInputDouble = ParseUtil.parseDouble(userTextInputString.trim(), true);
				if (userInputDouble != null)
					field.putDouble("fieldInput", userInputDouble);
				break;
			case TEXT:
				field.putString("fieldInput", userTextInputString);
				break;
			default:
			}
			break;
		case OPTION:
			userInputField = userInputFieldContainer.findViewById(R.id.spnClaimFieldOptions);
			if (!(userInputField instanceof Spinner))
				break;
			// Unlike the text case nothing is removed here, so a saved option field always holds a
			// "fieldInput", taken from whatever id the adapter reports for the selected row.
			long userInputOption = ((Spinner) userInputField).getSelectedItemId();
			field.putLong("fieldInput", userInputOption);
			break;
		default:
		}
	}
	
	/**
	 * Field must not be null. A map without "type" returns null and caches nothing, so the lookup
	 * repeats next call; any non-null type string is cached, unknown ones as TEXT.
	 */
	public static MultiFieldType extractAndCacheMultiFieldType(MultiMap field) {
		// Use results from cache if possible
		Object fieldTypeObj = field.get(MultiFieldType.FIELD_TYPE_ENUM);
		if (!(fieldTypeObj instanceof MultiFieldType)) {
			// Extract from the JSON object and store into cache
			String fieldTypeStr = field.getString("type");
			if (fieldTypeStr == null)
				fieldTypeObj = null;
			else {
				MultiFieldType fieldType = MultiFieldType.from(fieldTypeStr);
				field.put(MultiFieldType.FIELD_TYPE_ENUM, fieldType);
				fieldTypeObj = fieldType;
			}
		}
		return (MultiFieldType) fieldTypeObj;
	}
	
}
