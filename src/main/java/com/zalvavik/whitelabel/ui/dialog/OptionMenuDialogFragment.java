package com.zalvavik.whitelabel.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Shows a familiar style option menu dialog which alerts the host <code>Activity</code> when the
 * user selects an item
 */
public class OptionMenuDialogFragment extends DialogFragment {

	private static final String OPTION_IDS = "dialog.menu.optionIds";
	private static final String OPTION_NAMES = "dialog.menu.optionNames";
	private static final String POSITION = "dialog.menu.position";

	private int[] optionIds;
	private String[] optionNames;

	private int position;

	private OptionMenuListener listener;

	/**
	 * Callback interface for the <code>OptionMenuListener</code>s to interact with the
	 * <code>Activity</code> once the user has selected an option.
	 */
	public interface OptionMenuListener {
		/**
		 * Callback method to return back to the host <code>Activity</code> the selected option
		 *
		 * @param optionId Identification number of the selected option
		 * @param position Position for the host <code>Activity</code> to distinguish between where the dialog came from
		 */
		void onOptionMenuItemSelected(int optionId, int position);
	}

	/**
	 * Builder responsible for building the Option menu to be displayed as a <code>Dialog</code>.
	 * All options need to be added in order to add the IDs and names to its corresponding
	 * internal array to be used when the Dialog is triggered to show
	 */
	public static class OptionMenuBuilder {

		private int[] optionIds;
		private String[] optionNames;

		/**
		 * LinkedHashMap keeps insertion order, so menu rows appear in the order added. Adding an
		 * existing ID again replaces its name but keeps its original position. It does not create
		 * a duplicate row.
		 */
		private LinkedHashMap<Integer, String> options;

		/**
		 * Mandatory constructor for instantiating the menu is hidden as this is private.
		 * This is to disable subclasses from adding their constructors.
		 */
		private OptionMenuBuilder() {
			options = new LinkedHashMap<>();
		}

		/**
		 * Use this factory method to create a new instance of <code>OptionMenuBuilder</code>.
		 *
		 * @return An instance of <code>OptionMenuBuilder</code> created from a factory.
		 */
		public static OptionMenuBuilder newInstance() {
			return new OptionMenuBuilder();
		}

		/**
		 * Add an item option along with its unique ID to the current list of options to get displayed to the user
		 *
		 * @param optionId Identification number to distinguish between different options on the menu
		 * @param optionName String of human-readable text to the user
		 * @return This instance of the <code>OptionMenuBuilder</code> so adding options can be chained
		 */
		public OptionMenuBuilder addOption(int optionId, String optionName) {
			options.put(optionId, optionName);
			// This is needed because replacing the name of an existing ID leaves the map size
			// unchanged, so the size check alone would keep stale names.
			optionIds = null; // the arrays are regenerated on the next build
			return this;
		}

		/**
		 * Generates the corresponding arrays from the internal map to maintain order
		 *
		 * @param optionsSize Number of options in the internal map
		 */
		private void generateArraysFromMap(int optionsSize) {
			// The two arrays are parallel: index i in optionNames is the row whose ID is at index
			// i in optionIds.
			optionIds = new int[optionsSize];
			optionNames = new String[optionsSize];
			int index = 0;

			for (Map.Entry<Integer, String> entry : options.entrySet()) {
				optionIds[index] = entry.getKey();
				optionNames[index] = entry.getValue();
				index++;
			}
		}

		/**
		 * Checks whether the internal menu arrays needs to be regenerated at all
		 *
		 * @param optionsSize Number of options in the internal map
		 * @return <code>true</code> if an array is missing or its size differs from <code>optionsSize</code>
		 */
		private boolean requireRegeneratingArrays(int optionsSize) {
			// Regeneration is triggered by a missing array or a size mismatch. Size alone only
			// detects new IDs, not replaced names.
			return optionIds == null || (optionIds.length != optionsSize) || (optionNames == null || (
					optionNames.length != optionsSize));
		}

