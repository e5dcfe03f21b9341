/*
 * Base activity that connects each screen to the CMS ad callbacks, an app-wide lock flow and a
 * runtime permission flow. onCreate loads the back-button action ID, and the first window-focus
 * change after it calls onFirstInit once. onPause and onResume share the static flags in
 * UIApplication. A pause not marked as back navigation sets shouldLock, and the next resume opens
 * LockMainActivity; a marked one clears isBack and calls isBack() instead. checkPermision stores
 * the permission, code, texts and listener in fields, which onRequestPermissionsResult and
 * onActivityResult later read to report through onRequestedPermission, onDeniedPermission and the
 * listener.
 */
package com.renmelix.diary;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cms.CMSMain;
import com.renmelix.diary.activity.LockMainActivity;
import com.renmelix.diary.helpers.LoadingManagerNEW;

import rose.goldiary.R;

public class MasterAppCompatActivity extends AppCompatActivity implements CMSMain.CMSMainInterface{

    /**
     * CMS action ID for the back interstitial, loaded in onCreate. An empty value makes
     * onBackPressed finish at once, and takeoverADhiddenForActionID compares closed ads against
     * it.
     */
    protected String backButtonId;
    /**
     * Cached by bannerAvaiableForActionID so that bannerUnavaibleForActionID can hide it. It stays
     * null until a banner arrives, or when the layout has no view with the id "adView".
     */
    RelativeLayout adView;

    /**
     * True from onCreate until the first focus change, so onFirstInit runs once per activity
     * instance.
     */
    boolean firstInit;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        backButtonId = getString(R.string.cms_app_back);

