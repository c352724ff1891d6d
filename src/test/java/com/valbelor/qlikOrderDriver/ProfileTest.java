/*
 * One test logs in E1001, opens the driver profile and checks its text fields, then waits for the
 * profile picture and, after View Document, the proof image to load asynchronously. The backend
 * answers any path named as a driver's image or address_proof_image_url with the same
 * placeholder.png, so only a non-null drawable is checked. The first back press closes the
 * document view and brings back the main layout; only the second finishes the activity.
 */
package com.valbelor.qlikOrderDriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;

import com.valbelor.qlikOrderDriver.activities.DriverProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 14: the stored driver's details, the picture and the proof document. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AppTestBase {

    @Test
    public void showsTheDriverAndTheProofDocument() {
        logIn("E1001");
        DriverProfileActivity profile = Robolectric.buildActivity(DriverProfileActivity.class).setup().get();
        View screen = profile.getWindow().getDecorView();
        assertEquals("Sami Haddad", text(screen, R.id.driver_name));
        assertEquals("E1001", text(screen, R.id.txt_emp_id));
        assertEquals("0933000001,0944000001", text(screen, R.id.txt_contact));
        assertEquals("DL-55821", text(screen, R.id.txt_driving_license));
        ImageView picture = profile.findViewById(R.id.profile_picture);
        idleUntil(() -> picture.getDrawable() != null);
        assertNotNull(picture.getDrawable());

        profile.findViewById(R.id.btn_view_document).performClick();
        assertEquals(View.GONE, profile.findViewById(R.id.main_layout).getVisibility());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.rel_img).getVisibility());
        ImageView document = profile.findViewById(R.id.img_doc);
        idleUntil(() -> document.getDrawable() != null);
        assertNotNull(document.getDrawable());

        profile.onBackPressed();
        assertEquals(View.VISIBLE, profile.findViewById(R.id.main_layout).getVisibility());
        profile.onBackPressed();
        assertTrue(profile.isFinishing());
    }
}
