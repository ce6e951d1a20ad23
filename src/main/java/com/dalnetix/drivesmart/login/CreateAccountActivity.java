/*
 * Collects a name, an e-mail and a password for a new account, checks them locally, and sends a
 * NewAccount through WebServices.createNewAccount with this activity as the callback. Tapping the
 * terms text opens LegalsActivity for a result, and an OK result ticks the terms box. A successful
 * new-account response opens LoginActivity with the activation popup flag, the display name and
 * the e-mail, then leaves this screen. Other responses go to the LoginActivity handler.
 */
package com.dalnetix.drivesmart.login;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ad4screen.sdk.Tag;
import com.dalnetix.drivesmart.Constants;
import com.dalnetix.drivesmart.galviZo.GalviZoManager;
import com.dalnetix.drivesmart.cn.R;
import com.dalnetix.drivesmart.model.NewAccount;
import com.dalnetix.drivesmart.zentatix.ZentaTixCTagManager;
import com.dalnetix.drivesmart.util.AdTracker;
import com.dalnetix.drivesmart.util.UtilsJSON;
import com.dalnetix.drivesmart.util.UtilsLanguage;
import com.dalnetix.drivesmart.util.UtilsLogin;
import com.dalnetix.drivesmart.util.UtilsView;
import com.dalnetix.drivesmart.webservices.WebServices;
import com.dalnetix.drivesmart.webservices.WebServicesUtil;

import org.json.JSONObject;

@Tag(name="CreateAccountActivity")
public class CreateAccountActivity extends LoginActivity implements Constants, View.OnClickListener{

	private static final String TAG = CreateAccountActivity.class.getSimpleName();
	
	public static final String KEY_NEED_ACTIVATION_POPUP = "need_activation_popup";
	public static final String KEY_CREATED_USER_NAME = "created_user_name";
	public static final String KEY_CREATED_EMAIL = "created_email";

	public static final String PARAMETER_BOOLEAN_TEXT = "areAccepted";

	/**
	 * A final int set from a constant is a compile-time constant, which is what lets
	 * onActivityResult use it as a case label.
	 */
	public final int REQUEST_TERMS_ACCEPTED = 246810;

	private EditText txtEmail;
	private EditText txtPassword;
	private EditText txtConfirm;
	private CheckBox checkTerms;
	private TextView txtTerms;
	private CheckBox checkNewsletter;
	/**
	 * Kept between the request and its response, because onWebServiceResponse reads the name,
	 * surname and e-mail from it.
	 */
	private NewAccount account;
	private EditText txtName;
	private EditText txtSurname;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AdTracker.trackEvent("create_account", "Create account screen");

		// Removes the window background so it is not drawn under the layout.
		getWindow().setBackgroundDrawable(null);

		setContentView(R.layout.fragment_create_account);

		((TextView)this.findViewById(R.id.actionBarTitle)).setText(R.string.create_account_title_bar);

		txtEmail = (EditText) findViewById(R.id.txtEmail);
		txtPassword = (EditText) findViewById(R.id.txtPassword);
		txtConfirm = (EditText) findViewById(R.id.txtConfirm);
		checkTerms = (CheckBox)findViewById(R.id.checkTerms);
		txtTerms = (TextView)findViewById(R.id.txtTerms);  
		checkNewsletter = (CheckBox)findViewById(R.id.checkNewsletter);
		txtName = (EditText)findViewById(R.id.txtName);
		txtSurname = (EditText)findViewById(R.id.txtSurname);

		findViewById(R.id.btnDirect).setOnClickListener(this);
		
		//Cambiamos los hints al llegar al foco.
		UtilsView.removeHintOnFocus(txtEmail);
		UtilsView.removeHintOnFocus(txtPassword);
		UtilsView.removeHintOnFocus(txtConfirm);

		String textTerms = getResources().getString(R.string.create_account_terms_and_conditions_read_underline);
		UtilsView.underlineContainedStringInTextView(txtTerms, textTerms);
		txtTerms.setOnClickListener(this);
		
