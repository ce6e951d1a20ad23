/*
 * Sets up an install with a plain trip file and no migration flag, then runs checkEncryptedFiles.
 * It checks that the file is renamed, stored as one cipher line per plain line, and read back by
 * UtilsFile as the original text. It also checks that a second run leaves the bytes as they were.
 */
package com.dalnetix.drivesmart.encryption;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalnetix.drivesmart.Application;
import com.dalnetix.drivesmart.persistence.FileUtil;
import com.dalnetix.drivesmart.util.UtilsFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class EncryptionManagerTest {

    private static final String TRIP = "time;latitude;longitude;accuracy;heading;speed\n"
            + "1400000001000;41.350135;2.080000;5.000000;0.000000;15.000000\n";

    @Test
    public void oldPlainTripFilesAreEncryptedOnceAndReadBack() throws Exception {
        // Clearing the singleton makes getInstance build a fresh manager for this test.
        ReflectionHelpers.setStaticField(EncryptionManager.class, "instance", null);
        // an install from before the encryption: a plain trip file, and no migration done
        Application.getSharedPreferences().edit().remove(EncryptionManager.KEY_ENCRYPTED_FILES).commit();
        File plain = FileUtil.getTripsFile("path__1400000000.csv");
        Files.write(plain.toPath(), TRIP.getBytes("UTF-8"));
        Application app = (Application) RuntimeEnvironment.getApplication();

        EncryptionManager.getInstance().checkEncryptedFiles(app);

        // The migrated name puts "_encrypted" before the extension, so path__1400000000.csv
        // becomes path__1400000000_encrypted.csv.
        File encrypted = FileUtil.getTripsFile("path__1400000000_encrypted.csv");
        assertFalse(plain.exists());
        String onDisk = new String(Files.readAllBytes(encrypted.toPath()), "UTF-8");
        // Two lines on disk, one for the header and one for the data line, because encryption
        // keeps one cipher line per plain line.
        assertEquals(2, onDisk.split("\n").length);
        assertFalse(onDisk.contains("41.350135"));
        // getStringFromFile decrypts each line and returns TRIP exactly, trailing newline
        // included.
        assertEquals(TRIP, UtilsFile.getStringFromFile(encrypted));
        // a new line is appended encrypted and reads back after the migrated ones
        UtilsFile.addTextToFile(encrypted, "1400000002000;41.350270;2.080000;5.000000;0.000000;15.000000\n");
        assertTrue(UtilsFile.getStringFromFile(encrypted).endsWith(";41.350270;2.080000;5.000000;0.000000;15.000000\n"));

        // The flag now set is what makes the second run a no-op. Comparing the raw bytes shows the
        // file was neither rewritten nor re-encrypted with new IVs.
        assertTrue(Application.getSharedPreferences().getBoolean(EncryptionManager.KEY_ENCRYPTED_FILES, false));
        byte[] migrated = Files.readAllBytes(encrypted.toPath());
        EncryptionManager.getInstance().checkEncryptedFiles(app);
        assertArrayEquals(migrated, Files.readAllBytes(encrypted.toPath()));
        // A dialog was shown during the migration and is closed by the time checkEncryptedFiles
        // returns.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