        firstInit = true;




    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus){
        super.onWindowFocusChanged(hasFocus);
        // The flag is checked regardless of hasFocus, so the first change fires the hook whether
        // focus was gained or lost.
        if(firstInit){
            onFirstInit();
            firstInit = false;
        }
    }

    protected void onFirstInit(){

    }

    public int getRes(String name) {
        // Resolves a drawable by name within this package; getIdentifier returns 0 when no
        // drawable has that name.
        return getResources().getIdentifier(name, "drawable", getPackageName());
    }

    @Override
    public void optionsReady() {

    }

    @Override
    public void cmsStarted() {

    }

    @Override
    public void startInterstitialAvaiableForActionID(String actionID) {
        // The actionID is not forwarded; the loading manager receives only this activity.
        LoadingManagerNEW.getInstance().startInterstitialAvaiableForActionID(this);
    }

    @Override
    public void startInterstitialUnavaiableForActionID(String actionID) {
        LoadingManagerNEW.getInstance().startInterstitialUnavaiableForActionID(this);
    }

    @Override
    public void videoRewardedAvaiableForActionID(String actionID) {

    }

    @Override
    public void videoRewardedUnavaiableForActionID(String actionID) {

    }

    @Override
    public void videoRewardedForActionID(String actionID) {

    }

    @Override
    public void takeoverADdisplayedForActionID(String actionID) {

    }

    @Override
    public void takeoverADhiddenForActionID(String actionID) {
        // A closed back-button interstitial completes the navigation that onBackPressed deferred
        // by finishing now; the match ignores case.
        if(actionID.equalsIgnoreCase(getBackButtonId())){
            finish();
        }
    }

    @Override
    public void bannerAvaiableForActionID(String actionID) {
        // The banner is requested for the cms_banner resource ID, not the actionID passed in, and
        // the container is found by resource name so layouts without it are simply skipped.
        ViewGroup vg = CMSMain.bannerViewForActionID(this, getString(R.string.cms_banner));
        adView = (RelativeLayout) findViewById(getResources().getIdentifier("adView", "id", getPackageName()));
        if(vg != null && adView != null){
            // Clearing first keeps repeated availability callbacks from stacking banners in the
            // container.
            adView.removeAllViews();
            adView.setVisibility(View.VISIBLE);
            adView.addView(vg);
            adView.requestFocus();
        }
    }

    @Override
    public void bannerUnavaibleForActionID(String actionID) {
        // Only hides the container; the last banner stays attached until the next availability
        // callback replaces it.
        if(adView != null)
            adView.setVisibility(View.GONE);
    }

    @Override
    public void onNeedConsent() {
        LoadingManagerNEW.getInstance().showConsent(this, getString(R.string.privacyPolicyUrl));
    }

    @Override
    public void nativeAvaiableForActionID(String actionID) {

    }

    @Override
    public void nativeUnavaiableForActionID(String actionID) {

    }

    @Override
    public void nativeDidClick(String actionID) {

    }

    /**
     * True only when an active network exists and reports itself connected; getActiveNetworkInfo
     * is queried once for each check.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager conMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return conMgr.getActiveNetworkInfo() != null && conMgr.getActiveNetworkInfo().isConnected();
    }

    public String getBackButtonId() {
        return backButtonId;
    }

    public void setBackButtonId(String backButtonId) {
        this.backButtonId = backButtonId;
    }



    @Override
    public void onResume() {
        super.onResume();
        // A resume marked as back navigation consumes the flag and skips the lock check entirely.
        if(UIApplication.isBack){
            UIApplication.isBack = false;
            isBack();
        }else{
            // Otherwise an armed lock starts the lock screen, and the return skips CMSMain.resume
            // for this resume.
            if(UIApplication.shouldLock){
                startActivity(new Intent(this, LockMainActivity.class));
                return;
            }
        }
        CMSMain.resume(this, this);
    }

    public void isBack(){

    }

    @Override
    public void onPause() {
        super.onPause();
        // Any pause not marked as back navigation arms the lock. Leaving the app, or opening
        // another screen without setting isBack first, therefore shows the lock screen on the next
        // resume.
        if(!UIApplication.isBack) {
            UIApplication.shouldLock = true;
        }
        CMSMain.pause(this);

        LoadingManagerNEW.getInstance().onPause(this);




    }

    @Override
    public void onBackPressed(){
        // With an empty ID the activity closes directly. Otherwise it finishes only when the
        // interstitial cannot be shown; when it is shown, takeoverADhiddenForActionID finishes
        // once the ad closes.
        if(getBackButtonId().equals("")){
            finish();
        }else{
            if(!CMSMain.showInterstitialForActionID(this, getBackButtonId())){
                finish();
            }
        }
    }



    public interface IPermissionInterface{
        void permissionAllowed();
        void permissionDenied();
    }

    /**
     * State of the one pending request. Each checkPermision call overwrites it, so only the most
     * recent request code is matched in the result callbacks.
     */
    private int permissionCode;
    private String permission;
    private String message;
    private String settingsMessage;
    /**
     * Set only by the five-argument checkPermision; the three-argument form resets it to null.
     */
    MasterActivity.IPermissionInterface permissionListener = null;

    /**
     * Hook called when the user declines in one of the follow-up dialogs.
     */
    protected void onDeniedPermission(String permission, int code){

    }

    /**
     * Hook called each time the permission is found granted, including when it was already granted
     * before asking.
     */
    protected void onRequestedPermission(String permission, int code){

    }

    public void checkPermision(String permission, int code, String message){
        // Cleared so that a listener from an earlier request is not told about this one.
        permissionListener = null;


        this.permission = permission;
        this.permissionCode = code;
        this.message = message;
        // An empty message falls back to the storage text. The settings text is always the default
        // in this form.
        if(this.message.equals(""))
            this.message = getString(R.string.permission_storage);
        this.settingsMessage = getString(R.string.permission_storage_save_settings);

        if (ContextCompat.checkSelfPermission(this,permission) != PackageManager.PERMISSION_GRANTED) {


            // The system dialog answers asynchronously in onRequestPermissionsResult with the same
            // code.
            ActivityCompat.requestPermissions(this, new String[]{permission}, code);


        } else {

            onRequestedPermission(permission, code);



        }

    }

    /**
     * settingsMessage is shown after a "don't ask again" denial, and an empty value selects its default.
     * When the permission is already granted, the listener is told synchronously.
     */
    public void checkPermision(String permission, int code, String message, String settingsMessage, MasterActivity.IPermissionInterface i){
        // Stored before the request so the asynchronous result callbacks can reach it.
        this.permissionListener = i;

        this.permission = permission;
        this.permissionCode = code;
        this.message = message;
        this.settingsMessage = settingsMessage;
        if(this.message.equals(""))
            this.message = getString(R.string.permission_storage);
        if(this.settingsMessage.equals(""))
            this.settingsMessage = getString(R.string.permission_storage_save_settings);

        if (ContextCompat.checkSelfPermission(this,permission) != PackageManager.PERMISSION_GRANTED) {


            ActivityCompat.requestPermissions(this, new String[]{permission}, code);


        } else {

            onRequestedPermission(permission, code);
            if(permissionListener != null)
                permissionListener.permissionAllowed();



        }

    }





    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty result array, as from an interrupted request, reaches no callback. Only the
        // first entry is read, which matches the single-permission arrays this class requests.
        if(grantResults.length > 0){


            if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
                // Results for other request codes go only to super.
                if (requestCode == permissionCode) {
                    onRequestedPermission(permission, permissionCode);
                    if(permissionListener != null)
                        permissionListener.permissionAllowed();

                }
            }
            else if(grantResults[0] == PackageManager.PERMISSION_DENIED){
                if(requestCode == permissionCode){
                    // A true rationale means the user refused without "don't ask again". Answering
                    // yes repeats the same request, which returns here again.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                        //denied
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                        alertDialog.setTitle(getString(R.string.permission_denied));
                        alertDialog.setMessage(message);
                        alertDialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(MasterAppCompatActivity.this, new String[]{permission}, permissionCode);

                            }
                        });
                        alertDialog.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onDeniedPermission(permission, permissionCode);
                                if(permissionListener != null)
                                    permissionListener.permissionDenied();
                            }
                        });
                        alertDialog.show();
                    }
                    else {
                        //never ask again
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                        alertDialog.setTitle(getString(R.string.permission_denied));
                        alertDialog.setMessage(settingsMessage);
                        alertDialog.setPositiveButton(getString(R.string.goToSettings), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                // Launched with the permission code so that onActivityResult can
                                // recheck the permission on return.
                                startActivityForResult(intent, permissionCode);

                            }
                        });
                        alertDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onDeniedPermission(permission, permissionCode);
                                if(permissionListener != null)
                                    permissionListener.permissionDenied();
                            }
                        });
                        alertDialog.show();
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


        // On return from settings, the real permission state decides the outcome. A grant follows
        // the normal grant path, while a refusal only notifies the listener, without
        // onDeniedPermission.
        if(requestCode == permissionCode){
            int permissionCheck = ContextCompat.checkSelfPermission(this,
                    permission);
            if(permissionCheck == PackageManager.PERMISSION_GRANTED) {
                onRequestedPermission(permission, permissionCode);
                if(permissionListener != null)
                    permissionListener.permissionAllowed();


            }else{
                if(permissionListener != null)
                    permissionListener.permissionDenied();
            }

        }

    }
}
