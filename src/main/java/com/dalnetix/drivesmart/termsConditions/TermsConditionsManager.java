/*
 * Keeps the terms-and-conditions and data-privacy documents available locally and asks for
 * updates. Each load first copies the bundled asset files of that document's folder into the
 * matching app folder, then sends the web service request with this object as the callback.
 * Copying never overwrites a file already present, so files written there earlier are kept.
 * Responses that come back through the callback are ignored, and one lazily created instance is
 * shared through the static getter.
 */
package com.dalnetix.drivesmart.termsConditions;

import android.content.res.AssetManager;
import android.util.Log;

import com.dalnetix.drivesmart.Application;
import com.dalnetix.drivesmart.util.UtilsFile;
import com.dalnetix.drivesmart.webservices.WebServiceRequest;
import com.dalnetix.drivesmart.webservices.WebServices;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONObject;

public class TermsConditionsManager implements WebServiceRequest.WebServicesCallback {


	private static TermsConditionsManager instance;
	public static final String TERMS_FOLDER = "termsandconditions";
	public static final String PRIVACY_FOLDER = "dataprivacy";
	private final String TAG = "termsAndConditions";
	private final AssetManager assets;
	
	private TermsConditionsManager() {
		assets = Application.getContext().getAssets();
		}

	
	public static TermsConditionsManager getTermsAndConditionsInstance(){
		if (instance == null)
			instance = new TermsConditionsManager();
		return instance;
		}

	/**
	 * Actualiza los términos y condiciones y la política de privacidad
	 */
	public void loadTermsAndPrivacy(){
		// Terms are handled before privacy; the two calls don't depend on each other, so the order
		// only decides which request is sent first.
		getTermsAndConditions();
		getPrivacy();
		}
	
	/**
	 * Actualiza los términos y condiciones
	 */
	public void getTermsAndConditions(){
		Log.d(TAG, "** UPDATE TERMS AND CONDITIONS **");
		// Seeding runs synchronously before the request, so the bundled copies are in place before
		// any response can arrive.
		setInitialFile(TERMS_FOLDER);
		WebServices.getTermsAndConditions(this);
    	}
	
	/**
	 * Actualiza la política de privacidad
	 */
	public void getPrivacy(){
		Log.d(TAG, "** UPDATE DATA PRIVACY **");
		setInitialFile(PRIVACY_FOLDER);
		WebServices.getPrivacy(this);	
		}
	

	/**
	 * Copia los archivos iniciales a la carpeta privada de la aplicacion
	 */
	public void setInitialFile(String folderName) {
		try {
			// Lists the entries directly under the asset path; a plain file gives an empty list,
			// so the loop then does nothing.
			String[] files = assets.list(folderName);
			for (String filename : files) {
				boolean creation = true;
				File out;
				File folder = UtilsFile.getFolder(folderName);
				// If creating the target folder fails, creation stays false and this entry is
				// skipped.
				if (!folder.exists())
					creation = folder.mkdir();

				if (creation && filename != null) {
					out = UtilsFile.getFile(folderName, filename);
					boolean exists = out.exists();
					// Only missing files are copied, so a file already in the folder is never
					// replaced.
					if (!exists && !out.isDirectory()) {
						Log.d(TAG, filename + ": Importing initial file...");
						try {

							// Opening or copying a subfolder entry throws, and both catches then
							// treat it as a folder and recurse with the joined asset path; for
							// example, termsandconditions and es become termsandconditions/es.
							InputStream in = assets.open(folderName + "/" + filename);
							OutputStream outs = new FileOutputStream(out);

							try {
								UtilsFile.copyFile(in, outs);
								Log.d(TAG, filename + ": Initial file copied from assets");
							} catch (Exception e) {

								Log.d(TAG, filename + ": Is a directory");
								
								setInitialFile(folderName + "/" + filename);
								
								}
							
							} 
						
						catch (Exception e) {
							Log.d(TAG, filename + ": Is a directory");
							setInitialFile(folderName + "/" + filename);
							}
						
						
						} 
					else
						Log.d(TAG, filename + ": File already exists");
					}
				
				
				}
			
			} 
		catch (FileNotFoundException e) {
			// Raised when the asset folder can't be found; it is logged as a warning, not as an
			// error.
			Log.w(TAG, "Initial folder not found");
			} 
		catch (Exception e) {
			Log.e(TAG, "Error importing initial folder", e);
			}
		}


	/**
	 * Callback al solicitar cualquier servicio de los términos y condiciones;
	 * las respuestas se ignoran
	 */
	@Override
	public void onWebServiceResponse(WebServices.RequestType type, WebServices.ServiceError error,
			byte[] raw_data, JSONObject data) {
		}

	}
