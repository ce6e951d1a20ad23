/*
 * Builds and reads NDEF text records. createRecord packs a status byte, the language code and the
 * text into a well-known text record, and createNDefMessageFromText pairs it with an application
 * record for the package. readFromNdefMessage decodes each record's payload back to a string
 * through getTextData.
 */
package com.dalnetix.drivesmart.util;

import android.content.Context;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.os.Build;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class UtilsNFC {

    /**
     * The status byte holds only the language length, 2 for "en", leaving the UTF-16 bit clear.
     * The text bytes use the platform default charset. "hi" gives a payload of 1 + 2 + 2 = 5
     * bytes.
     */
    public static  NdefRecord createRecord(String text) throws UnsupportedEncodingException {
        String lang       = "en";
        byte[] textBytes  = text.getBytes();
        byte[] langBytes  = lang.getBytes("US-ASCII");
        int    langLength = langBytes.length;
        int    textLength = textBytes.length;
        byte[] payload    = new byte[1 + langLength + textLength];

        // set status byte (see NDEF spec for actual bits)
        payload[0] = (byte) langLength;

        // copy langbytes and textbytes into payload
        System.arraycopy(langBytes, 0, payload, 1, langLength);
        System.arraycopy(textBytes, 0, payload, 1 + langLength, textLength);

        return new NdefRecord(NdefRecord.TNF_WELL_KNOWN,  NdefRecord.RTD_TEXT,  new byte[0], payload);
    }

    /**
     * Returns null below API level 14 or if encoding fails; otherwise the text record comes first
     * and the application record second.
     */
    public static NdefMessage createNDefMessageFromText(Context context, String text){
        NdefMessage msg = null;
        try {
            NdefRecord textNDef = UtilsNFC.createRecord(text);
            if (Build.VERSION.SDK_INT >= 14) {
                String bundle = context.getPackageName();
                Log.d("nfcTests", "BUNDLE ID --> " + bundle);
                NdefRecord appNDef = NdefRecord.createApplicationRecord(bundle);
                msg = new NdefMessage(new NdefRecord[]{textNDef, appNDef});

            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return msg;
    }

    //read Ndef from cardNFC
    public static List<String> readFromNdefMessage( NdefMessage ndefMsg ){
        // Every record is decoded as text whatever its type; entries keep record order, and a null
        // payload yields a null entry.
        List<String> messages=new ArrayList<String>();

        NdefRecord records[] = ndefMsg.getRecords();
        for ( int i=0; i<records.length; i++) {
            NdefRecord record = records[i];
            messages.add(i, getTextData(record.getPayload()));
        }
        return messages;
    }

    public static String getTextData( byte[] payload ){
        String text = null;
        if ( payload != null ) {                                       //check that payload is not null
            try {
                // For a payload from createRecord the first byte is 2, so UTF-8 is chosen and the
                // text starts at offset 3.
                String textEncoding = ( ( payload[0]  &  128 ) == 0 ) ? "UTF-8" : "UTF-16";    //get encoding type         UTF bit is in byte payload[0]
                int    languageCodeLength =   payload[0]  &  0x3f;                  //bit 0-5 indicate the len of the language code
                text = new String(payload, languageCodeLength + 1, payload.length - languageCodeLength - 1,  textEncoding);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return text;

    }
}
