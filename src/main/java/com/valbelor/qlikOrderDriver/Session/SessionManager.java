/*
 * Stores the logged-in driver's profile, duty status, login flag and Firebase token in one private
 * SharedPreferences file, and routes to MainActivity or LoginActivity based on the login flag. One
 * Editor is created in the constructor and reused by every write method, so puts are saved only
 * when a method commits or applies. createLoginSession fills the profile, getUserData and the
 * single-key getters read it back with null for missing keys, and logoutUser wipes the whole file.
 */
package com.valbelor.qlikOrderDriver.Session;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.valbelor.qlikOrderDriver.Utils.Cons;
import com.valbelor.qlikOrderDriver.activities.LoginActivity;
import com.valbelor.qlikOrderDriver.activities.MainActivity;
import com.valbelor.qlikOrderDriver.models.DriverDetails;

public class SessionManager {

    /**
     * All keys below live in this one file; logoutUser clears every one of them, including
     * token_id.
     */
    private static final String PREF_NAME = "OrderManagementUserPref";
    private static final String IS_LOGIN = "IsLoggedIn";
    private static final String KEY_TOKEN_ID = "token_id";
    private static final String KEY_ID = "id";
    private static final String KEY_EMPID = "empId";
    private static final String KEY_MOBILE_NUMBER = "mobile_number";
    private static final String KEY_STATUS = "status";
    private static final String KEY_NAME = "name";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_IMAGE = "image";
    private static final String KEY_CREATED_AT = "created_at";
    private static final String KEY_MODIFIED_AT = "modified_at";
    private static final String KEY_CREATED_BY = "created_by";
    private static final String KEY_MODIFIED_BY = "modified_by";
    private static final String KEY_ADDRESS_PROOF_IMAGE_URL = "address_proof_image_url";
    private static final String KEY_PADDRESS = "paddress";
    private static final String KEY_ADDRESS_PROOF_CARD_NUMBER = "address_proof_card_number";
    private static final String KEY_ADDRESS = "address";
    private static final String KEY_ALT_CONTACT = "alt_contact";
    private static final String KEY_DRIVING_LICENSE_NO = "driving_license_no";
    private static final String KEY_FATHER_NAME = "father_name";
    private static final String KEY_FATHER_ADDRESS = "father_address";
    private static final String KEY_FATHER_PHONE = "father_phone";

    private SharedPreferences myPref;

    /**
     * Shared by all write methods; puts made through it are written by the next commit or apply on
     * this instance.
     */
    private SharedPreferences.Editor myEditor;

    /**
     * Used to start activities; FLAG_ACTIVITY_NEW_TASK on those intents lets this work with a
     * service or application context, such as the messaging service passing itself.
     */
    private Context context;

    public SessionManager(Context context) {
        this.context = context;
        myPref = context.getSharedPreferences(PREF_NAME, Cons.PRIVATE_MODE);
        myEditor = myPref.edit();
    }

    // Create login session
    public  void createLoginSession(DriverDetails userData)
    {
        Log.v("Mob in Session class",userData.getPhone());
        // IS_LOGIN is set true here and reset only by logoutUser's clear.
        myEditor.putBoolean(IS_LOGIN, true);
        myEditor.putString(KEY_ID, userData.getId());
        myEditor.putString(KEY_EMPID, userData.getEmpId());
        myEditor.putString(KEY_MOBILE_NUMBER, userData.getPhone());
        myEditor.putString(KEY_NAME, userData.getName());
        myEditor.putString(KEY_CREATED_AT, userData.getCreated_at());
        myEditor.putString(KEY_IMAGE, userData.getImage());
        myEditor.putString(KEY_ALT_CONTACT, userData.getAlt_contact());
        myEditor.putString(KEY_EMAIL, userData.getEmail());
        myEditor.putString(KEY_ADDRESS, userData.getAddress());
        myEditor.putString(KEY_PADDRESS, userData.getPaddress());
        myEditor.putString(KEY_DRIVING_LICENSE_NO, userData.getDriving_license_no());
        myEditor.putString(KEY_ADDRESS_PROOF_CARD_NUMBER, userData.getAddress_proof_card_number());
        myEditor.putString(KEY_ADDRESS_PROOF_IMAGE_URL, userData.getAddress_proof_image_url());
        myEditor.putString(KEY_FATHER_NAME, userData.getFather_name());
        myEditor.putString(KEY_FATHER_ADDRESS, userData.getFather_address());
        myEditor.putString(KEY_FATHER_PHONE, userData.getFather_phone());
        myEditor.putString(KEY_CREATED_BY, userData.getCreated_by());
        myEditor.putString(KEY_MODIFIED_BY, userData.getModified_by());
        myEditor.putString(KEY_MODIFIED_AT, userData.getModified_at());
        // The status from userData is written and then overwritten with "1", so right after login
        // the stored status is always "1" until updateDutyStatus changes it.
        myEditor.putString(KEY_STATUS, userData.getStatus());
        myEditor.putString(KEY_STATUS, "1");
        // commit writes the file synchronously before this method returns.
        myEditor.commit();
        myEditor.apply();
    }

