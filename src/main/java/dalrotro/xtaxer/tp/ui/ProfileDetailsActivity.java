/*
 * Shows and edits the signed-in user's profile, seeded from the static CTProfile fields, and sends
 * the edited name, surname, language and avatar to the server. The avatar can come from the
 * camera, the gallery or a Facebook Graph "me" request, and each source encodes it into the same
 * pair of fields (a Base64 JPEG string and the bitmap) that the save step reads. Saving runs on a
 * worker thread whose response is posted to a main-thread Handler, which updates CTProfile only on
 * success and then shows a dialog. Facebook login results arrive through onActivityResult, which
 * must forward them to the CallbackManager created in setupFacebookSdk.
 */
package dalrotro.xtaxer.tp.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.dranodor.core.netrest.RestCommandMaker;
import com.dranodor.core.netrest.commands.SetProfileRequest;
import com.dranodor.core.netrest.commands.SetProfileResponse;
import com.dranodor.core.preferences.CTProfile;
import com.dranodor.core.utils.Log;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import dalrotro.xtaxer.DranoDorApplication;
import dalrotro.xtaxer.R;
import dalrotro.xtaxer.ui.generics.DranoDorBaseActivity;
import dalrotro.xtaxer.utils.LocaleManager;
import dalrotro.xtaxer.utils.ResourceManager;

import org.json.JSONObject;

public class ProfileDetailsActivity extends DranoDorBaseActivity {
	
	private final String TAG = ProfileDetailsActivity.class.getSimpleName();
	
	@Override
	protected void attachBaseContext(Context newBase) {
		// Wrapping the base context before super applies the app's chosen locale to every resource
		// this activity loads, and collectAndSendDetails reads the same locale to fill the
		// request's language.
		super.attachBaseContext(LocaleManager.setLocale(newBase));
		Log.d(TAG, "attachBaseContext");
	}
	
	private Toolbar mToolbar;
	private EditText txtEditName;
	private EditText txtEditSurname;
	private TextView txtPhone;
	private TextView txtEmail;
	private ImageView imgPhoto;
	
	/**
	 * Holds the last picked or downloaded bitmap so a successful save can copy it into
	 * CTProfile.currentPhoto; it stays pending until then.
	 */
	private Bitmap changedImage;
		
	/**
	 * Created during field initialisation, i.e. on the thread that constructs the activity, so the
	 * no-argument Handler is bound to that thread's Looper and handleMessage runs there, where
	 * dialogs can be shown.
	 */
	private CmdHandler handler = new CmdHandler();
	/**
	 * Null means no new photo was picked or downloaded; otherwise it is the Base64 of a quality-25
	 * JPEG ready for the request's avatar field.
	 */
	private String mStrUploadedPhoto = null;

	private static final int RQ_CODE_PHOTO   = 2;
	private static final int RQ_CODE_PICTURE = 3;
	
	/**
	 * Applies themed icons and colours from ResourceManager; every lookup that returns null leaves
	 * the layout's own icon or colour in place, and Color.parseColor throws
	 * IllegalArgumentException if a returned colour string is not a valid colour.
	 */
	private void loadUI() {
		Drawable icBack = ResourceManager.loadDrawable("ic_profile_close");
		if (icBack != null) {
			ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
			btnBack.setImageDrawable(icBack);
		}
		
		Drawable icEdit = ResourceManager.loadDrawable("ic_profile_accept");
		if (icEdit != null) {
			ImageView btnEdit = (ImageView) findViewById(R.id.btn_edit);
			btnEdit.setImageDrawable(icEdit);
		}
		
		Drawable icFacebook = ResourceManager.loadDrawable("ic_facebook");
		if (icFacebook != null) {
			Button btnFacebook = (Button) findViewById(R.id.btn_facebook);
			btnFacebook.setCompoundDrawablesWithIntrinsicBounds(null, icFacebook, null, null);
		}
		
		Drawable imgDummy = ResourceManager.loadDrawable("ic_dummy_profile");
		if (imgDummy != null) {
			ImageView imgPhoto = (ImageView) findViewById(R.id.img_photo);
			imgPhoto.setImageDrawable(imgDummy);
		}
		
		String strColorPrimary = ResourceManager.getColor("color_primary");
		if (strColorPrimary != null) {
			// Window.setStatusBarColor exists only from API 21, so on older devices only the top
			// bar is recoloured.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				getWindow().setStatusBarColor(Color.parseColor(strColorPrimary));
		    }
			View layoutTopBar = findViewById(R.id.layout_top_bar);
			layoutTopBar.setBackgroundColor(Color.parseColor(strColorPrimary));
		}
		
