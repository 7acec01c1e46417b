package com.zalvavik.whitelabel.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.zalvavik.whitelabel.R;

/**
 * <code>DialogFragment</code> used commonly for where an Activity, from which the
 * <code>ConfirmDialogFragment</code> is launched, needs to ensure that the current app user wishes to
 * perform a group of action or save some  data
 */
public class ConfirmDialogFragment extends DialogFragment {

	// Constants
	public static final int DEFAULT_DIALOG_ID = 0;

	// Reference keys
	private static final String QUESTION = "dialog.message";
	private static final String DIALOG_ID = "dialog.id";

	// Private variables
	private String question;
	private int dialogId;
	private ConfirmDialogListener listener;

	/**
	 * Interface to be implemented by <code>Activity</code>s that host instances of
	 * <code>ConfirmDialogFragment</code>.
	 */
	public interface ConfirmDialogListener {
		/**
		 * Callback methods to trigger actions corresponding to a confirmation
		 *
		 * @param dialogId Dialog ID to identify the confirmation dialog action
		 */
		void dialogConfirm(int dialogId);
	}

	/**
	 * Use this factory method to create a new instance of <code>ConfirmDialogFragment</code>.
	 * The Activity that shows this dialog must implement the
	 * {@link ConfirmDialogListener} interface.
	 *
	 * @param question String of the confirmation question
	 * @return A new instance of <code>ConfirmDialogFragment</code>
	 */
	public static ConfirmDialogFragment newInstance(String question) {
		return newInstance(question, DEFAULT_DIALOG_ID);
	}

	/**
	 * Use this factory method to create a new instance of <code>ConfirmDialogFragment</code>.
	 * The Activity that shows this dialog must implement the
	 * {@link ConfirmDialogListener} interface.
	 *
	 * @param question String of the confirmation question
	 * @param dialogId Dialog ID to identify the confirmation dialog action
	 * @return A new instance of <code>ConfirmDialogFragment</code>
	 */
	public static ConfirmDialogFragment newInstance(String question, int dialogId) {
		ConfirmDialogFragment fragment = new ConfirmDialogFragment();
		Bundle arguments = new Bundle(1);
		arguments.putString(QUESTION, question);
		if (dialogId != DEFAULT_DIALOG_ID) {
			arguments.putInt(DIALOG_ID, dialogId);
		}
		fragment.setArguments(arguments);
		return fragment;
	}

	/**
	 * Mandatory constructor for instantiating the fragment.
	 */
	public ConfirmDialogFragment() {
		// Required empty public constructor
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			listener = (ConfirmDialogListener) activity;
		} catch (ClassCastException e) {
			// Mute exception
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		Bundle dialogArgs = getArguments();
		if (dialogArgs != null) {
			question = dialogArgs.getString(QUESTION);
			if (question == null) {
				question = getString(R.string.txt_confirm_default);
			}

			dialogId = dialogArgs.getInt(DIALOG_ID, DEFAULT_DIALOG_ID);
		}

		try {
			ConfirmDialogListener targetListener = (ConfirmDialogListener) getTargetFragment();
			if (targetListener != null) {
				listener = targetListener;
			}
		} catch (ClassCastException e) {
			// Do nothing, keep calm, mute exception
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		AlertDialog dialog =
				builder.setCancelable(true)
						.setMessage(question)
						.setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {


							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						}).setPositiveButton(getString(R.string.dialog_confirm), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								listener.dialogConfirm(dialogId);
							}
						}).create();

		return dialog;
	}

}
