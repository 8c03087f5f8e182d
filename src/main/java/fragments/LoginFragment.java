/*
 * Runs the sign-in screen: it logs in, creates accounts and asks the server for password resets
 * through ApiHandler, and it switches its own widgets between those modes by changing their
 * visibility. Every server call follows one pattern. A ProgressDialog is shown from a Runnable
 * posted to the UI thread and held in a one-element array, so the callback can dismiss it later. A
 * successful login, a saved login found when the view is created, or a new account (which then
 * logs in) all lead to pullDataFromServer. That method fetches fit test results, then workouts,
 * and then swaps to the calendar fragment. Failures are reported with MessageDialog.
 */
package fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellevik.insanitytrackerlibrary.R;

import constants.FragmentNames;

import domainobjects.Singleton;
import domainobjects.Workout;

import enums.ErrorCode;

import interfaces.CreateAccountCallback;
import interfaces.GetFitTestResults;
import interfaces.GetWorkoutsCallback;
import interfaces.IsLogInSavedCallback;
import interfaces.LoginCallback;
import interfaces.ResetPassword;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import util.ApiHandler;

public class LoginFragment extends BaseFragment implements View.OnClickListener {
	
	/**
	 * Widgets are bound in onCreateView, and onClick tells them apart by reference identity, so
	 * each must be assigned before any click can arrive.
	 */
	private EditText		mUsername;
	private EditText		mPassword;
	private EditText		mConfirmPassword;
	private CheckBox		mSaveLogin;
	private TextView		mTextForgotPassword;
	private TextView		mTextCreateAccount;
	private TextView		mTextResetMessage;
	private Button			mLogin;
	private Button			mResetPassword;
	private Button			mCancel;
	private Button			mCreateAccount;
	
	/**
	 * Constructor
	 */
	public LoginFragment() {
		setFragmentName(FragmentNames.LOG_IN);
		
	}

	/**
	 * Overwriting the super's onCreateView to create the view for this object's fragment and
	 * initialize the modules.
	 * 
	 */
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		
		getActivity().getActionBar().hide();
		
		// A saved login skips the form. Its stored hash becomes the session token and the workout
		// data is loaded at once; with no saved login, only a log line is written and the form
		// stays up.
		ApiHandler.isLoginSaved(new IsLogInSavedCallback() {
			@Override
			public void yes(String hash) {
				mSingleton.setToken(hash);
				pullDataFromServer();
			}

			@Override
			public void no() {
				Log.e("TAG", "NO");
			}
		});
		
		View view =  inflater.inflate(R.layout.log_in_fragment, container, false);
		// Declaring an options menu and invalidating it makes onPrepareOptionsMenu run again, so
		// the actions that do not apply here get hidden.
		setHasOptionsMenu(true);
		getActivity().invalidateOptionsMenu();

	
		mSingleton = Singleton.getInstance(getActivity().getApplicationContext());
		mImageBlur = (ImageView) view.findViewById(R.id.image_blur);
		view.setDrawingCacheEnabled(true);
		
		mUsername = (EditText)view.findViewById(R.id.username);
		mPassword = (EditText)view.findViewById(R.id.password);
		mConfirmPassword = (EditText)view.findViewById(R.id.confirm_password);
		mSaveLogin = (CheckBox) view.findViewById(R.id.keep_logged_in);
		
	    mTextForgotPassword = (TextView) view.findViewById(R.id.forgot_password);
	    mTextForgotPassword.setOnClickListener(this);
	    
	    mTextCreateAccount = (TextView) view.findViewById(R.id.text_create_account);
	    mTextCreateAccount.setOnClickListener(this);
	    
	    mTextResetMessage = (TextView) view.findViewById(R.id.reset_message);
	    
	    mCancel = (Button) view.findViewById(R.id.button_cancel);
	    mCancel.setOnClickListener(this);
	    
	    
	    mResetPassword = (Button) view.findViewById(R.id.button_reset_password);
	    mResetPassword.setOnClickListener(this);
	    
	    mCreateAccount = (Button) view.findViewById(R.id.button_create_account);
	    mCreateAccount.setOnClickListener(this);
	    mConfirmPassword.setOnClickListener(this);
	    
