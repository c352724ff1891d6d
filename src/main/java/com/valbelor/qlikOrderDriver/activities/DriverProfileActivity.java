/*
 * Shows the logged-in driver's profile from data stored in the session and lets the driver open a
 * full-screen view of the address-proof image. onCreate binds the views and then fills them once
 * from SessionManager.getUserData(). Two containers share the screen: main_layout holds the
 * profile and rel_img holds the document image, and each transition sets one visible and the other
 * gone. The toolbar Up button and the back key both return from the document view to the profile,
 * and close the activity only when the profile is already showing.
 */
package com.valbelor.qlikOrderDriver.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.valbelor.qlikOrderDriver.R;
import com.valbelor.qlikOrderDriver.Session.SessionManager;
import com.valbelor.qlikOrderDriver.Utils.Cons;
import com.valbelor.qlikOrderDriver.models.DriverDetails;

public class DriverProfileActivity extends AppCompatActivity implements View.OnClickListener {
    private SessionManager sessionManager;
    /**
     * Session snapshot read in setData and reused by onClick to build the document image URL, so
     * setData must run before any click.
     */
    private DriverDetails details;
    private TextView driver_name;
    private TextView txt_emp_id;
    private TextView txt_name;
    private TextView txt_contact;
    private TextView txt_email;
    private TextView txt_address_proof_doc_no;
    private TextView txt_driving_license;
    private TextView txt_faddress;
    private TextView txt_fphone;
    private TextView txt_fname;
    private TextView txt_paddress;
    private TextView txt_address;
    private ImageView profile_picture;

    private Button btn_view_document;
    private Toolbar toolbar;
    private RelativeLayout main_layout;

    private RelativeLayout rel_img;
    private ImageView img_doc;

    /**
     * Opens this screen from any Context; it passes no extras because all data comes from the
     * session.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, DriverProfileActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_profile);
        sessionManager = new SessionManager(this);
        // initViews must run before setData, which writes into the views it looks up.
        initViews();
        setData();
    }

    /**
     * Copies each non-null field into its view. The email, txt_fphone, txt_faddress, txt_fname and
     * txt_paddress views are hidden when their value is null, while the others keep whatever text
     * the layout gives them.
     */
    private void setData() {
        details = sessionManager.getUserData();
        if (details.getName() != null) {
            txt_name.setText(details.getName());
            driver_name.setText(details.getName());
        }

        if (details.getImage() != null) {
            Log.d("DriverApp", "setData: Cons.BASE_URL+details.getImage()=" + Cons.BASE_URL + details.getImage());
            // The stored image path is appended to Cons.BASE_URL; Glide loads it asynchronously,
            // center-crops it to the view and uses its automatic disk-cache strategy.
            Glide.with(this)
                    .load(Cons.BASE_URL + details.getImage())
                    .apply(new RequestOptions()
                            .encodeQuality(50)
                            .encodeFormat(Bitmap.CompressFormat.PNG)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .centerCrop()
                    )
                    .into(profile_picture);
        }

        if (details.getEmpId() != null) {
            txt_emp_id.setText(details.getEmpId());
        }

        if (details.getEmail() != null) {
            txt_email.setText(details.getEmail());
        } else {
            txt_email.setVisibility(View.GONE);
        }

        if (details.getFather_phone() != null) {
            txt_fphone.setText(details.getFather_phone());
        } else {
            txt_fphone.setVisibility(View.GONE);
        }

        if (details.getFather_address() != null) {
            txt_faddress.setText(details.getFather_address());
        } else {
            txt_faddress.setVisibility(View.GONE);
        }

        if (details.getFather_name() != null) {
            txt_fname.setText(details.getFather_name());
        } else {
            txt_fname.setVisibility(View.GONE);
        }

        if (details.getAddress() != null) {
            txt_address.setText(details.getAddress());
        }

        if (details.getPaddress() != null) {
            txt_paddress.setText(details.getPaddress());
        } else {
            txt_paddress.setVisibility(View.GONE);
        }

        if (details.getPhone() != null) {
            txt_contact.setText(details.getPhone());
        }

        if (details.getAddress_proof_card_number() != null) {
            txt_address_proof_doc_no.setText(details.getAddress_proof_card_number());
        }

        if (details.getDriving_license_no() != null) {
            txt_driving_license.setText(details.getDriving_license_no());
        }

        // Runs after the phone is set so the alternate number is added after it with a comma, e.g.
        // phone 5550100 and alt 5550199 show "5550100,5550199".
        if (details.getAlt_contact() != null) {
            txt_contact.append("," + details.getAlt_contact());
        }
    }

    private void initViews() {
        main_layout = findViewById(R.id.main_layout);
        rel_img = findViewById(R.id.rel_img);

        img_doc = findViewById(R.id.img_doc);
        // Start on the profile with the document image hidden; the Up and back handlers rely on
        // these two containers always being in opposite states.
        main_layout.setVisibility(View.VISIBLE);
        rel_img.setVisibility(View.GONE);

        toolbar = findViewById(R.id.toolbar);
        driver_name = findViewById(R.id.driver_name);
        txt_emp_id = findViewById(R.id.txt_emp_id);
        txt_name = findViewById(R.id.txt_name);
        txt_contact = findViewById(R.id.txt_contact);
        txt_email = findViewById(R.id.txt_email);
        txt_address_proof_doc_no = findViewById(R.id.txt_address_proof_doc_no);
        txt_driving_license = findViewById(R.id.txt_driving_license);
        txt_faddress = findViewById(R.id.txt_faddress);
        txt_fphone = findViewById(R.id.txt_fphone);
        txt_fname = findViewById(R.id.txt_fname);
        txt_paddress = findViewById(R.id.txt_paddress);
        txt_address = findViewById(R.id.txt_address);
        btn_view_document = findViewById(R.id.btn_view_document);
        profile_picture = findViewById(R.id.profile_picture);
        // The activity itself handles the document button click in onClick.
        btn_view_document.setOnClickListener(this);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true); //for back button
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up behaves like the back key: leave the document view if it is open, otherwise
                // close the screen. Returning true stops the default Up handling from also
                // running.
                if (main_layout.getVisibility() == View.VISIBLE) {
                    finish();
                } else {
                    main_layout.setVisibility(View.VISIBLE);
                    rel_img.setVisibility(View.GONE);
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_view_document:
                // Hide the profile and show the image container before the load so the image
                // appears in place when Glide finishes.
                main_layout.setVisibility(View.GONE);
                rel_img.setVisibility(View.VISIBLE);
                Log.d("DriverApp", "setData: Cons.BASE_URL+details.getAddress_proof_image_url()=" + Cons.BASE_URL + details.getAddress_proof_image_url());
                // No centerCrop is requested here, so Glide scales the document according to
                // img_doc's scale type rather than cropping it like the profile picture.
                Glide.with(this)
                        .load(Cons.BASE_URL + details.getAddress_proof_image_url())
                        .apply(new RequestOptions()
                                .encodeQuality(50)
                                .encodeFormat(Bitmap.CompressFormat.PNG)
                                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        )
                        .into(img_doc);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Closes the activity only from the profile view; from the document view it swaps back
        // instead, matching the Up button handling.
        if (main_layout.getVisibility() == View.VISIBLE) {
            finish();
        } else {
            main_layout.setVisibility(View.VISIBLE);
            rel_img.setVisibility(View.GONE);
        }
    }
}
