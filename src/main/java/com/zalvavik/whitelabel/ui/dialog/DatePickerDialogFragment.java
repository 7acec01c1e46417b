package com.zalvavik.whitelabel.ui.dialog;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import com.zalvavik.whitelabel.util.DateUtil;

import java.io.Serializable;
import java.util.Calendar;

/**
 * <code>DialogFragment</code> showing a <code>DatePickerDialog</code> which reports the selected date
 * to the host both as a <code>Calendar</code> and as display and JSON formatted strings
 */
public class DatePickerDialogFragment extends DialogFragment {

	/**
	 * The argument keys live in the fragment's arguments Bundle, so changing them also affects
	 * fragments restored from older saved state.
	 */
	private static final String START_DATE = "dialog.datepicker.startdate";
	private static final String PRETTY_DATE_FORMAT = "dialog.datepicker.dateformat.pretty";
	private static final String JSON_DATE_FORMAT = "dialog.datepicker.dateformat.json";
	private static final String FIELD_TAG = "dialog.datepicker.field.tag";

	private Calendar startDate;
	private OnDateSetListener listener;

	private String prettyDateFormatString;
	private String jsonDateFormatString;

	private int fieldTag;

	/**
	 * Callback interface for the <code>OnDateSetListeners</code> to registered so when the user changes
	 * the date, the <code>Activity</code> can act accordingly
	 */
	public interface OnDateSetListener {
		/**
		 * Callback method to update data provided by the DatePicker to the host <code>Activity</code>
		 *
		 * @param picker View from the DatePicker
		 * @param fieldTag Tag identifying the DatePicker associated with the selected date
		 * @param time <code>Calendar</code> instance with the set time
		 * @param prettyTime <code>String</code> representation of the selected time suitable for display
		 * @param jsonTime <code>String</code> representation of the selected time formatted for parsing by a server
		 */
		void onDateSet(DatePicker picker, int fieldTag, Calendar time, String prettyTime, String jsonTime);
	}

	/**
	 * Use this factory method to create a new instance of <code>DatePickerDialogFragment</code>.
	 * The Activity that shows this dialog must implement the
	 * {@link OnDateSetListener} interface.
	 * The current system date and time will be used as the starting point of the picker. Default formats
	 * will be used to display and parse the date
	 *
	 * @param fieldTag Tag identifying the DatePicker associated with the selected date
	 * @return A new instance of <code>DatePickerDialogFragment</code>
	 */
	public static DatePickerDialogFragment newInstance(int fieldTag) {
		return newInstance(null, null, null, fieldTag);
	}

	/**
	 * Use this factory method to create a new instance of <code>DatePickerDialogFragment</code>.
	 * The Activity that shows this dialog must implement the
	 * {@link OnDateSetListener} interface.
	 * The provided <code>startDate</code> will be used as the starting point of the picker. Default formats
	 * will be used to display and parse the date
	 *
	 * @param startDate <code>Calendar</code> instance with the set time
	 * @param fieldTag Tag identifying the DatePicker associated with the selected date
	 * @return A new instance of <code>DatePickerDialogFragment</code>
	 */
	public static DatePickerDialogFragment newInstance(Calendar startDate, int fieldTag) {
		return newInstance(startDate, null, null, fieldTag);
	}

	/**
	 * Use this factory method to create a new instance of <code>DatePickerDialogFragment</code>.
	 * The Activity that shows this dialog must implement the
	 * {@link OnDateSetListener} interface.
	 * The current system date and time will be used as the starting point of the picker. Custom formats
	 * will be used to display and parse the date
	 *
	 * @param prettyDateFormat <code>String</code> for displayed date
	 * @param jsonDateFormat <code>String</code> for resulting time values
	 * @param fieldTag Tag identifying the DatePicker associated with the selected date
	 * @return A new instance of <code>DatePickerDialogFragment</code>
	 */
	public static DatePickerDialogFragment newInstance(String prettyDateFormat, String jsonDateFormat, int fieldTag) {
		return newInstance(null, prettyDateFormat, jsonDateFormat, fieldTag);
	}

