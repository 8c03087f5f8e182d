/*
 * Shows a simple alert whose title, message and button labels are set on the instance before
 * show() is called. There is always a positive button, labelled OK unless another label is given.
 * A negative button appears only when a label or a listener has been set, and it is labelled
 * Cancel by default. The texts survive re-creation through the saved-state bundle, but the
 * listeners are held only in fields.
 */
package fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class MessageDialog extends DialogFragment {

	private DialogInterface.OnClickListener mPositive;
	private DialogInterface.OnClickListener mNegative;
	private String mTitle;
	private String mMessage;
	private String mPos;
	private String mNeg;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {	
		// Made anew, as after a rotation: the texts come back, the old screen's listeners do not
		if (savedInstanceState != null && savedInstanceState.containsKey("texts")) {
			String[] texts = savedInstanceState.getStringArray("texts");
			mTitle = texts[0];
			mMessage = texts[1];
			mPos = texts[2];
			mNeg = texts[3];
		}
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity())
			.setTitle(mTitle)
			.setMessage(mMessage)
			.setPositiveButton(mPos == null ? "OK" : mPos, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Without a listener, the button only closes the dialog, which is
					// AlertDialog's default behaviour.
					if (mPositive != null) {
						mPositive.onClick(dialog, which);
					}
				}
			});	
		if (mNegative != null || mNeg != null) {
			dialog.setNegativeButton(mNeg == null ? "Cancel" : mNeg, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (mNegative != null) {
						mNegative.onClick(dialog, which);
					}
				}
			});
		}
		return dialog.create();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The array order must match the indices read back in onCreateDialog: title, message,
		// positive label, negative label.
		outState.putStringArray("texts", new String[] {mTitle, mMessage, mPos, mNeg});
	}

	public void setPositive(String title, DialogInterface.OnClickListener listener) {
		mPos = title;
		mPositive = listener;
	}
	
	public void setNegative(String title, DialogInterface.OnClickListener listener) {
		mNeg = title;
		mNegative = listener;
	}
	
	public void setTitle(String title) {
		mTitle = title;
	}
	public void setMessage(String message) {
		mMessage = message;
	}
}
