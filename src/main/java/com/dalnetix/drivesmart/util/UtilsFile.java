/*
 * File-system helpers: appending text to files with optional encryption, reading it back, copying
 * and deleting files and folders, saving bitmaps, bytes and properties, and resolving paths under
 * the app's storage. Files whose names end in _encrypted.csv are the encrypted ones: writes pass
 * text through EncryptionManager.encrypt and reads decrypt each line separately. Most methods log
 * failures and return null or nothing rather than throw.
 */
package com.dalnetix.drivesmart.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.dalnetix.drivesmart.Application;
import com.dalnetix.drivesmart.cn.R;
import com.dalnetix.drivesmart.encryption.EncryptionManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Properties;

public class UtilsFile {

    private static final String TAG = "encrypt";

    /**
     * Appends when the file exists and creates it otherwise; no newline is added. Encryption needs
     * both the encryption_is_available flag and the _encrypted.csv suffix.
     */
    public static void addTextToFile(final File file, String text) {
        try {
            FileWriter fw = new FileWriter(file, file.exists());
            if(Application.getContext().getResources().getBoolean(R.bool.encryption_is_available) && file.getName().endsWith("_encrypted.csv")) {
                text = EncryptionManager.getInstance().encrypt(text);
                Log.d(TAG, "textEncrypted --> " + text);
            }
            fw.append(text);
            fw.close();
        }
        catch (Exception e) {
            Log.e(TAG, "Error writing to file", e);
        }
    }

    /**
     * For a missing file or a read error, returns the message "File not found" or "Error reading
     * from file" as the text itself, not null. Every line gets a trailing newline, including the
     * last.
     */
    public static String getStringFromFile(final File file) {
        String text = "";

        if(!file.exists()) {
            Log.d(TAG, "File not found");
            text = "File not found";
        }
        else {
            try {
                final FileInputStream is = new FileInputStream(file);
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                StringBuilder sb = new StringBuilder();
                String str;
                while (((str = reader.readLine()) != null)) {
                    // Encrypted files hold one encrypted record per line.
                    if (file.getName().endsWith("_encrypted.csv"))
                        str = EncryptionManager.getInstance().decrypt(str);
                    sb.append(str).append("\n");
                }
                text = sb.toString();
                is.close();
            } catch (Exception e) {
                Log.e(TAG, "Error reading from file", e);
                text = "Error reading from file";
            }

        }
        return text;
    }

    public static void deleteDir(File dir) {
        // Deletes children depth first, so each directory is empty by the time its own delete
        // runs.
        if (dir.isDirectory()) {
            for (File child : dir.listFiles()) {
                deleteDir(child);
            }
        }

        dir.delete();
    }