	/**
	 * Use this factory method to create a new instance of <code>DatePickerDialogFragment</code>.
	 * The Activity that shows this dialog must implement the
	 * {@link OnDateSetListener} interface.
	 * The provided <code>startDate</code> will be used as the starting point of the picker. Custom formats
	 * will be used to display and parse the date
	 *
	 * @param startDate <code>Calendar</code> instance with the set time
	 * @param prettyDateFormat <code>String</code> for displayed date
	 * @param jsonDateFormat <code>String</code> for resulting time values
	 * @param fieldTag Tag identifying the DatePicker associated with the selected date
	 * @return A new instance of <code>DatePickerDialogFragment</code>
	 */
	public static DatePickerDialogFragment newInstance(Calendar startDate, String prettyDateFormat, String jsonDateFormat, int fieldTag) {
		DatePickerDialogFragment fragment = new DatePickerDialogFragment();

		// The capacity is only a starting size; the Bundle grows to hold all four possible
		// entries.
		Bundle arguments = new Bundle(1);
		// Null values are left out rather than stored, so the containsKey checks in onCreateDialog
		// fall back to the defaults. A stored null would make containsKey true and yield a null
		// format.
		if (startDate != null) {
			arguments.putSerializable(START_DATE, startDate);
		}

		if (prettyDateFormat != null) {
			// Read back with getString, which only works while the stored object stays a String.
			arguments.putSerializable(PRETTY_DATE_FORMAT, prettyDateFormat);
		}

		if (jsonDateFormat != null) {
			arguments.putSerializable(JSON_DATE_FORMAT, jsonDateFormat);
		}

		arguments.putInt(FIELD_TAG, fieldTag);

		fragment.setArguments(arguments);
		return fragment;
	}

	/**
	 * Mandatory constructor for instantiating the fragment.
	 */
	public DatePickerDialogFragment() {
		// Required empty public constructor
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that does not implement the interface leaves listener null, and the date
			// callback then returns without reporting.
			listener = (OnDateSetListener) activity;
		} catch (ClassCastException e) {
			// Ignore. The activity doesn't want to receive result
		}
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		Bundle arguments = getArguments();
		if (arguments != null) {

			// Start date
			Serializable deliveredDate = arguments.getSerializable(START_DATE);
			// The instanceof check also rejects null when no start date was given.
			if (deliveredDate instanceof Calendar) {
				startDate = (Calendar) deliveredDate;
			}

			// Pretty date format
			if (arguments.containsKey(PRETTY_DATE_FORMAT)) {
				prettyDateFormatString = arguments.getString(PRETTY_DATE_FORMAT);
			} else {
				// This is a SimpleDateFormat-style pattern, applied by DateUtil to the selected
				// Calendar.
				prettyDateFormatString = "EEE, d MMM yyyy";
			}

			// Json time format
			if (arguments.containsKey(JSON_DATE_FORMAT)) {
				jsonDateFormatString = arguments.getString(JSON_DATE_FORMAT);
			} else {
				jsonDateFormatString = "yyyy-MM-dd HH:mm:ss";
			}

			// Model details
			fieldTag = arguments.getInt(FIELD_TAG, -1); // Save the fieldTag of the pickers
		}

		// This runs after onAttach, so a target fragment that implements the interface takes
		// precedence over the hosting Activity.
		try {
			OnDateSetListener targetListener = (OnDateSetListener) getTargetFragment();
			if (targetListener != null) {
				listener = targetListener;
			}
		} catch (ClassCastException e) {
			// Do nothing, keep calm, mute exception
		}

		// This also covers a null arguments Bundle, so the picker always opens on some date.
		if (startDate == null) {
			startDate = Calendar.getInstance();
		}

		return new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				if (listener == null) {
					return; // nobody wants to receive the result
				}
				// monthOfYear is zero-based, as in Calendar, and is passed on unchanged.
				Calendar calendar = DateUtil.getCalendarFromYearMonthDay(year, monthOfYear, dayOfMonth);

				listener.onDateSet(
						view,
						fieldTag,
						calendar,
						DateUtil.getDateStringFromCalendar(calendar, prettyDateFormatString),
						DateUtil.getDateStringFromCalendar(calendar, jsonDateFormatString)
				);

			}
		}, startDate.get(Calendar.YEAR), startDate.get(Calendar.MONTH), startDate.get(Calendar.DATE));
	}


}