		String strColorAccentLight = ResourceManager.getColor("color_accent_light");
		if (strColorAccentLight != null) {
			TextView txtTitleProfile = (TextView) findViewById(R.id.title_profile);
			txtTitleProfile.setTextColor(Color.parseColor(strColorAccentLight));
		}
		
		if (strColorAccentLight != null) {
			TextView txtTitleEmail = (TextView) findViewById(R.id.title_email);
			txtTitleEmail.setTextColor(Color.parseColor(strColorAccentLight));
		}
		
		String strColorAccent = ResourceManager.getColor("color_accent");
		if (strColorAccent != null) {
			TextView txtUserName = (TextView) findViewById(R.id.txt_user_name);
			txtUserName.setTextColor(Color.parseColor(strColorAccent));
		}
		
		if (strColorAccent != null) {
			TextView txtUserSurname = (TextView) findViewById(R.id.txt_user_surname);
			txtUserSurname.setTextColor(Color.parseColor(strColorAccent));
		}
		
		if (strColorAccent != null) {
			TextView txtUserPhone = (TextView) findViewById(R.id.txt_phone);
			txtUserPhone.setTextColor(Color.parseColor(strColorAccent));
		}

		if (strColorAccent != null) {
			TextView txtUserEmail = (TextView) findViewById(R.id.txt_edit_email);
			txtUserEmail.setTextColor(Color.parseColor(strColorAccent));
		}

		if (strColorAccent != null) {
			Button btnFacebook = (Button) findViewById(R.id.btn_facebook);
			btnFacebook.setTextColor(Color.parseColor(strColorAccent));
		}

		String strColorNeutralLight = ResourceManager.getColor("color_neutral_light");
		if (strColorNeutralLight != null) {
			View viewTitleEmail = findViewById(R.id.title_email);
			viewTitleEmail.setBackgroundColor(Color.parseColor(strColorNeutralLight));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_details);

		loadUI();
		
		// These fields must be bound before init and the photo listeners run, since both read
		// them; loadUI finds its views by id and does not depend on them.
		txtEditName    = findViewById(R.id.txt_user_name);
		txtEditSurname = findViewById(R.id.txt_user_surname);
		txtPhone       = findViewById(R.id.txt_phone);
		txtEmail       = findViewById(R.id.txt_edit_email);
		imgPhoto       = findViewById(R.id.img_photo);
		
		registerForContextMenu(imgPhoto);
		imgPhoto.setOnClickListener(photoClickListener);
		