    /**
     * Closes both streams when done, so callers cannot reuse them.
     */
    public static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1){
            out.write(buffer, 0, read);
        }

        in.close();
        out.flush();
        out.close();
    }

    public static File copyFileToDir(File from, File targetDir) {
        File target = null;
        // Returns null when the source is missing; otherwise the target keeps the source's name
        // and is returned even if the copy later fails.
        if(!from.exists())
            return target;

        target = new File(targetDir, from.getName());
        copyFileToFile(from, target);

        return target;
    }

    public static void copyFileToFile(File from, File to) {
        if(!from.exists()) return;
        // Creates missing parent folders so that FileOutputStream can open the target.
        if(!to.getParentFile().exists()) to.getParentFile().mkdirs();

        try {
            InputStream in = new FileInputStream(from);
            OutputStream out = new FileOutputStream(to);

            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0){
                out.write(buf, 0, len);
            }
            in.close();
            out.close();

        } catch(Exception ex) {
            Log.e(TAG, "Error copying file", ex);
        }

    }

    /**
     * Returns null for a missing file or any load error, so callers need to check the result
     * before use.
     */
    public static Properties loadProperties(File filePath) {
        if(!filePath.exists()) {
            Log.w(TAG, "Properties file not found");
            return null;
        }

        try {
            Properties properties = new Properties();
            InputStream inputStream = new FileInputStream(filePath);
            properties.load(inputStream);
            inputStream.close();

            return properties;
        } catch (Exception e) {
            Log.e(TAG, "Failed to open properties file", e);
        }

        return null;
    }

    public static void saveProperties(Properties p, File filePath) {
        try {
            FileOutputStream fos = new FileOutputStream(filePath);
            p.store(fos, null);
            fos.close();
        } catch(Exception e) {
            Log.e(TAG, "Error saving properties file", e);
        }
    }

    public static void saveBitmapToFile(Bitmap image, File destFile) {
        try {
            FileOutputStream fos = new FileOutputStream(destFile);
            image.compress(Bitmap.CompressFormat.PNG, 0 /*ignored*/, fos);
            fos.close();
        } catch(Exception e) {
            Log.e(TAG, "Error saving image", e);
        }
    }

    /**
     * Overwrites destFile and returns its file Uri, or null if the write failed.
     */
    public static Uri saveBytesToFile(byte[] bytes, File destFile) {
        Uri file = null;
        try {
            FileOutputStream fos = new FileOutputStream(destFile);
            fos.write(bytes);
            fos.close();
            file = Uri.fromFile(destFile);
        } catch(Exception e) {
            Log.e(TAG, "Error saving bytes", e);
        }
        return file;
    }

    /**
     * The file comes from getDir, which already creates it; the Uri is returned even if
     * compressing fails, and null only when getDir returned null.
     */
    public static Uri getURIFromBitmap(Bitmap bitmapImage, String imageName){

        File myExternalFile = getDir(Application.getContext(), imageName);
        Uri file = null;
        if (myExternalFile != null) {
            try {

                FileOutputStream fos = new FileOutputStream(myExternalFile);
                // Use the compress method on the BitMap object to write image to the OutputStream
                bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();

            } catch (Exception e) {
                e.printStackTrace();
            }
            file = Uri.fromFile(myExternalFile);
        }
        return file;
    }

    /**
     * Uses the app's external files folder when external storage is mounted, otherwise a private
     * internal folder named "Drive Images"; in both cases it creates an empty file of that name
     * and returns it, or returns null on IOException.
     */
    public static File getDir(Context context, String imageName){

        try {
            File myExternalFile = null;
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                myExternalFile = new File(context.getExternalFilesDir(null).getAbsolutePath(), imageName);
            } else {
                ContextWrapper cw = new ContextWrapper(context.getApplicationContext());
                File directory = cw.getDir("Drive Images", Context.MODE_PRIVATE);
                myExternalFile = new File(directory, imageName);
            }
            if (!myExternalFile.exists()) {
                myExternalFile.createNewFile();
            }
            myExternalFile.setWritable(true);
            return myExternalFile;
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return null;
    }

    /**
     * Deletes everything inside f but keeps f itself; a missing path or a plain file is left
     * alone.
     */
    public static void emptyDir(File f){
        if (f.exists()) {
            if(f.isDirectory()){
                for (String child : f.list()){
                    deleteDir(new File(f,child));
                }
            }
        }
    }

    /**
     * Returns the path filesDir/folderName/fileName; the file itself is not created here.
     */
    public static File getFile(String folderName, String fileName) {
        Context context = Application.getContext();
        File f = new File(context.getFilesDir() + File.separator + folderName + File.separator);
        f.getParentFile().mkdirs();
        return new File(f, fileName);
    }

    public static File getFolder(String folderName) {
        Context context = Application.getContext();
        File f = new File(context.getFilesDir() + File.separator + folderName + File.separator);
        f.getParentFile().mkdirs();
        return f;
    }

    /**
     * Returns the text after the last dot: "a.tar.gz" gives "gz", while a leading-dot name such as
     * ".nomedia" or a name with no dot gives an empty string.
     */
    public static String getExtensionFile(File file){
        String ext = "";
        int i = file.getName().lastIndexOf('.');
        if (i > 0)
            ext = file.getName().substring(i+1);
        return ext;
    }

    /**
     * Writes the same text twice, encrypted into the first file and plain into the second,
     * appending to both; unlike addTextToFile it encrypts regardless of the availability flag or
     * the file name.
     */
    public static void addTextToFiles(final File fileEncrypted, final File fileNotEncripted, String text) {
        try {
            FileWriter fwEn = new FileWriter(fileEncrypted, fileEncrypted.exists());
            FileWriter fwNotEn = new FileWriter(fileNotEncripted, fileNotEncripted.exists());
            String textEn = EncryptionManager.getInstance().encrypt(text);
            fwEn.append(textEn);
            fwEn.close();
            fwNotEn.append(text);
            fwNotEn.close();
        }
        catch (Exception e) {
            Log.e(TAG, "Error writing to file", e);
        }
    }
}
