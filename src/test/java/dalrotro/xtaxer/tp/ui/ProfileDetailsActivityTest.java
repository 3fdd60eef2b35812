package dalrotro.xtaxer.tp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.EditText;
import android.widget.ImageView;

import com.dranodor.core.netrest.RestCommandMaker;
import com.dranodor.core.netrest.commands.SetProfileRequest;
import com.dranodor.core.preferences.CTProfile;
import com.facebook.FacebookActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;

import dalrotro.xtaxer.R;

@RunWith(RobolectricTestRunner.class)
public class ProfileDetailsActivityTest extends StandInSession {

    private static Bitmap photo() {
        // A blank 40×40 bitmap is enough wherever a test only needs some image data.
        return Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void saveSendsTheNamesAndKeepsTheUnchangedPhoto() {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // The photo is stored at the server first, outside the screen, as a JPEG at quality 25
        // encoded in Base64, so the screen opens with a photo already set.
        photo().compress(Bitmap.CompressFormat.JPEG, 25, jpeg);
        SetProfileRequest withPhoto = new SetProfileRequest();
        withPhoto.Avatar = Base64.encodeToString(jpeg.toByteArray(), Base64.DEFAULT);
        assertTrue(RestCommandMaker.changeProfile(withPhoto).isSuccess());
        // The avatar that changeProfile left in CTProfile is kept so the test can show that a save
        // without a photo change leaves it untouched.
        String avatar = CTProfile.Avatar;

        ProfileDetailsActivity activity = Robolectric.setupActivity(ProfileDetailsActivity.class);
        assertEquals("Demo", ((EditText) activity.findViewById(R.id.txt_user_name)).getText().toString());
        ((EditText) activity.findViewById(R.id.txt_user_surname)).setText(" Ozola ");
        activity.findViewById(R.id.btn_edit).performClick();

        assertEquals(activity.getString(com.dranodor.core.R.string.ec_common_ok), nextDialogMessage());
        assertEquals(avatar, CTProfile.Avatar);
        // After saving, CTProfile.currentPhoto holds an image again, although StandInSession
        // clears it before each test.
        assertNotNull(CTProfile.currentPhoto);
        assertEquals("Ozola", RestCommandMaker.requestProfile().ProfileV2.Surname);
    }

    @Test
    public void saveWithoutConnectionNamesTheApp() {
        ProfileDetailsActivity activity = Robolectric.setupActivity(ProfileDetailsActivity.class);
        // The server stops only after the screen has loaded, so only the save request fails. The
        // expected message names the app through the app_name format argument.
        server.stop();
        activity.findViewById(R.id.btn_edit).performClick();
        assertEquals(activity.getString(R.string.msg_err_no_connection, activity.getString(R.string.app_name)), nextDialogMessage());
    }

    @Test
    public void photoTakenWithTheCameraIsSavedAndCanBeDeleted() {
        ProfileDetailsActivity activity = Robolectric.setupActivity(ProfileDetailsActivity.class);
        ShadowActivity shadow = shadowOf(activity);
        ImageView image = activity.findViewById(R.id.img_photo);
        // getCreatedFromResId tells which resource a drawable was built from; with no photo the
        // image shows ic_dummyprofile.
        assertEquals(R.drawable.ic_dummyprofile, shadowOf(image.getDrawable()).getCreatedFromResId());

        image.performClick();
        ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // Without a photo the menu offers two entries, and the first one starts the camera.
        assertEquals(2, menu.getAdapter().getCount());
        menu.clickOnItem(0);
        Intent camera = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A cancelled capture with no data leaves the placeholder in place.
        shadow.receiveResult(camera, Activity.RESULT_CANCELED, null);
        assertEquals(R.drawable.ic_dummyprofile, shadowOf(image.getDrawable()).getCreatedFromResId());
        // The camera result carries its picture as a Bitmap in the "data" extra, the form
        // ACTION_IMAGE_CAPTURE uses when no output file is given.
        shadow.receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo()));
        activity.findViewById(R.id.btn_edit).performClick();
        // The dialog's text is not checked here; waiting for it only makes sure the save has
        // finished before the server is queried.
        nextDialogMessage();
        assertTrue(RestCommandMaker.requestProfile().ProfileV2.Avatar.length() > 0);

        activity = Robolectric.setupActivity(ProfileDetailsActivity.class);
        image = activity.findViewById(R.id.img_photo);
        image.performClick();
        menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // Once a photo exists the menu gains a third entry, and that last one deletes the photo
        // and brings back the placeholder.
        assertEquals(3, menu.getAdapter().getCount());
        menu.clickOnItem(2);
        assertEquals(R.drawable.ic_dummyprofile, shadowOf(image.getDrawable()).getCreatedFromResId());
        activity.findViewById(R.id.btn_edit).performClick();
        nextDialogMessage();
        // After deletion the local avatar is null, while the server reports an empty string.
        assertNull(CTProfile.Avatar);
        assertEquals("", RestCommandMaker.requestProfile().ProfileV2.Avatar);
    }

    @Test
    public void facebookButtonOpensTheFacebookSignIn() {
        ProfileDetailsActivity activity = Robolectric.setupActivity(ProfileDetailsActivity.class);
        activity.findViewById(R.id.btn_facebook).performClick();
        // The button starts the Facebook SDK's FacebookActivity for a result; the test identifies
        // it only by class name.
        Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(FacebookActivity.class.getName(), login.getComponent().getClassName());
    }
}