		setupFacebookSdk();
		init();
	}
	
	private void init() {
		Log.d(TAG, "init()");
		
		txtEditName.setText(CTProfile.Name != null ? CTProfile.Name : "");
		txtEditSurname.setText(CTProfile.Surname != null ? CTProfile.Surname : "");
		txtPhone.setText(CTProfile.Phone != null ? CTProfile.Phone : "");
		txtEmail.setText(CTProfile.Email != null ? CTProfile.Email : "");
		
		// With no stored photo the avatar counts as removed, which hides the delete menu item and
		// makes a save send an empty avatar unless a new photo is chosen first.
		if (CTProfile.currentPhoto != null) {
			imgPhoto.setImageBitmap(CTProfile.currentPhoto);
		} else {
			isAvatarRemoved = true;
			Drawable drProfile = ResourceManager.loadDrawable("ic_dummy_profile");
			if (drProfile != null) {
				imgPhoto.setImageDrawable(drProfile);
			} else {
				imgPhoto.setImageResource(R.drawable.ic_dummyprofile);
			}
		}
	}
	
	/**
	 * Only the name and surname are read from the screen; phone and email are display-only and are
	 * not sent.
	 */
	private void collectAndSendDetails() {
		SetProfileRequest req = new SetProfileRequest();
		req.Name          = txtEditName.getText().toString().trim();
		req.Surname       = txtEditSurname.getText().toString().trim();
		req.FacebookToken = CTProfile.FacebookToken;
		req.Language      = LocaleManager.getLocale(getResources()).getLanguage();
		
		// A newly chosen photo takes precedence over the removed flag; if neither applies the
		// request's avatar field is left as the request object created it.
		if (mStrUploadedPhoto != null) {
			req.Avatar = mStrUploadedPhoto;
		} else if (isAvatarRemoved) {
			req.Avatar = "";
		}
		
		sendGoogleAnalyticsEvent("prof_save");
		
		(new ChangeProfileTask()).execute(req);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		shutdown();
		finish();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		finish();
	}
	
	public void click_btnBack(View v) {
		Log.d(TAG, "click_btnBack()");
		
		shutdown();
		finish();
	}
	
	public void click_btnEdit(View v) {
		Log.d(TAG, "click_btnEdit()");
		
		collectAndSendDetails();
	}
	
	public void click_btnFacebook(View v) {
		Log.d(TAG, "click_btnFacebook()");
		
		sendGoogleAnalyticsEvent("prof_facebook");
		
		doFacebookStuff();
	}
	
	/**
	 * Receives the Facebook login result; it only works if onActivityResult forwards activity
	 * results to it.
	 */
	private CallbackManager callbackManager;
	boolean isFacebookLogged = false;
	/**
	 * Read permissions requested when doFacebookStuff has to start a login.
	 */
	private List<String> fbScope = Arrays.asList("public_profile", "user_friends");
	
	private void setupFacebookSdk() {
		Log.d(TAG, "setupFacebookSdk()");
		
		FacebookSdk.sdkInitialize(getApplicationContext());
		callbackManager = CallbackManager.Factory.create();
		// A token cached from an earlier session counts as logged in, so the first button press
		// goes straight to the Graph request.
		isFacebookLogged = AccessToken.getCurrentAccessToken() != null;
		
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
		    @Override
		    public void onSuccess(LoginResult loginResult) {
		    	Log.d(TAG, "facebook callback: onSuccess()");
		    	// After a successful login doFacebookStuff is called again, so the flow continues
		    	// into the Graph request without a second tap.
		    	isFacebookLogged = AccessToken.getCurrentAccessToken() != null;
		    	Log.d(TAG, "facebook: login = " + isFacebookLogged);
		    	doFacebookStuff();
		    }
	
		    @Override
		    public void onCancel() {
		    	Log.d(TAG, "facebook callback: onCancel()");
		    }
	
		    @Override
		    public void onError(FacebookException e) {
		    	Log.d(TAG, "facebook callback: onError()");
		    	// On error the flag is re-read from the current token; if a token still exists the
		    	// profile fetch is attempted, otherwise a fresh login is started.
		    	isFacebookLogged = AccessToken.getCurrentAccessToken() != null;
				Log.d(TAG, "facebook: login = " + isFacebookLogged);
		    	doFacebookStuff();
		    }
		});
	}
	
	/**
	 * Two-step flow: when not logged in it only starts the login, whose callback re-enters here;
	 * once logged in it asks the Graph API for the user's names and picture.
	 */
	private void doFacebookStuff() {
		Log.d(TAG, "doFacebookStuff()");
		Log.d(TAG, "facebook: login = " + isFacebookLogged);
		if (!isFacebookLogged) {
			LoginManager.getInstance().logInWithReadPermissions(this, fbScope);
		} else {
			GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
				@Override
				public void onCompleted(JSONObject response, GraphResponse graphResponse) {
					// A Graph error shows its user message and leaves the fields and
					// CTProfile.FacebookToken unchanged.
					if (graphResponse.getError() != null) {
						Log.e(TAG, "response error = " + graphResponse.getError().getErrorUserMessage());
						showErrorDialog(graphResponse.getError().getErrorUserMessage());
					} else {
						Log.d(TAG, "Response = " + response.toString());
						Log.d(TAG, "first_name = " + response.optString("first_name"));
						txtEditName.setText(response.optString("first_name"));
						txtEditSurname.setText(response.optString("last_name"));
						
						// The picture URL sits at picture.data.url; if either object is absent no
						// download starts and the current avatar stays.
						JSONObject picture = response.optJSONObject("picture");
						if (picture != null) {
							JSONObject data = picture.optJSONObject("data");
							if (data != null) {
								String url = data.optString("url");
								new DownloadFbImageTask(imgPhoto).execute(url);
							}
						}
						
						// Storing the token here means the next save sends it with the request,
						// even if the user never presses save right away.
						CTProfile.FacebookToken = AccessToken.getCurrentAccessToken().getToken();
					}
				}
			});
			
			Log.d(TAG, "execute facebook task");
			
			Bundle params = new Bundle();
			// Asks for a picture at a fixed width and height, so the returned URL points to an
			// image of that requested size.
			params.putString("fields", "first_name,last_name,email,picture.width(603).height(579)");
			request.setParameters(params);
			request.executeAsync();
		}
	}
	
	/**
	 * Downloads one image URL off the main thread and, on success, treats it exactly like a camera
	 * or gallery pick.
	 */
	private class DownloadFbImageTask extends AsyncTask<String, Void, Bitmap> {
		ImageView bmImage;

		public DownloadFbImageTask(ImageView bmImage) {
			Log.d(TAG, "DownloadImageTask()");
			this.bmImage = bmImage;
		}

		@Override
		protected Bitmap doInBackground(String... urls) {
			Log.d(TAG, "doInBackground");
			// Only the first URL passed to execute is used.
			String urldisplay = urls[0];
			Log.d(TAG, "url = " + urldisplay);
			Bitmap bitmap = null;
			try (InputStream in = new URL(urldisplay).openStream()) {
				bitmap = BitmapFactory.decodeStream(in);
			} catch (Exception e) {
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			Log.d(TAG, "onPostExecute");
			Log.d(TAG, "result = " + result);
			if (result != null) {
				bmImage.setImageBitmap(result);
				changedImage = result;

				// Same encoding as the camera and gallery path: JPEG at quality 25, then Base64
				// with the default flags, which insert line breaks.
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				result.compress(Bitmap.CompressFormat.JPEG, 25, bos);
				byte[] imageBytes = bos.toByteArray();
				mStrUploadedPhoto = Base64.encodeToString(imageBytes, Base64.DEFAULT);
				isAvatarRemoved = false;
			}
		}
	}
//	============================================================================================
//	Change profile task
//	============================================================================================
	private class ChangeProfileTask extends AsyncTask<SetProfileRequest, Void, Void> {

		@Override
		protected Void doInBackground(SetProfileRequest... requests) {
			final SetProfileRequest request = requests[0];
			
			Runnable doChangeProfile = new Runnable() {
				@Override
				public void run() {
					SetProfileResponse resp = RestCommandMaker.changeProfile(request);
					// A null response is still posted; handleMessage treats it as no connection.
					if (handler != null) handler.obtainMessage(handler.MSG_UPDATE_PROFILE, resp).sendToTarget();
				}
			};
			
			Thread threadChangeProfile = new Thread(doChangeProfile);
			threadChangeProfile.start();
			
			return null;
		}
		
	}
	
	private class CmdHandler extends Handler {
		
		/**
		 * Message code used to route the save response to handleMessage.
		 */
		public final int MSG_UPDATE_PROFILE = 30001;
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPDATE_PROFILE:
				SetProfileResponse resp = (SetProfileResponse) msg.obj;
				if (resp == null) {
					// The error text is formatted with the app name as its argument.
					showErrorDialog(getString(R.string.msg_err_no_connection, getString(R.string.app_name)));
					return;
				}
				// Only a successful save that changed the photo copies the avatar state into
				// CTProfile, so a failed or photo-less save keeps the stored photo.
				if (resp.isSuccess()) {
					if (isAvatarRemoved) {
						CTProfile.Avatar = null;
						CTProfile.currentPhoto = null;
					} else if (mStrUploadedPhoto != null) {
						CTProfile.Avatar = mStrUploadedPhoto;
						CTProfile.currentPhoto = changedImage;
					}
					
					// Success and error texts both come from the response's status, resolved
					// against this activity.
					showSuccessDialog(resp.getStatus(ProfileDetailsActivity.this), true);
				} else {
					showErrorDialog(resp.getStatus(ProfileDetailsActivity.this));
				}
				break;
			}
		}
		
	}
	
	private void shutdown() {
	}
	
	/********************************************************* *
	 * Photo handler                                           *
	/********************************************************* */
	
	View.OnClickListener photoClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			openContextMenu(v);
		}
	};
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.context_photo_menu, menu);
		
		MenuItem itemDelete = menu.findItem(R.id.deletePhoto);
		// Deleting is offered only while an avatar is shown; isAvatarRemoved tracks that.
		itemDelete.setVisible(!isAvatarRemoved);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		Intent intent;
		
		switch (item.getItemId()) {
		
		case R.id.takePhoto:
			// The camera result carries only a thumbnail bitmap in the "data" extra, which
			// onActivityResult reads for RQ_CODE_PHOTO.
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(intent, RQ_CODE_PHOTO);
			return true;
		
		case R.id.chooseFromGallery:
			intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, RQ_CODE_PICTURE);
			return true;
		
		case R.id.deletePhoto:
			deletePhoto();
			return true;
					
		default:
			return super.onContextItemSelected(item);
		}
	}
	
	/**
	 * Only changes the screen and the flag; the stored profile keeps its photo until a save
	 * succeeds.
	 */
	private void deletePhoto() {
		Log.i(TAG, "deleteClientPhoto");
		
		isAvatarRemoved = true;
		Drawable icon = ResourceManager.loadDrawable("ic_dummy_profile");
		if (icon != null) {
			ImageView imgDefaultPhoto = (ImageView) findViewById(R.id.img_photo);
			imgDefaultPhoto.setImageDrawable(icon);
		} else {
			imgPhoto.setImageResource(R.drawable.ic_dummyprofile);
		}
	}
	
	/**
	 * True when the shown avatar is the placeholder; read by the context menu, the save request
	 * and the response handler.
	 */
	boolean isAvatarRemoved = false;
	
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Cancelled or failed photo picks return before any state changes, so the previous avatar
		// and encoded photo stay.
		if (requestCode == RQ_CODE_PHOTO || requestCode == RQ_CODE_PICTURE) {
			if (resultCode != RESULT_OK) {
				return;
			}
			sendGoogleAnalyticsEvent("prof_photo_change");
			
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Bitmap photo = null;
					// Gallery picks come back as a content URI and are downscaled by decodeUri;
					// camera picks are read from the intent extras.
					if (requestCode == RQ_CODE_PICTURE) {
						try {
							photo = decodeUri(data.getData());
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else {
						photo = (Bitmap) data.getExtras().get("data"); 
					}
					
					// the picked image could not be decoded
					if (photo == null) {
						return;
					}
					
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					photo.compress(Bitmap.CompressFormat.JPEG, 25, bos);
					byte[] imageBytes = bos.toByteArray();
					mStrUploadedPhoto = Base64.encodeToString(imageBytes, Base64.DEFAULT);
					isAvatarRemoved = false;
					
					imgPhoto.setImageBitmap(photo);
					changedImage = photo;
				}
			});
		}
		
		// Runs for every request code, including the photo codes above, so Facebook login results
		// are delivered to the callback registered in setupFacebookSdk.
		if (callbackManager != null) {
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Reads the image twice: first only its dimensions, then the pixels at a power-of-two sample
	 * size, so large gallery images are not decoded at full resolution.
	 */
	private Bitmap decodeUri(Uri selectedImage) throws IOException {
		// Decode image size
		BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
		boundsOptions.inJustDecodeBounds = true;
		try (InputStream in = getContentResolver().openInputStream(selectedImage)) {
			BitmapFactory.decodeStream(in, null, boundsOptions);
		}

		// The new size we want to scale to
		final int REQUIRED_SIZE = 200;

		// Find the correct scale value. It should be the power of 2.
		int width_tmp = boundsOptions.outWidth;
		int height_tmp = boundsOptions.outHeight;
		int scale = 1;
		// Halves both sides while both halves stay at least 200. Example: 1600x1200 goes to
		// 800x600 (scale 2), then 400x300 (scale 4), then stops because 300/2 = 150 < 200, so the
		// image decodes at about 400x300. An image under 400 on either side keeps scale 1.
		while (true) {
			if (width_tmp / 2 < REQUIRED_SIZE
			|| height_tmp / 2 < REQUIRED_SIZE) {
				break;
			}
			width_tmp /= 2;
			height_tmp /= 2;
			scale *= 2;
		}

		// Decode with inSampleSize
		BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
		sampleOptions.inSampleSize = scale;
		// The stream from the bounds pass is already consumed, so a second stream is opened for
		// the real decode; the result may be null if the data cannot be decoded.
		try (InputStream in = getContentResolver().openInputStream(selectedImage)) {
			return BitmapFactory.decodeStream(in, null, sampleOptions);
		}
	}
	
	/**
	 * Logs the action through the application's Firebase event logger.
	 */
	private void sendGoogleAnalyticsEvent(String action) {
        Log.d(TAG, String.format("sendGoogleAnalyticsEvent(%s)", action));

		((DranoDorApplication) getApplication()).logFirebaseEvent(ProfileDetailsActivity.this, action);
    }
}
