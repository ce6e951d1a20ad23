/*
 * Maps a recorded driving event type to its localized display name.
 */
package com.dalnetix.drivesmart.util;

import android.content.Context;

import com.dalnetix.drivesmart.cn.R;
import com.dalnetix.drivesmart.model.Record;

public class UtilsRecord {

  //Devuelve el nombre del tipo de evento
  public static String getEventTypeNameFromTypeRecord(Context context,Record.RecordTypes recordType){
    // Acceleration, braking and turn types get their string resources; any other type returns this
    // empty string.
    String eventTypeName= "";

    switch (recordType){
      case RecordAcceleration:
        eventTypeName=context.getResources().getString(R.string.general_acceleration);
        break;
      case RecordBrake:
        eventTypeName=context.getResources().getString(R.string.general_braking);
        break;
      case RecordTurn:
        eventTypeName=context.getResources().getString(R.string.general_turns);
        break;
    }
    return eventTypeName;
  }

}
