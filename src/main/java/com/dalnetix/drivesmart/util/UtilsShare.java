/*
 * Reads a phone number from the contact picked through an activity result intent.
 */
package com.dalnetix.drivesmart.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

public class UtilsShare{

    public static String getNumberFromIntent(Context context, Intent data) {
        String phoneNo = null ;
        try {
            Log.d("contacts","HEMOS SELECCIONADO UN CONTACTO!");
            Uri uri = data.getData();
            // Queries every column of the returned URI and keeps the number from the last row. A
            // URI with no rows gives null, and any exception while querying or reading also gives
            // null.
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);

            //Get the phone number
            while (cursor.moveToNext()) {
                String contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
                phoneNo = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                Log.d("contacts", "CONTACTO --> **" + contactName + "--> "+phoneNo+"**");
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("contacts", "ERROR GETTING THE CONTACT PHONE NUMBER");
            phoneNo = null;
        }
        return phoneNo;
    }
}
