/*
 * Lets a logged-in user edit their stored profile and picture, and sends the changes to the
 * server. onCreateView fills the form from the persisted profile, which it keeps in user as the
 * baseline. The save button builds newData from the trimmed fields and compares it with that
 * baseline, then sends an account update, uploads only the image, or just navigates back. Picture
 * selection opens a chooser of camera and gallery apps, and ProcessPhotoTask loads the result off
 * the main thread into the static userImageBitmap. onWebServiceResponse chains the calls: a
 * successful account update persists newData and then uploads the image if one was picked, and
 * wsRequest holds the latest request so onStop can cancel it.
 */
package com.dalnetix.drivesmart.view.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalnetix.drivesmart.Constants;
import com.dalnetix.drivesmart.cn.R;
import com.dalnetix.drivesmart.login.LoginManager;
import com.dalnetix.drivesmart.model.UserProfile;
import com.dalnetix.drivesmart.persistence.FileUtil;
import com.dalnetix.drivesmart.persistence.Persistence;
import com.dalnetix.drivesmart.slidemenu.SlideMenuFragment;
import com.dalnetix.drivesmart.social.SocialNetworks;
import com.dalnetix.drivesmart.zentatix.ZentaTixCTagManager;
import com.dalnetix.drivesmart.util.AdTracker;
import com.dalnetix.drivesmart.util.CombustionTypes;
import com.dalnetix.drivesmart.util.UtilsConnection;
import com.dalnetix.drivesmart.util.UtilsView;
import com.dalnetix.drivesmart.webservices.WebServiceRequest;
import com.dalnetix.drivesmart.webservices.WebServiceRequest.WebServicesCallback;
import com.dalnetix.drivesmart.webservices.WebServices;
import com.dalnetix.drivesmart.webservices.WebServices.RequestType;
import com.dalnetix.drivesmart.webservices.WebServices.ServiceError;
import com.dalnetix.drivesmart.webservices.WebServicesUtil;
import com.dalnetix.drivesmart.widget.ProfileIconView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class EditProfileFragment extends SlideMenuFragment implements Constants, OnClickListener, WebServicesCallback {

    private static final String TAG = EditProfileFragment.class.getSimpleName();

    private ProgressBar imgProgress;
    private TextView txtEmail;
    private EditText txtFirstName;
    private EditText txtLastName;
    private EditText txtPhone;
    private EditText txtAddressNumber;
    private EditText txtAddressStreet;
    private EditText txtAddressCity;
    private EditText txtAddressPostcode;
    private EditText txtVehicleBrand;
    private EditText txtVehicleVersion;
    private TextView txtVehicleCombustion;
    private ProfileIconView profileIcon;
    private View changePassword;
    private View rowEmail;
    private View headerAccount;

    /**
     * Profile read from persistence when the view is built; dataHasChanged compares against it,
     * and the user id written into newData after a successful update comes from it.
     */
    private UserProfile user;
    /**
     * Rebuilt by extractNewData on every save that has network, and persisted only once the server
     * accepts the update.
     */
    private UserProfile newData;
    /**
     * Static, so the picked picture is shared by every instance of this fragment and outlives any
     * one of them; ProcessPhotoTask recycles the previous bitmap before replacing it.
     */
    private static Bitmap userImageBitmap;
    /**
     * Set to true only in ProcessPhotoTask, together with assigning a non-null userImageBitmap,
     * and cleared only after the server accepts an image upload.
     */
    private boolean imageChanged;

    /**
     * Holds a combustion type code, not a list position; openVehicleTypeDialog converts between
     * the two through CombustionTypes.
     */
    private int selectedCombustionType;

    /**
     * Request started by the latest upload call, kept so onStop can cancel it; each new call
     * overwrites it.
     */
    private WebServiceRequest wsRequest;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getActivity().setTitle(R.string.my_account_title_bar);
        ZentaTixCTagManager.sharedTCDemoTagManager().clickEvent("My_profile::::Edit_my_profile", "Mi_perfil::::Editar_mi_perfil", "account_edit");

        View gv = inflater.inflate(R.layout.fragment_edit_profile, null);

        imgProgress = (ProgressBar) gv.findViewById(R.id.imgProgress);
        txtEmail = (TextView) gv.findViewById(R.id.txtEmail);
        txtFirstName = (EditText) gv.findViewById(R.id.txtFirstName);
        txtLastName = (EditText) gv.findViewById(R.id.txtLastName);
        txtPhone = (EditText) gv.findViewById(R.id.txtPhone);
        txtAddressNumber = (EditText) gv.findViewById(R.id.txtAddressNumber);
        txtAddressStreet = (EditText) gv.findViewById(R.id.txtAddressStreet);
        txtAddressCity = (EditText) gv.findViewById(R.id.txtAddressCity);
        txtAddressPostcode = (EditText) gv.findViewById(R.id.txtAddressPostcode);
        txtVehicleBrand = (EditText) gv.findViewById(R.id.txtVehicleBrand);
        txtVehicleVersion = (EditText) gv.findViewById(R.id.txtVehicleVersion);
        txtVehicleCombustion = (TextView) gv.findViewById(R.id.txtVehicleCombustion);
        profileIcon = (ProfileIconView) gv.findViewById(R.id.profileIcon);
        changePassword = gv.findViewById(R.id.changePassword);
        rowEmail = gv.findViewById(R.id.rowEmail);
        headerAccount = gv.findViewById(R.id.headerAccount);


        gv.findViewById(R.id.btnChangePicture).setOnClickListener(this);
        gv.findViewById(R.id.cellVehicleType).setOnClickListener(this);

        profileIcon.setOnClickListener(this);
        changePassword.setOnClickListener(this);

        UtilsView.removeHintOnFocus(txtFirstName);
        UtilsView.removeHintOnFocus(txtLastName);
        UtilsView.removeHintOnFocus(txtPhone);
        UtilsView.removeHintOnFocus(txtAddressNumber);
        UtilsView.removeHintOnFocus(txtAddressStreet);
        UtilsView.removeHintOnFocus(txtAddressCity);
        UtilsView.removeHintOnFocus(txtAddressPostcode);
        UtilsView.removeHintOnFocus(txtVehicleBrand);
        UtilsView.removeHintOnFocus(txtVehicleVersion);


        // selectedCombustionType starts from the stored type, so an untouched selection compares
        // equal at save time.
        user = Persistence.getUserProfile();

        txtEmail.setText(user.getEmail());
        txtFirstName.setText(user.getFirstName());
        txtLastName.setText(user.getLastName());
        txtPhone.setText(user.getPhone());
        txtAddressNumber.setText(user.getAddressNumber());
        txtAddressStreet.setText(user.getAddressStreet());
        txtAddressCity.setText(user.getAddressCity());
        txtAddressPostcode.setText(user.getAddressPostcode());
        txtVehicleBrand.setText(user.getVehicleBrand());
        txtVehicleVersion.setText(user.getVehicleVersion());
        selectedCombustionType = user.getVehicleCombustion();
        txtVehicleCombustion.setText(CombustionTypes.getText(selectedCombustionType));

        // Without a saved picture the icon keeps its default look.
        Bitmap avatar = FileUtil.getUserImageBitmap();
        if (avatar != null)
            profileIcon.setSourceBitmap(avatar);

        // Social accounts get no change-password entry; when the stored user name equals the
        // Twitter network name, the email row and account header are hidden too.
        if (LoginManager.isLoggedWithSocial()) {
            changePassword.setVisibility(View.GONE);

            if (SocialNetworks.Network.twitter.toString().equals(LoginManager.getUserName())) {
                rowEmail.setVisibility(View.GONE);
                headerAccount.setVisibility(View.GONE);
            }

        }

        return gv;
    }

    @Override
    public void onStop() {
        super.onStop();

        // Cancels the request (to avoid leaks)
        if (wsRequest != null) {
            wsRequest.cancelRequest();
            wsRequest = null;
        }
    }

    @Override
    protected boolean needsLogin() {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        disableSlidingMenu();
        // The save action lives in the right button and is handled by onRightButtonClicked.
        enableRightButton(R.string.general_save_button, 1);

    }

    @Override
    public boolean onBackPressed() {

        // Records the cancel event and leaves the back behaviour to the parent class; edits not
        // saved through the right button are never persisted.
        AdTracker.trackEvent("account_edit_cancel", "edit account - cancel");
        return super.onBackPressed();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The picture itself and its button share one action, opening the camera and gallery
            // chooser.
            case R.id.profileIcon:
            case R.id.btnChangePicture:
                AdTracker.trackEvent("account_edit_change_picture", "edit account - change picture");
                ZentaTixCTagManager.sharedTCDemoTagManager().executeEvent("Action", "My_profile::::Edit_my_profile--Change_picture_button", "Mi_perfil::::Editar_mi_perfil--Boton_cambiar_foto", "account_edit_change_picture");
                openSelectImageIntent();
                break;

            case R.id.changePassword:
                switchFragment(new ChangePasswordFragment());
                break;

            case R.id.cellVehicleType:
                openVehicleTypeDialog();
                break;

            default:
                break;
        }

    }

    @Override
    protected void onRightButtonClicked() {
        ZentaTixCTagManager.sharedTCDemoTagManager().executeEvent("Action", "My_profile::::Edit_my_profile--Save_button", "Mi_perfil::::Editar_mi_perfil--Boton_guardar", "account_edit_save");

        // The keyboard is hidden only when some view has focus, because the window token comes
        // from that focused view.
        if (this.getActivity().getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }

        // Without network nothing is extracted or sent, and the user only sees the no-connection
        // dialog.
        if (UtilsConnection.isNetworkAvailable(getActivity())) {

            extractNewData();

            // Changed fields go to the account update, which uploads a new picture afterwards. An
            // unchanged form with a new picture only uploads the picture. Otherwise the screen
            // just closes.
            if (dataHasChanged()) {

                AdTracker.trackEvent("account_edit_save", "edit account - save");

                // The update is sent when the first name is non-empty, or when a last name is
                // present and the full name is non-empty; otherwise an error dialog asks for name
                // and surname and nothing is sent.
                if ((newData.getFirstName() != null && !newData.getFirstName().equals("")) ||
                        (newData.getLastName() != null && !newData.getFullName().equals("")))

                    uploadNewUserData();
                else {

                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.general_error)
                            .setMessage(R.string.create_account_check_name_surname)
                            .setPositiveButton(R.string.general_ok, null)
                            .show();
                }

            } else if (imageChanged)
                uploadImage();
            else
                navigateBack();

        } else
            UtilsConnection.showNoConnectionDialog(getActivity());


    }

    private void openVehicleTypeDialog() {

        final SelectionDialogFragment dialog = new SelectionDialogFragment();
        dialog.setItemPositions(CombustionTypes.getTypesList());
        // Preselects the row of the current type, converting the stored type code into a list
        // index.
        dialog.setSelected(CombustionTypes.getIndexByType(selectedCombustionType));
        dialog.setListener(new SelectionDialogFragment.SelectionDialogListener() {

            @Override
            public void onSelectionDialogResult(int position, boolean isChecked) {

                // position is a list index and is mapped back to the type code. Only the field and
                // the label change here; the value reaches newData at the next save.
                selectedCombustionType = CombustionTypes.getTypeByIndex(position);
                txtVehicleCombustion.setText(CombustionTypes.getText(selectedCombustionType));

                dialog.dismiss();
            }

            @Override
            public void onDismissDialog() {

            }
        });

        FragmentManager fm = getActivity().getSupportFragmentManager();
        dialog.show(fm, "fragment_vehicletypedialog");
        ZentaTixCTagManager.sharedTCDemoTagManager().clickEvent("My_profile::::Edit_my_profile--Edit_Vehicle_Type", "Mi_perfil::::Editar_mi_perfil--Editar_Tipo_Vehiculo", "account_edit_vehicle_type");
    }

    private void extractNewData() {

        // Starts from the persisted profile so that values this form does not show are carried
        // along, then overwrites each form field with its trimmed text.
        newData = Persistence.getUserProfile();
        newData.setFirstName(getText(txtFirstName));
        newData.setLastName(getText(txtLastName));
        newData.setPhone(getText(txtPhone));
        newData.setAddressNumber(getText(txtAddressNumber));
        newData.setAddressStreet(getText(txtAddressStreet));
        newData.setAddressCity(getText(txtAddressCity));
        newData.setAddressPostcode(getText(txtAddressPostcode));
        newData.setVehicleBrand(getText(txtVehicleBrand));
        newData.setVehicleVersion(getText(txtVehicleVersion));
        newData.setVehicleCombustion(selectedCombustionType);
    }

    /**
     * Trims the field and turns an empty result into null, so blank fields are stored as null: "
     * Ana " gives "Ana" and "   " gives null.
     */
    private String getText(EditText element) {

        String text = element.getText().toString().trim();
        if ("".equals(text))
            text = null;

        return text;
    }

    /**
     * True as soon as any form value differs from the baseline user. Strings go through areEqual,
     * so null and "" count as the same, and the combustion type is compared as an int.
     */
    private boolean dataHasChanged() {

        return (!areEqual(user.getFirstName(), newData.getFirstName()) ||
                !areEqual(user.getLastName(), newData.getLastName()) ||
                !areEqual(user.getPhone(), newData.getPhone()) ||
                !areEqual(user.getAddressNumber(), newData.getAddressNumber()) ||
                !areEqual(user.getAddressStreet(), newData.getAddressStreet()) ||
                !areEqual(user.getAddressCity(), newData.getAddressCity()) ||
                !areEqual(user.getAddressPostcode(), newData.getAddressPostcode()) ||
                !areEqual(user.getVehicleBrand(), newData.getVehicleBrand()) ||
                !areEqual(user.getVehicleVersion(), newData.getVehicleVersion()) ||
                user.getVehicleCombustion() != newData.getVehicleCombustion());
    }

    private boolean areEqual(String a, String b) { // Checks nulls and empty strings

        // An empty or null a matches only an empty or null b: null and "" are equal, "" and "x"
        // are not, and "x" against null is false because "x".equals(null) is false.
        if (TextUtils.isEmpty(a))
            return TextUtils.isEmpty(b);

        else
            return a.equals(b);

    }

    private void uploadNewUserData() {

        // The connecting dialog stays up through a chained image upload and is hidden in
        // onWebServiceResponse.
        WebServicesUtil.showConnectingDialog(getActivity(), R.string.message_connecting_account);
        wsRequest = WebServices.updateAccount(newData, this);
    }

    private void uploadImage() {

        // The flag is cleared only when the server has accepted the picture, so a failed or
        // cancelled upload is sent again at the next save.
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Encodes the static bitmap as PNG bytes for the request; both callers reach this only
        // with imageChanged true, which is set only alongside a non-null bitmap.
        userImageBitmap.compress(Bitmap.CompressFormat.PNG, 0 /* ignored for PNG */, stream);
        byte[] image = stream.toByteArray();

        wsRequest = WebServices.uploadImage(image, this);

    }

    private void openSelectImageIntent() {

        // Camera apps are told to write the picture to this temporary file, and ProcessPhotoTask
        // reads it back from there when the result counts as a camera capture.
        Uri outputPictureFileUri = Uri.fromFile(FileUtil.getUserImageTempFile());

        List<Intent> cameraIntents = new ArrayList<Intent>();

        // Camera.
        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        final PackageManager packageManager = getActivity().getPackageManager();
        final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        // Builds one explicit intent per installed camera activity, each carrying the output file
        // URI, so every camera app appears as its own choice in the chooser.
        for (ResolveInfo res : listCam) {
            final String packageName = res.activityInfo.packageName;
            final Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(packageName);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputPictureFileUri);
            cameraIntents.add(intent);
        }

        // Filesystem.
        final Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

        // Chooser of filesystem options.
        final Intent chooserIntent = Intent.createChooser(galleryIntent, getString(R.string.my_account_change_photo_select_source));

        // Add the camera options.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[]{}));

        // The chooser lists the gallery pickers plus the camera intents, and the pick comes back
        // to onActivityResult with REQUEST_CODE_SELECT_PICTURE.
        startActivityForResult(chooserIntent, REQUEST_CODE_SELECT_PICTURE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled picks and other request codes are ignored, leaving the current picture and
        // imageChanged untouched.
        if (requestCode == REQUEST_CODE_SELECT_PICTURE && resultCode == Activity.RESULT_OK)
            new ProcessPhotoTask().execute(data);

    }

    /**
     * Turns the chooser result into a bitmap off the main thread, showing a progress bar in place
     * of the icon meanwhile.
     */
    private class ProcessPhotoTask extends AsyncTask<Intent, Void, Bitmap> {

        @Override
        protected void onPreExecute() {

            profileIcon.setVisibility(View.INVISIBLE);
            imgProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected Bitmap doInBackground(Intent... params) {

            Bitmap result = null;
            Intent data = params[0];

            boolean isCamera;
            // A null result intent is treated as a camera capture, since the picture then sits in
            // the output file. An intent without an action is treated as a gallery pick, and
            // otherwise the action decides.
            if (data == null)
                isCamera = true;
            else {
                final String action = data.getAction();
                if (action == null)
                    isCamera = false;
                else
                    isCamera = action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
            }

            Uri selectedImageUri;
            // Camera pictures are read from the temporary file and gallery picks use the returned
            // URI; with no URI, nothing is loaded and the result stays null.
            if (isCamera)
                selectedImageUri = Uri.fromFile(FileUtil.getUserImageTempFile());
            else {
                if (data == null)
                    selectedImageUri = null;
                else
                    selectedImageUri = data.getData();
            }

            if (selectedImageUri != null)
                result = FileUtil.saveTempUserImage(selectedImageUri, isCamera);

            return result;
        }

        @Override
        protected void onPostExecute(Bitmap result) {

            // On failure the previous picture and imageChanged stay as they were, and only a
            // warning is logged.
            if (result != null) {
                if (userImageBitmap != null)
                    userImageBitmap.recycle();

                userImageBitmap = result;
                profileIcon.setSourceBitmap(userImageBitmap);
                imageChanged = true;

            } else
                Log.w(TAG, "User image is null");

            // The icon comes back and the progress bar goes away in both outcomes.
            profileIcon.setVisibility(View.VISIBLE);
            imgProgress.setVisibility(View.GONE);
        }

    }

    @Override
    public void onWebServiceResponse(RequestType type, ServiceError error, byte[] data, JSONObject json) {

        // Any error hides the dialog and shows the default error alert. newData is left unsaved
        // and imageChanged stays set, so the next save retries.
        if (error == ServiceError.ServiceErrorNone) {

            if (type == RequestType.RequestTypeUpdateAccount) {
                // The user id is copied from the baseline onto newData before it is stored
                // locally. With a picked picture, the image upload follows while the dialog stays
                // up; otherwise the dialog closes and the screen navigates back.
                newData.setUserId(user.getUserId());
                Persistence.saveUserProfile(newData);

                if (imageChanged)
                    uploadImage();
                else {
                    WebServicesUtil.hideConnectingDialog();
                    navigateBack();
                }
            } else if (type == RequestType.RequestTypeUploadImage) {
                imageChanged = false;
                // The picture is confirmed through FileUtil only now, after the server has
                // accepted it; then the screen closes.
                FileUtil.confirmSaveUserImage();

                WebServicesUtil.hideConnectingDialog();
                navigateBack();
            }

        } else {
            WebServicesUtil.hideConnectingDialog();
            WebServicesUtil.showAlertWithDefaultErrorMessage(getActivity(), error);
        }

    }

}
