/*
 * Runs on the given Looper and turns queued messages into SDK calls. A String in obj goes to the
 * SDK's handleLog. Any other message is an event: its CustomEvent ordinal is in arg1 and its
 * fields are in the data Bundle. The SDK is held weakly, so messages handled after it is collected
 * are dropped. Each event kind is checked for its required fields before reportEvent; start and
 * active events are wrapped in prepare and finish.
 */
package com.galvizo.square.api;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.galvizo.square.utils.Order;

import java.lang.ref.WeakReference;

final class EventHandler
  extends Handler
{
  private final WeakReference<SquareSdk> sdkRef;

  protected EventHandler(Looper looper, SquareSdk sdk)
  {
    super(looper);
    this.sdkRef = new WeakReference(sdk);
  }

  private void dispatchEvent(SquareSdk sdk, Bundle data, CustomEvent event)
  {
    String userId = null;
    // Each Bundle read has its own try, so one bad key leaves the others readable; a missing key
    // gives null, or 0 for timer.
    try{userId = data.getString("userId");}catch (Exception e){}
    Order order = null;
    long timer = 0L;
    try{timer = data.getLong("timer");}catch (Exception e){}
    try{order= (Order)data.getSerializable("order");}catch (Exception e){}
    try{data.getString("exception");}catch (Exception e){}

    switch (event) {
    case ADREG:
    case ADLOGIN:
    	
      if (TextUtils.isEmpty(userId)) {
        sdk.logger.error("GalviZoConvMobi userId cann't be null!");
      }else{
        sdk.reportEvent(sdk, userId, order, timer, event);
      }
      break;
    case ADORDER:
    case ADPURCHASE:
    	
      if (TextUtils.isEmpty(userId))
        sdk.logger.error("GalviZoConvMobi userId cann't be null!");
      else if (order == null)
        sdk.logger.error("GalviZoConvMobi order cann't be null!");
      else {
        sdk.reportEvent(sdk, userId, order, timer, event);
      }
      break;
    case ADSTART:
    case ADACTIVE:
    	//TODO  userId可能为空
      sdk.prepare();

      sdk.reportEvent(sdk, userId, order, timer, event);

      sdk.finish();
      break;
    case ADCUSTOM1:
    case ADCUSTOM2:
    case ADCUSTOM3:
    case ADCUSTOM4:
    case ADCUSTOM5:
      sdk.reportEvent(sdk, userId, order, timer, event);
    }
  }

  public void handleMessage(Message message)
  {
    super.handleMessage(message);
    SquareSdk galvizoSdk = this.sdkRef.get();
    if (galvizoSdk == null){
      return;
    }
    Object payload = message.obj;
    if ((payload != null) && (payload instanceof String)) {
      galvizoSdk.handleLog(payload.toString());
      return;
    }
    // arg1 must be a valid ordinal; a value outside values() throws
    // ArrayIndexOutOfBoundsException.
    dispatchEvent(galvizoSdk, message.getData(), CustomEvent.values()[message.arg1]);
  }
}