		/**
		 * Logic to regenerate the internal menu arrays if necessary
		 */
		private void prepareArrays() {
			int optionsSize = options.size();
			// If the arrays have been created and their respective size is equal sizes
			// to the options map, it means no items have been added since, hence no need to recreate
			if (requireRegeneratingArrays(optionsSize)) {
				generateArraysFromMap(optionsSize);
			}
		}

		/**
		 * Similar to the getter methods, the internal array will be returned. However, before
		 * serving, the arrays get regenerated if options have been added since they were generated.
		 * Generating an array from a <code>LinkedHashMap</code> keeps the order in which
		 * the options were added
		 *
		 * @return Array of <code>int</code> representing the item IDs of the option menu
		 */
		private int[] getOptionIds() {
			// Important to ensure the arrays are current
			prepareArrays();
			return optionIds;
		}

		/**
		 * Similar to the getter methods, the internal array will be returned. However, before
		 * serving, the arrays get regenerated if options have been added since they were generated.
		 * Generating an array from a <code>LinkedHashMap</code> keeps the order in which
		 * the options were added
		 *
		 * @return Array of human-facing <code>String</code>s representing the item names of the option menu
		 */
		private String[] getOptionNames() {
			// Important to ensure the arrays are current
			prepareArrays();
			return optionNames;
		}

	}

	/**
	 * Use this factory method to create a new instance of <code>OptionMenuDialogFragment</code>.
	 * The Activity that shows this dialog must implement the
	 * {@link OptionMenuDialogFragment.OptionMenuListener} interface.
	 * An <code>OptionMenuBuilder</code> will be passed to facilitate in the creation
	 * of the option menu.
	 *
	 * @param menuBuilder Used to create the <code>OptionMenuDialog</code> in a calling
	 *                    <code>Activity</code>
	 * @param position Position for the host <code>Activity</code> to distinguish between where the dialog
	 *                 came from
	 * @return A new instance of <code>OptionMenuDialogFragment</code>
	 */
	public static OptionMenuDialogFragment newInstance(OptionMenuBuilder menuBuilder, int position) {
		OptionMenuDialogFragment fragment = new OptionMenuDialogFragment();

		// Without a builder there are no arrays to pass, so creation fails early instead of when
		// the dialog is shown.
		if (menuBuilder == null) {
			throw new IllegalArgumentException("Menu is required");
		}

		// Sized for the three entries stored below.
		Bundle arguments = new Bundle(3);
		// Both arrays come from the same prepared state, so they stay parallel. An empty builder
		// yields zero-length arrays and a dialog with no rows.
		arguments.putIntArray(OPTION_IDS, menuBuilder.getOptionIds());
		arguments.putStringArray(OPTION_NAMES, menuBuilder.getOptionNames());
		arguments.putInt(POSITION, position);

		fragment.setArguments(arguments);
		return fragment;
	}

	/**
	 * Mandatory constructor for instantiating the fragment.
	 */
	public OptionMenuDialogFragment() {
		// Required empty public constructor
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// Attach the parent Activity as the listener
			listener = (OptionMenuListener) activity;
		} catch (ClassCastException classCastException) {
			// Mute exception
		}
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		Bundle arguments = getArguments();
		if (arguments != null) {
			optionIds = arguments.getIntArray(OPTION_IDS);
			optionNames = arguments.getStringArray(OPTION_NAMES);

			// Defaults to 0 if the key is missing, which newInstance never allows.
			position = arguments.getInt(POSITION);
		}

		try {
			// This runs after onAttach, so a target fragment implementing the interface replaces
			// the Activity as listener.
			OptionMenuListener targetFragmentListener = (OptionMenuListener) getTargetFragment();
			if (targetFragmentListener != null) {
				listener = targetFragmentListener;
			}
		} catch (ClassCastException classCastException) {
			// Mute exception
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Cancelling or dismissing the dialog sends no callback; only selecting a row reports.
		return builder.setCancelable(true)
				.setItems(optionNames, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Take the selected option, get its corresponding tag
						// so it can be passed over to the parent activity
						if (listener != null) {
							// which is the row index in optionNames. It maps to the matching ID
							// only because the two arrays are parallel.
							listener.onOptionMenuItemSelected(optionIds[which], position);
						}
					}
				}).create();
	}
}
