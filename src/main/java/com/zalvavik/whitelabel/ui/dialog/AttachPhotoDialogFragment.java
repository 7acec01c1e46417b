package com.zalvavik.whitelabel.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.ui.exception.UIException;

/**
 * <code>DialogFragment</code> which handles the interactions with the user trying to upload photos to a challenge
 */
public class AttachPhotoDialogFragment extends DialogFragment {

	private static final String ERROR_KEY = "dialog.type.error";
	private static final String ERROR_MESSAGE = "dialog.errorMessage";

	private boolean error;
	private String errorMessage;

	private AttachPhotoDialogListener listener;

	/**
	 * Interface to be implemented by <code>Activity</code>s that host instances of
	 * <code>AttachPhotoDialogFragment</code>.
	 */
	public interface AttachPhotoDialogListener {
		/**
		 * Callback methods to trigger the launch of the Camera application to start a new photo shoot.
		 */
		void takePhotoWithCamera();

		/**
		 * Callback methods to trigger the application to prompt the user to select an image from the gallery
		 * to attach to a challenge or other action requiring an image.
		 */
		void attachPhotoFromGallery();
	}

	/**
	 * Use this factory method to create a new instance of <code>AttachPhotoDialogFragment</code>.
	 * The Activity that shows this dialog must implement the
	 * {@link AttachPhotoDialogListener} interface.
	 *
	 * @return A new instance of <code>AttachPhotoDialogFragment</code>.
	 */
	public static AttachPhotoDialogFragment newInstance() {
		return newInstance(false, null);
	}

	/**
	 * Use this factory method to create a new instance of <code>AttachPhotoDialogFragment</code>.
	 * If <code>error</code> is set to <code>true</code>, the Dialog will be set to an error dialog
	 * and the default error message will be displayed
	 *
	 * The Activity that shows this dialog must implement the
	 * {@link AttachPhotoDialogListener} interface.

	 * @param error <code>boolean</code> that informs whether an error message is to be displayed with the
	 *              <code>Dialog</code>
	 * @return A new instance of <code>AttachPhotoDialogFragment</code>.
	 */
	public static AttachPhotoDialogFragment newInstance(boolean error) {
		return newInstance(error, null);
	}

	/**
	 * Use this factory method to create a new instance of <code>AttachPhotoDialogFragment</code>.
	 * If <code>error</code> is set to <code>true</code>, the Dialog will be set to an error dialog
	 * and display <code>errorMessage</code>
	 *
	 * The Activity that shows this dialog must implement the
	 * {@link AttachPhotoDialogListener} interface.
	 *
	 * @param error <code>boolean</code> that informs whether an error message is to be displayed with the
	 *              <code>Dialog</code>
	 * @param errorMessage The message the <code>Dialog</code> should display
	 * @return A new instance of <code>AttachPhotoDialogFragment</code>.
	 */
	public static AttachPhotoDialogFragment newInstance(boolean error, String errorMessage) {
		AttachPhotoDialogFragment fragment = new AttachPhotoDialogFragment();

		Bundle args = new Bundle(1);
		args.putBoolean(ERROR_KEY, error);

		if (error && errorMessage != null) {
			args.putString(ERROR_MESSAGE, errorMessage);
		}

		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Mandatory constructor for instantiating the fragment.
	 */
	public AttachPhotoDialogFragment() {
		// Required empty public constructor
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			listener = (AttachPhotoDialogListener) activity;
		} catch (ClassCastException e) {
			App.resolveException(new UIException(getClass() + ": Error while attaching to parent", e));
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		if (args != null) {
			error = args.getBoolean(ERROR_KEY);
			errorMessage = args.getString(ERROR_MESSAGE);

			if (errorMessage == null) {
				errorMessage = getString(R.string.txt_error_attach_photo);
			}
		}

		Dialog dialog;
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setCancelable(true);

		if (error) {

			builder.setMessage(errorMessage);
			builder.setNegativeButton(getString(R.string.dialog_claimchallenge_button_cancel), new
					DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
			builder.setPositiveButton(getString(R.string.dialog_claimchallenge_button_choosefromgallery), new
					DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							listener.attachPhotoFromGallery();
						}
					});
			dialog = builder.create();


		} else {

			builder.setTitle(getString(R.string.txt_claimchallenge_attach_from));


			String[] options  = {
					getString(R.string.txt_claimchallenge_attach_camera),
					getString(R.string.txt_claimchallenge_attach_gallery)
			};

			builder.setItems(options, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
						case 0:
							//Camera
							listener.takePhotoWithCamera();
							break;
						case 1:
							//Gallery
							listener.attachPhotoFromGallery();
							break;
					}
				}
			});

			dialog = builder.create();


		}

		return dialog;
	}


}
