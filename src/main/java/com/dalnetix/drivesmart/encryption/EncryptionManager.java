/*
 * Replaces plain CSV files under the user, trips and app directories with copies whose names carry
 * the "_encrypted" suffix, and wraps AESCipher for single strings. The singleton is created on
 * first use. Its constructor takes the application context and initializes AESCipher, so this
 * happens before any encrypt or decrypt call. A stored preference flag makes the folder pass run
 * at most once.
 */
package com.dalnetix.drivesmart.encryption;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.dalnetix.drivesmart.Application;
import com.dalnetix.drivesmart.cn.R;
import com.dalnetix.drivesmart.persistence.FileUtil;
import com.dalnetix.drivesmart.util.UtilsAppVersion;
import com.dalnetix.drivesmart.util.UtilsApplication;
import com.dalnetix.drivesmart.util.UtilsFile;

import java.io.File;

public class EncryptionManager {

	public static final String KEY_ENCRYPTED_FILES = "are_files_encrypted";
	public static final String ENCRYPTED_FILENAME = "_encrypted";

	
	private OnEncryptionListener listener;
	private static Context context;

	public static interface OnEncryptionListener{		
		public void OnEncryptionStarted();		
		public void OnEncryptionFinished();		
	}
		
	private static EncryptionManager instance = null;
    public static EncryptionManager getInstance() {
    	if(instance == null)
    		instance = new EncryptionManager();
    	
    	return instance;
    }
    
    private EncryptionManager(){
		context = Application.getContext();    	
		initEncryption();
    }
    
    /**
     * Runs on the calling thread and calls OnEncryptionStarted, then OnEncryptionFinished, even
     * when nothing is converted. The pass needs three things: the flag unset, the version
     * comparing as "<" against "1.9", and encryption_is_available true. Because encryptFolder
     * catches its own exceptions, the flag is stored whenever the three calls return.
     */
    public void checkEncryptedFiles(OnEncryptionListener l){
    	
    	listener = l;
    	listener.OnEncryptionStarted();

    	String version = UtilsApplication.getAppVersionOnly(context);
		Log.d("encrypt", "current version --> "+version);

    	if(!Application.getSharedPreferences().getBoolean(KEY_ENCRYPTED_FILES, false)){
    		
    		if(UtilsAppVersion.compare(version, "1.9").equals("<")){
    			
    			if(context.getResources().getBoolean(R.bool.encryption_is_available)){
			    	encryptFolder(FileUtil.getUserDir());
			    	encryptFolder(FileUtil.getTripsDir());
			    	encryptFolder(FileUtil.getAppDir());
			    	
			    	SharedPreferences prefs = Application.getSharedPreferences();		    	
			    	prefs.edit().putBoolean(KEY_ENCRYPTED_FILES, true).commit();
    			}
    		}
    	}		
    	listener.OnEncryptionFinished();
    }
    
	public void initEncryption(){
		AESCipher.init(context);
	}
	
	/**
	 * Returns the input unchanged when the resource disables encryption, and null is also passed
	 * through.
	 */
	public String encrypt(String aString){
		
		if(!context.getResources().getBoolean(R.bool.encryption_is_available))
			return aString;
		
		return aString != null ? AESCipher.encrypt(aString) : aString;
	}
	
	public String decrypt(String aString){
		
		return AESCipher.decrypt(aString);
	}
    	
	/**
	 * Each conversion changes the directory, so the listing is taken again from the start.
	 * Converted files are skipped on later passes because their base names end with the suffix.
	 * With a.csv and b.csv, three passes run: one for each file and a last one that finds nothing
	 * left.
	 */
	private void encryptFolder(File aFolder){

		try {

			if(aFolder.isDirectory()){
				for(int h = 0; h < aFolder.listFiles().length; h++){

					// The folder content changed, so the listing is started again
					if(generateEncryptedStrings(aFolder.listFiles()[h])){			    		
						encryptFolder(aFolder);
						break;
					}
				}
			}
			else{
				generateEncryptedStrings(aFolder);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private boolean generateEncryptedStrings(File aFile){
		
		String filename = aFile.getName().replaceFirst("[.][^.]+$", "");
		Log.d("encrypt", "filename = "+filename);
		if(!filename.endsWith(ENCRYPTED_FILENAME)){        			
			if(UtilsFile.getExtensionFile(aFile).equalsIgnoreCase("csv")){
				
        		Log.d("encrypt", "** Trying to encrypt "+filename+" **");
        		
        		// Every ".csv" in the absolute path is replaced, so "/data/log.csv" becomes
        		// "/data/log_encrypted.csv".
        		String new_filename = aFile.getAbsolutePath().replace(".csv", ENCRYPTED_FILENAME+".csv");
        		File new_file = new File(new_filename);
        		
				String fileText = UtilsFile.getStringFromFile(aFile);
				
				UtilsFile.addTextToFile(new_file, fileText);
				
        		Log.d("encrypt", "** new file --> "+new_filename+" created **");
				
				UtilsFile.deleteDir(aFile);
				
        		Log.d("encrypt", "** "+aFile.getName()+" DELETED **");
        		return true;
			}
		}
		
		return false;
	}	
}
