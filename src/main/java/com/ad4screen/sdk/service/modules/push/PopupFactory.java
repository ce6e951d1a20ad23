/*
 * Turns a PushMessage into display objects and a system notification. buildTemplate makes the
 * landing-page format that a popup's open button targets, and buildPopup builds the two-button
 * popup around it. showNotification passes the message texts, with app-level fallbacks, to
 * NotificationHelper. Every method is static and the class keeps no state.
 */
package com.ad4screen.sdk.service.modules.push;

import android.app.PendingIntent;
import android.content.Context;

import com.ad4screen.sdk.R;
import com.ad4screen.sdk.common.SdkUtils;
import com.ad4screen.sdk.common.notification.NotificationHelper;
import com.ad4screen.sdk.displayformat.Display;
import com.ad4screen.sdk.displayformat.DisplayFormat;
import com.ad4screen.sdk.displayformat.LandingPageDisplayFormat;
import com.ad4screen.sdk.display.format.PopupDisplayFormat;
import com.ad4screen.sdk.service.modules.push.model.PushMessage;

public final class PopupFactory
{
    /**
     * Callback called when showNotification is done.
     */
    public interface Callback
    {
        void onDone();
    }

    /**
     * Returns null when the push has no url, so a caller has no landing page to attach.
     */
    public static LandingPageDisplayFormat buildTemplate(Context context, PushMessage pushPopup) {
		// Only build a template when the push has a landing page URL
		LandingPageDisplayFormat interstitialTemplate = null;
		
		if(pushPopup.url != null)
		{
			interstitialTemplate = new LandingPageDisplayFormat();

			// Build Landing page properties
            interstitialTemplate.id = pushPopup.id;
            interstitialTemplate.openType = pushPopup.openType;

			interstitialTemplate.display = new Display();
			interstitialTemplate.display.url = pushPopup.url;
			interstitialTemplate.display.templateName = "com_ad4screen_sdk_template_interstitial";
            
		}
		
		return interstitialTemplate;
    }

    /**
     * Button "0" carries the dismiss label and gets no target; button "1" carries the open label
     * and targets mainTemplate, which is null when buildTemplate found no url. Labels from the
     * push take precedence over the a4s_popup_dismiss and a4s_popup_open resource strings.
     */
    public static PopupDisplayFormat buildPopup(Context context, PushMessage pushPopup, DisplayFormat mainTemplate) {

        //Build Popup
        PopupDisplayFormat popup = new PopupDisplayFormat();
        popup.id = pushPopup.id;
        popup.message = pushPopup.content;

        popup.buttons = new PopupDisplayFormat.Button[2];
        popup.buttons[0] = new PopupDisplayFormat.Button();
        popup.buttons[0].id = "0";

        if(pushPopup.dismissButtonLabel == null)
            popup.buttons[0].label = context.getString(R.string.a4s_popup_dismiss);
        else
            popup.buttons[0].label = pushPopup.dismissButtonLabel;

        popup.buttons[1] = new PopupDisplayFormat.Button();
        popup.buttons[1].id = "1";

        if(pushPopup.openButtonLabel == null)
            popup.buttons[1].label = context.getString(R.string.a4s_popup_open);
        else
            popup.buttons[1].label = pushPopup.openButtonLabel;

        popup.buttons[1].target = mainTemplate;

        return popup;
    }


	/*
	 * Builds the notification for this push and shows it; the callback is handed on to the notification helper.
	 */
	public static void showNotification(Context context, PendingIntent contentIntent, PushMessage push, Callback callback) 
	{
		int icon = SdkUtils.getAppIcon(context);

		String ticker = push.content;
		String title = push.title;
		String appTitle = SdkUtils.getAppName(context);
		// A null or empty appTitle falls back to the application name, while bigTitle always uses
		// the application name.
		if(push.appTitle != null && push.appTitle.length() > 0)
		{
			appTitle = push.appTitle;
		}
		String bigTitle = SdkUtils.getAppName(context);
		
		String bigText = null;
		if(push.bigText != null)
		{
			bigText = push.bigText;
		}
		
		String image = null;
		if(push.imageUrl != null)
		{
			image = push.imageUrl;
		}

		// push.content fills two argument slots as ticker; bigText and image stay null when the
		// push lacks them, and the callback is invoked by the helper, not here.
		NotificationHelper.impl.show(context, push.notificationStyle, push.notificationId, icon, push.sound, ticker, ticker, title, appTitle, bigTitle, bigText, image, contentIntent, callback);

	}
}