    /**
     * apply updates the in-memory values at once and writes them to disk in the background.
     */
    public void saveTokenId(String token){

        myEditor.putString(KEY_TOKEN_ID, token);

        myEditor.apply();

    }

    /**
     * Overwrites the same status key that createLoginSession sets to "1"; getUserData returns
     * whichever value was written last.
     */
    public void updateDutyStatus(String status){

        myEditor.putString(KEY_STATUS, status);

        myEditor.apply();

    }

    public String getTokenId(){

        // Null until a token has been saved, and null again after logoutUser.
        return myPref.getString(KEY_TOKEN_ID,null);
    }

    /**
     * Opens MainActivity when the login flag is set, otherwise LoginActivity; CLEAR_TOP with
     * NEW_TASK lets it run from a non-Activity context.
     */
    public void checkLoginStatus() {

        if (isLoggedIn()) {

                Intent intent = new Intent(context, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

        } else
        {
            Intent intent = new Intent(context, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

        }

    }

    public DriverDetails getUserData()
    {
        // Each field comes from its key with default null, so before login every field is null;
        // the token is not part of the result.
        DriverDetails driverDetails = new DriverDetails();
        driverDetails.setId(myPref.getString(KEY_ID, null));
        driverDetails.setEmpId(myPref.getString(KEY_EMPID, null));
        driverDetails.setName(myPref.getString(KEY_NAME, null));
        driverDetails.setPhone(myPref.getString(KEY_MOBILE_NUMBER, null));
        driverDetails.setCreated_at(myPref.getString(KEY_CREATED_AT, null));
        driverDetails.setImage(myPref.getString(KEY_IMAGE, null));
        driverDetails.setAddress_proof_card_number(myPref.getString(KEY_ADDRESS_PROOF_CARD_NUMBER, null));
        driverDetails.setAddress(myPref.getString(KEY_ADDRESS, null));
        driverDetails.setAddress_proof_image_url(myPref.getString(KEY_ADDRESS_PROOF_IMAGE_URL, null));
        driverDetails.setAlt_contact(myPref.getString(KEY_ALT_CONTACT, null));
        driverDetails.setDriving_license_no(myPref.getString(KEY_DRIVING_LICENSE_NO, null));
        driverDetails.setModified_at(myPref.getString(KEY_MODIFIED_AT, null));
        driverDetails.setModified_by(myPref.getString(KEY_MODIFIED_BY, null));
        driverDetails.setCreated_by(myPref.getString(KEY_CREATED_BY, null));
        driverDetails.setEmail(myPref.getString(KEY_EMAIL, null));
        driverDetails.setPaddress(myPref.getString(KEY_PADDRESS, null));
        driverDetails.setFather_name(myPref.getString(KEY_FATHER_NAME, null));
        driverDetails.setFather_phone(myPref.getString(KEY_FATHER_PHONE, null));
        driverDetails.setFather_address(myPref.getString(KEY_FATHER_ADDRESS, null));
        driverDetails.setStatus(myPref.getString(KEY_STATUS, null));

        return driverDetails;
    }

    //get contact number
    public String getUserMobileNumber()
    {
        return  myPref.getString(KEY_MOBILE_NUMBER, null);
    }

    /**
     * Returns the stored empId value, not the id key; e.g. after a login with id "7" and empId
     * "E12" this gives "E12".
     */
    public String getDriverId()
    {
        return  myPref.getString(KEY_EMPID, null);
    }

    // log out user
    public void logoutUser() {
        // Clears every key in the file, including token_id and status, and commits synchronously
        // before LoginActivity is launched.
        myEditor.clear();
        myEditor.commit();

        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    //check login status
    public boolean isLoggedIn()
    {
        // A missing flag defaults to false, so a fresh install or a cleared file counts as logged
        // out.
        Log.v("Mob IS LOgin", String.valueOf(myPref.getBoolean(IS_LOGIN, false)));
        return myPref.getBoolean(IS_LOGIN, false);
    }

}