	    mLogin = (Button) view.findViewById(R.id.button_log_in);
		mLogin.setOnClickListener(this);

		
		// Posting to the main thread's queue delays setBlurImageAlpha(.75f) until after this
		// method has returned the view, instead of applying it during inflation.
		Handler handler = new Handler();
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				setBlurImageAlpha(.75f);
			}
		});
		
		return view;
	}
	
	/**
	 * Hides five action items and assumes the activity's menu defines all of them; any item not
	 * listed here keeps its visibility.
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		menu.findItem(R.id.action_save).setVisible(false);
		menu.findItem(R.id.action_share).setVisible(false);
    	menu.findItem(R.id.action_new).setVisible(false);
    	menu.findItem(R.id.action_edit).setVisible(false);
    	menu.findItem(R.id.action_restart).setVisible(false);

	}

	/**	
	 * OnClick listener for the class. Determines what element in the fragment is being
	 * clicked and then performs it's appropriate function.
	 */
	@Override
	public void onClick(View v) {
		
		/*
		 * Log in button
		 */
		if (v == mLogin) {
			/*
			 * Log into the app
			 */
			login();
		/*
		 * Create button
		 */
		} else if (v == mTextCreateAccount) {
			/*
			 * Bring up the ability to create account
			 */
			toggleCreateAccount();
			
	
			
			
		} else if (v == mCreateAccount) {
			/*
			 * Create the account
			 */
			createAccount();
		/*
		 * Forgot password
		 */
		} else if (v == mTextForgotPassword) {
			// The forgot-password link and Cancel call the same toggle. Cancel only shows in reset
			// mode, where the password field is hidden, so there the toggle always goes back to
			// the login form.
			toggleForgotPassword();
		/*
		 * Cancel button
		 */
		} else if (v == mCancel) {
			toggleForgotPassword();
		/*
		 * Reset password button
		 */
		} else if (v == mResetPassword) {
			// A reset needs a non-empty username, which is the account's email address. Without
			// one, the user is asked for it and no request is sent.
			if (mUsername.getText() != null && !mUsername.getText().toString().isEmpty()) {
				// The one-element array lets the anonymous callbacks read the dialog that the
				// UI-thread Runnable assigns later, because captured locals must be effectively
				// final.
				final ProgressDialog[] dialog = new ProgressDialog[1];
				
				getActivity().runOnUiThread(new Runnable() {					
					@Override
					public void run() {
						dialog[0] = ProgressDialog.show(getActivity(), "Verifying Account ...", "Verifying account, please wait...", false);
					}
				});
				// On success the server's message is shown as it is. On failure only
				// NO_NETWORK_CONNECTION gets its own text, and every other error code gets a
				// generic one.
				ApiHandler.resetPassword(mUsername.getText().toString(), getActivity(), new ResetPassword() {
	
					@Override
					public void successful(String message) {
						dialog[0].dismiss();
						MessageDialog msg = new MessageDialog();
						msg.setTitle("Reset Password");
						msg.setMessage(message);
						msg.show(getFragmentManager(), "alertdialog");
		
					}
	
					@Override
					public void failed(ErrorCode result) {
						dialog[0].dismiss();
						MessageDialog msg = new MessageDialog();
						msg.setTitle("Reset Password");
						msg.setMessage(result == ErrorCode.NO_NETWORK_CONNECTION
								? "A network connection can not be established. Please check your network connection or try again later."
								: "The password could not be reset. Please try again later.");
						msg.show(getFragmentManager(), "alertdialog");
					}
				});
			
			} else {
				MessageDialog msg = new MessageDialog();
				msg.setTitle("Uh-oh");
				msg.setMessage("Please enter the email address that you used when you created your account.");
				msg.show(getFragmentManager(), "alertdialog");			
			}
		}
	}
	
	/**
	 * The password field's visibility serves as the mode flag. If it is GONE the form is in reset
	 * mode and goes back to login; otherwise it enters reset mode. The login widgets take
	 * showOneHideOther, the reset button, cancel button and reset message take the opposite value,
	 * and the create-account button is hidden in both directions.
	 */
	private void toggleForgotPassword() {
		int showOneHideOther 	= View.GONE;
		int hideResetMessage 	= View.VISIBLE;
		
		if (mPassword.getVisibility() == View.GONE) {
			showOneHideOther = View.VISIBLE;
			hideResetMessage = View.GONE;
		}
		
		mPassword.setVisibility(showOneHideOther);
		mTextCreateAccount.setVisibility(showOneHideOther);
		mSaveLogin.setVisibility(showOneHideOther);
		mTextForgotPassword.setVisibility(showOneHideOther);
		mCreateAccount.setVisibility(View.GONE);
		mLogin.setVisibility(showOneHideOther);
		mResetPassword.setVisibility(hideResetMessage);
		mCancel.setVisibility(hideResetMessage);
		mTextResetMessage.setVisibility(hideResetMessage);
	}

	
	/**
	 * The create-account button's visibility serves as the mode flag. When it is hidden, the
	 * button and the confirm-password field are shown and the forgot-password link is hidden; when
	 * it is visible, the reverse happens. The login button and password field are not touched.
	 */
	private void toggleCreateAccount() {
		
		int showView = View.VISIBLE;
		int toggleView = View.GONE;
			
		if (mCreateAccount.getVisibility() == View.VISIBLE) {
			showView = View.GONE;
			toggleView = View.VISIBLE;
		}
		
		mCreateAccount.setVisibility(showView);
		mConfirmPassword.setVisibility(showView);
		mTextForgotPassword.setVisibility(toggleView);
	}

			
	/**
	 * Last step of the data load. It fetches workouts with the current token, stores them in the
	 * Singleton and swaps to the calendar pager whether or not the fetch worked. On failure null
	 * is stored, so the calendar opens without workouts. It also closes the loading dialog that
	 * pullDataFromServer opened.
	 */
	private void getWorkout(final ProgressDialog progressDialog) {
		ApiHandler.getWorkouts(mSingleton.getToken(), new GetWorkoutsCallback() {
			@Override
			public void successful(ConcurrentHashMap<Date, Workout> result) {
				// The dialog reference is read from the array when the fit test callback fires. It
				// is still null if the UI-thread Runnable that creates it has not run yet.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				mSingleton.setWorkouts(result, false);
				mInterface.swapFragment(FragmentNames.CALENDAR_VIEW_PAGER, false);
			}

			@Override
			public void failed(ErrorCode result) {
				progressDialog.dismiss();
				mSingleton.setWorkouts(null, false);
				mInterface.swapFragment(FragmentNames.CALENDAR_VIEW_PAGER, false);
			}
		});
		
	}
	
	/**
	 * Shows a loading dialog and then asks for fit test results. It moves on to getWorkout in both
	 * outcomes, so a fit test failure does not stop the workout fetch.
	 */
	private void pullDataFromServer() {
		final ProgressDialog[] progressDialog = new ProgressDialog[1];
		
		getActivity().runOnUiThread(new Runnable() {					
			@Override
			public void run() {
				progressDialog[0] = ProgressDialog.show(getActivity(), "Loading Workouts ...", "Loading workouts, please wait...", false);
			}
		});
		
		ApiHandler.getFitTestResults(mSingleton.getToken(), new GetFitTestResults() {
			
			@Override
			public void successful(HashMap<Date, HashMap<String, String>> result) {
				getWorkout(progressDialog[0]);
			}
			
			@Override
			public void failed(ErrorCode result) {
				getWorkout(progressDialog[0]);
			}
		});
		
	}
	
	
	/**
	 * Sends the username, the save-login choice and the MD5 hex of the password to
	 * ApiHandler.logIn, rather than the plain text. On failure the message tells the user either
	 * that there is a network problem or that the credentials are wrong.
	 */
	private void login() {
		final ProgressDialog[] progressDialog = new ProgressDialog[1];
		
		getActivity().runOnUiThread(new Runnable() {					
			@Override
			public void run() {
				progressDialog[0] = ProgressDialog.show(getActivity(), "Logging In ...", "Verifying credentials, please wait...", false);
			}
		});
		ApiHandler.logIn(mUsername.getText().toString(), mSaveLogin.isChecked(),
				getHash(mPassword.getText().toString()), new LoginCallback() {
					
			@Override
			public void successful(String token) {
				progressDialog[0].dismiss();
				// The token must be stored before pullDataFromServer runs, because that method
				// passes mSingleton.getToken() to both of its requests.
				mSingleton.setToken(token);
				// on the UI thread, so that its progress dialog is up before the data comes back
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						pullDataFromServer();
					}
				});

			}
			
			@Override
			public void failed(ErrorCode result) {
				progressDialog[0].dismiss();
				if (result == ErrorCode.NO_NETWORK_CONNECTION) {
					MessageDialog msg = new MessageDialog();					
					msg.setTitle("uh oh");
					msg.setMessage("A network connection can not be established. Please check your network connection or try again later.");			
					msg.show(getFragmentManager(), "alertdialog");
					
				} else {
					MessageDialog msg = new MessageDialog();					
					msg.setTitle("uh oh");
					msg.setMessage("Either the username or password is incorrect. Please try again. If you don't have an account, you can create one here");			
					msg.show(getFragmentManager(), "alertdialog");
					
				}
			}
		});
	}
	

	/**
	 * Asks the server to create a new account.
	 * 
	 */
	private void createAccount() {
		// Nothing is sent unless validEntry passes. When it returns false, it has already shown
		// the reason to the user.
		if (validEntry() == true) {
			final ProgressDialog[] progressDialog = new ProgressDialog[1];
			
			getActivity().runOnUiThread(new Runnable() {					
				@Override
				public void run() {
					progressDialog[0] = ProgressDialog.show(getActivity(), "Creating Account ...", "Creating account, please wait...", false);
				}
			});
			
			// Account creation hashes the password the same way login does. The login() call that
			// follows on success reads and hashes the same fields again, so it sends the same
			// hash.
			ApiHandler.createAccount(mUsername.getText().toString(), getHash(mPassword.getText().toString()), new CreateAccountCallback() {
				
				@Override
				public void successful(String message) {	
					/*
					 * Once the server return from creating the account, log the user in.
					 */
					progressDialog[0].dismiss();
					// on the UI thread, so that its progress dialog is up before the server answers
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							login();
						}
					});
				}
				
				@Override
				public void failed(ErrorCode result) {
					progressDialog[0].dismiss();
					// Three failure texts are possible: the email is already registered
					// (LOG_IN_ALREADY_IN_USE), there is no network, or a generic text for any
					// other code.
					if (result == ErrorCode.LOG_IN_ALREADY_IN_USE) {
						MessageDialog msg = new MessageDialog();					
						msg.setTitle("uh oh");
						msg.setMessage("This email is already registered. Please use another email");			
						msg.show(getFragmentManager(), "alertdialog");
					} else if (result == ErrorCode.NO_NETWORK_CONNECTION) {
						MessageDialog msg = new MessageDialog();					
						msg.setTitle("uh oh");
						msg.setMessage("A network connection can not be established. Please check your network connection or try again later.");			
						msg.show(getFragmentManager(), "alertdialog");
					} else {
						MessageDialog msg = new MessageDialog();
						msg.setTitle("uh oh");
						msg.setMessage("The account could not be created. Please try again later.");
						msg.show(getFragmentManager(), "alertdialog");
					}
				}
			});
		} 
	}
	
	
	/**
	 * Ensures that the user has entered a valid email address, that both password fields are
	 * filled in and more than 3 characters, and that both password fields match. If these conditions
	 * are not met, the user is notified. Otherwise the method returns true.
	 * 
	 * @return Returns true is all conditions are met, otherwise false is returned.
	 */
	private boolean validEntry() {
		// Checks run in order, and the first one that fails shows its message and falls through to
		// return false. Example: "abc" in both password fields fails the length test, since 3 is
		// not greater than 3, before the match is checked. "abcd" and "abce" pass the length test
		// and fail the match.
		if (isEmailValid(mUsername.getText()) == true) {
			if (mPassword.getText() != null && mConfirmPassword.getText() != null && mPassword.getText().length() > 3) {
				if (mPassword.getText().toString().equals(mConfirmPassword.getText().toString()) == true) {
					return true;
				} else {
					MessageDialog msg = new MessageDialog();					
					msg.setTitle("uh oh");
					msg.setMessage("The passwords do not seem to match. Please re-enter the passwords.");			
					msg.show(getActivity().getFragmentManager(), "alertdialog");
				}
			} else {
				MessageDialog msg = new MessageDialog();					
				msg.setTitle("uh oh");
				msg.setMessage("Passwords need to be at least 4 characters long");			
				msg.show(getActivity().getFragmentManager(), "alertdialog");
			}
		} else {
			MessageDialog msg = new MessageDialog();					
			msg.setTitle("uh oh");
			msg.setMessage("This does not appear to be a valid email address, please verify the email address");			
			msg.show(getFragmentManager(), "alertdialog");
		}
		return false;
	}
	
	/**
	 * Uses android.util.Patterns to validate that this is a valid email address.
	 * 
	 * @param email String containing the users email address.
	 */
	private boolean isEmailValid(CharSequence email) {
        // Returns false for null. Otherwise the whole sequence must match the pattern, not just
        // contain an address somewhere inside it.
        return email != null && android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();  
	}  
	


	/*
	 * Returns the MD5 hash of the given string as a lowercase hex string.
	 */
	public String getHash(final String text) {
		// Stays null if MD5 is unavailable, and callers pass that null on to ApiHandler unchanged.
		String hash = null;
		try {	
			/*
			 * Getting an instance and registering it of the type of hash
			 */
			MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
			// The bytes come from the platform default charset, so the digest of non-ASCII text
			// depends on that charset.
			byte[] array = digest.digest(text.getBytes());
			

			StringBuffer stringBuffer = new StringBuffer();
			for (int index = 0; index < array.length; ++index) {
				// The & 0xFF stops negative bytes from sign-extending, and OR-ing 0x100 forces
				// three hex digits, so substring(1,3) always keeps two digits including any
				// leading zero. Examples: byte 0x0A gives 0x10A, "10a", then "0a"; byte -1 gives
				// 255, then 0x1FF, then "ff". The 16-byte digest becomes 32 characters.
				stringBuffer.append(Integer.toHexString((array[index] & 0xFF) | 0x100).substring(1,3));
			}
			hash = stringBuffer.toString();
		} catch (NoSuchAlgorithmException exception) {
		}
		return hash;
	}

}
