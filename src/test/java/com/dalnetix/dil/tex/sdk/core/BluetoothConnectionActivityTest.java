/*
 * Tests BluetoothConnectionActivity and the SDK's OBD2 polling against the Robolectric Bluetooth
 * adapter. The paired reader's socket is answered by FakeElm327, a thread that replies to each
 * command ending in a carriage return. SdkHost.reset clears the SDK's singletons before and after
 * each test, and SdkHost.pump and await deliver service intents and advance the looper clock. A
 * trip is started through DataHandler before the activity opens; picking the reader in the dialog
 * starts polling, and uploadBuffer writes the readings into the obd2 table. Other tests cover a
 * socket that closes, no paired device, and the device list kept across saved state.
 */
package com.dalnetix.dil.tex.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Parcel;

import com.dalnetix.dil.tex.sdk.DataHandler;
import com.dalnetix.dil.tex.sdk.SdkHost;
import com.dalnetix.dil.tex.sdk.core.util.AxaDataSqliteHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BluetoothConnectionActivityTest {

    private Application app;
    private BluetoothAdapter adapter;
    private BluetoothDevice reader;
    private FakeElm327 elm;

    @Before
    public void setUp() throws Exception {
        SdkHost.reset();
        // The app's start-up (its encryption check) shows the connecting dialog; it is not this screen's.
        org.robolectric.shadows.ShadowAlertDialog.reset();
        app = RuntimeEnvironment.getApplication();
        // Granted up front, so the code under test can make its Bluetooth connect calls.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // readerListSurvivesTheSavedState expects this same address at the end of the item label.
        reader = adapter.getRemoteDevice("00:1D:A5:68:98:8B");
    }

    @After
    public void tearDown() throws Exception {
        SdkHost.reset();
        // Only tests that paired the reader started a FakeElm327; the interrupt wakes it from its
        // sleep and ends its loop.
        if (elm != null) {
            elm.interrupt();
        }
    }

    /** Pairs the reader and starts the ELM327 at the other end of its socket. */
    private BluetoothSocket pairedReaderAnswering() throws IOException {
        // The reader is the only bonded device, so it is item 0 in the picker.
        shadowOf(adapter).setBondedDevices(Set.of(reader));
        BluetoothSocket socket = reader.createRfcommSocketToServiceRecord(UUID.randomUUID());
        // FakeElm327 reads what the app writes into the socket and answers through the socket's
        // input side.
        elm = new FakeElm327(shadowOf(socket));
        elm.start();
        return socket;
    }

    @Test
    public void chosenObd2ReaderIsInitialisedAndPolledIntoFixObd2Rows() throws Exception {
        pairedReaderAnswering();
        DataHandler handler = DataHandler.getService(app);
        // Every obd2 row must carry this trip id; the pump delivers the service intents that
        // startTracking queued.
        String tripId = handler.startTracking();
        SdkHost.pump();

        ActivityController<BluetoothConnectionActivity> activity =
                Robolectric.buildActivity(BluetoothConnectionActivity.class).setup();
        AlertDialog devices = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Pick the OBD2 reader", shadowOf(devices).getTitle());
        // Picking the one listed reader must finish the activity; the polling then runs without
        // it.
        shadowOf(devices).clickOnItem(0);
        assertTrue(activity.get().isFinishing());
        // Three speed requests mean that polling has come round again after the first; the 30 s
        // limit is wall-clock time.
        SdkHost.await("two rounds of OBD2 polling", 30000, () -> elm.count("010D2") >= 3);
        // The first ten commands are checked in order: the reset twice, then the AT set-up
        // commands, then the first speed request.
        assertEquals(List.of("ATZ", "ATZ", "ATDP", "ATS0", "ATL0", "ATAT0", "ATST10", "ATSPA0", "ATE0", "010D2"),
                new ArrayList<>(elm.seen).subList(0, 10));

        handler.uploadBuffer();
        SdkHost.pump();
        // uploadBuffer followed by a pump moves the buffered readings into the obd2 table read
        // here.
        List<String[]> rows = AxaDataSqliteHelper.getInstance(app).getObd2Dao()
                .queryRaw("SELECT speed, rpm, load, temp, trip_id FROM obd2").getResults();
        assertTrue(rows.size() >= 2);
        for (String[] row : rows) {
            // Each row must hold the values decoded from FakeElm327's replies; the load is
            // compared on its first four characters, so float digits after 49.8 do not matter.
            assertEquals(List.of("30", "1726", "49.8", "50", tripId),
                    List.of(row[0], row[1], row[2].substring(0, 4), row[3], row[4]));
        }
    }

    @Test
    public void readerThatHangsUpIsReportedLost() throws Exception {
        BluetoothSocket socket = pairedReaderAnswering();
        DataHandler.getService(app).startTracking();
        SdkHost.pump();
        Robolectric.buildActivity(BluetoothConnectionActivity.class).setup();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        SdkHost.await("OBD2 polling", 30000, () -> elm.count("010D2") >= 1);

        // Closing the feeder ends the input stream the app reads from, as when the reader hangs
        // up; the test then waits for the toast that reports the loss.
        shadowOf(socket).getInputStreamFeeder().close();
        SdkHost.await("the lost link", 10000,
                () -> "Device connection was lost".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void noPairedReaderClosesWithoutAList() {
        ActivityController<BluetoothConnectionActivity> activity =
                Robolectric.buildActivity(BluetoothConnectionActivity.class).setup();
        // No bonded device was set, so the activity finishes at once.
        assertTrue(activity.get().isFinishing());
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        // A dialog may still be there, but it must not be the reader picker.
        assertTrue(latest == null || !"Pick the OBD2 reader".contentEquals(shadowOf(latest).getTitle()));
    }

    @Test
    public void readerListSurvivesTheSavedState() {
        shadowOf(adapter).setBondedDevices(Set.of(reader));
        ActivityController<BluetoothConnectionActivity> activity =
                Robolectric.buildActivity(BluetoothConnectionActivity.class).setup();
        Bundle state = new Bundle();
        activity.saveInstanceState(state);
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // The saved state is written to a Parcel and read back, so everything the activity saves
        // must survive parcelling.
        Bundle restored = Bundle.CREATOR.createFromParcel(parcel);

        // The restored activity rebuilds the picker from the saved state alone: one item, ending
        // with the reader's address.
        Robolectric.buildActivity(BluetoothConnectionActivity.class).setup(restored);
        CharSequence[] items = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
        assertEquals(1, items.length);
        assertTrue(items[0].toString().endsWith("00:1D:A5:68:98:8B"));
    }

    /** An ELM327 reader at the other end of the socket: replies to each command it gets. */
    private static final class FakeElm327 extends Thread {
        /**
         * Filled on this thread and read by the test thread; count copies it first through the
         * ArrayList constructor, which takes the list's lock, instead of iterating it without one.
         */
        final List<String> seen = Collections.synchronizedList(new ArrayList<>());
        private final InputStream mCommands;
        private final OutputStream mReplies;

        FakeElm327(ShadowBluetoothSocket socket) {
            // The sink yields the bytes the app wrote; the feeder supplies the bytes the app
            // reads.
            mCommands = socket.getOutputStreamSink();
            mReplies = socket.getInputStreamFeeder();
        }

        int count(String command) {
            return Collections.frequency(new ArrayList<>(seen), command);
        }

        @Override
        public void run() {
            StringBuilder command = new StringBuilder();
            try {
                while (true) {
                    // The app writes without flushing, so a blocking read would wait up to 1 s.
                    if (mCommands.available() == 0) {
                        Thread.sleep(5);
                        continue;
                    }
                    int c = mCommands.read();
                    // A command ends at '\r'; any other character is added to the command being
                    // built.
                    if (c != '\r') {
                        command.append((char) c);
                        continue;
                    }
                    String cmd = command.toString();
                    command.setLength(0);
                    seen.add(cmd);
                    // Each reply ends with "\r\r>", the ELM327 prompt that marks the end of an
                    // answer.
                    mReplies.write((reply(cmd) + "\r\r>").getBytes(StandardCharsets.US_ASCII));
                    mReplies.flush();
                }
            } catch (IOException | InterruptedException e) {
                // the test is over
            }
        }

        private static String reply(String cmd) {
            switch (cmd) {
                case "ATZ": return "ELM327 v1.5";
                case "010D2": return "410D1E";   // 30 km/h
                case "010C2": return "410C1AF8"; // 1726 rpm
                case "01041": return "41047F";   // 49.8 %
                case "01051": return "41055A";   // 50 degrees C
                // Any other AT command gets OK, and any other request gets NO DATA.
                default: return cmd.startsWith("AT") ? "OK" : "NO DATA";
            }
        }
    }
}