		// The newsletter box may be absent from the layout, so both this tag event and
		// setNewsletter are guarded. The event sends 1 when the box is checked and 0 otherwise.
		if(checkNewsletter != null)
		ZentaTixCTagManager.sharedTCDemoTagManager().clickEvent("Account::Sign-up::Create_account", "Cuenta::Registro::Crear_cuenta",
				"create_account_screen", checkNewsletter.isChecked()? 1:0);
	}

	@Override
	public void onBackPressed() {
		AdTracker.trackEvent("create_account_cancel", "maybe later");

		super.onBackPressed();
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		
		if(id == R.id.btnDirect){
				createAccountDirect();
				ZentaTixCTagManager.sharedTCDemoTagManager().executeEvent("Navigation",
						"Account::Sign-up::Create_account--Create_my_account_button", "Cuenta::Registro::Crear_cuenta--Boton_crear_mi_cuenta",
						"create_account");
				
		}else if(id == R.id.txtTerms){
				Intent intentTerms = new Intent(this,LegalsActivity.class);				
				intentTerms.putExtra("titleId", R.string.settings_terms);
				intentTerms.putExtra("folderName", "termsandconditions");
				intentTerms.putExtra("name", "TermsAndConditions");
				startActivityForResult(intentTerms,REQUEST_TERMS_ACCEPTED);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	
		// Only the terms request is handled, and only RESULT_OK ticks the box; cancelling leaves
		// the box as the user set it.
		switch(requestCode){
		
			case REQUEST_TERMS_ACCEPTED:
	
				if(resultCode == RESULT_OK){
					
					checkTerms.setChecked(true);
					
				}
				break;
		}
	}

	private void createAccountDirect(){

		String name = txtName.getText().toString();
		String surname = txtSurname.getText().toString(); 
		String email = txtEmail.getText().toString();
		String password = txtPassword.getText().toString();
		String confirmPassword = txtConfirm.getText().toString();

		int messageId = -1;
		// Computed before the checks below. A value of 0 means the password passes; any other
		// value is used directly as the message resource.
		int passwordValidation = UtilsLogin.isCorrectPassword(password, true);

		// The first failing check wins, in this order: name, e-mail present, password present,
		// e-mail format, passwords match, terms, password rules. Only both name fields being empty
		// fails, so a surname alone passes. For example, name "", surname "Lee" and an empty
		// e-mail show the required-e-mail message.
		if(name.isEmpty() && surname.isEmpty()){
			messageId = R.string.create_account_check_name_surname;
		}else if(email.isEmpty()){
			messageId = R.string.create_account_required_email;
		}else if(password.isEmpty()){
			messageId = R.string.create_account_required_password;
		}else if(!WebServicesUtil.validateEmail(email)){
			messageId = R.string.create_account_invalid_email;
		}else if (!password.equals(confirmPassword)) {
			messageId = R.string.create_account_passwords_dont_match;
		} else if (!checkTerms.isChecked()) {
			messageId = R.string.create_account_accept_terms;
		} else if (passwordValidation != 0) {
			messageId = passwordValidation;
		}

		// -1 means no check failed; the connecting dialog is shown before the request is sent.
		if (messageId == -1) {

			//-----------Wait, connecting to server---------
			WebServicesUtil.showConnectingDialog(this, R.string.message_connecting_server);

			//-----------Create new Account---------

			account = new NewAccount();

			account.setName(name);
			account.setSurname(surname);
			// The e-mail doubles as the account's user name.
			account.setUserName(email);
			account.setLanguage(UtilsLanguage.getCurrentLanguageCode());
			if(checkNewsletter != null)
			account.setNewsletter(checkNewsletter.isChecked());
			account.setPassword(password);

			//Creamos nueva cuenta.
			WebServices.createNewAccount(account, this);

		} else {
			new AlertDialog.Builder(this)
			.setTitle(R.string.general_error)
			.setMessage(messageId)
			.setPositiveButton(R.string.general_ok, null)
			.show();
		}

	}

	@Override
	public void onWebServiceResponse(WebServices.RequestType requestType, WebServices.ServiceError serviceError,
			byte[] response, JSONObject jsonResponse) {

		if(serviceError == WebServices.ServiceError.ServiceErrorNone
				&& requestType == WebServices.RequestType.RequestTypeNewAccount){

				//Analytics
				GalviZoManager.getInstance().registerEvent(UtilsJSON.getUserIdFromJSON(jsonResponse));

				Intent intent = new Intent(this, LoginActivity.class);
				intent.putExtra(KEY_NEED_ACTIVATION_POPUP, true);
				// Falls back to the surname when no first name was entered, which the validation
				// allows.
				String name = account.getName().isEmpty() ? account.getSurname() : account.getName();
				intent.putExtra(KEY_CREATED_USER_NAME, name);
				intent.putExtra(KEY_CREATED_EMAIL, account.getUserName());
				startActivity(intent);
				// Leaves this screen through the same onBackPressed path as the back key, which
				// also records the create_account_cancel event.
				onBackPressed();
		}else {
			// Errors and other request types go to the LoginActivity handler.
			super.onWebServiceResponse(requestType, serviceError, response, jsonResponse);	
		}
	}
}
