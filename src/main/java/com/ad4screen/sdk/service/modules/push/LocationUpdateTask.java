/*
 * Sends the device location to the location-update webservice as a SOAP request. prepareRequest
 * checks its inputs and the service state, then writes the XML envelope into requestBody.
 * getRequestBody and getRequestUrl hand over that body and the endpoint from ServiceManager.
 * onResponse reports a success for this webservice type back to ServiceManager.
 */
package com.ad4screen.sdk.service.modules.push;

import android.content.Context;
import android.location.Location;
import android.util.Xml;

import com.ad4screen.sdk.Log;
import com.ad4screen.sdk.config.Configuration2;
import com.ad4screen.sdk.config.ServiceManager;
import com.ad4screen.sdk.config.ServiceManager.WebserviceType;
import com.ad4screen.sdk.common.SdkUtils;
import com.ad4screen.sdk.common.webview.RequestTask;
import com.ad4screen.sdk.service.modules.member.MemberManager;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class LocationUpdateTask extends RequestTask
{
	private final Context context;
	private final String token;
	private final Location location;
	
	/**
	 * Stays null until prepareRequest has written the whole envelope, and stays null whenever it
	 * returns false.
	 */
	private String requestBody;

	public LocationUpdateTask(Context context, String token, Location location)
	{
		super();

		this.context = context;
		this.token = token;
		this.location = location;
	}

	/**
	 * Returns false, building no body, when the token, location or shared id is missing or
	 * ServiceManager says the location webservice is unavailable. Returns true only after the
	 * document is fully written.
	 */
	@Override
	protected boolean prepareRequest()
	{
		if(token == null)
		{
			Log.internal("Push|No token, cancelling location update");
			return false;
		}

		if(location == null)
		{
			Log.internal("Push|No location found, cancelling location update");
			return false;
		}

		Configuration2 config = Configuration2.getInstance(context);

		// The shared id becomes the text of the udid element, so nothing is built without it.
		if(config.sharedId == null)
		{
			Log.warn("Push|No SharedId, not updating location");
			return false;
		}

		// Can we update location ?
		if(!ServiceManager.getInstance(context).isAvailable(WebserviceType.UpdateLocationWebservice))
		{
			Log.debug("Service interruption on LocationUpdateTask");
			return false;
		}

		try
		{
			XmlSerializer serializer = Xml.newSerializer();
			StringWriter writer = new StringWriter();

			MemberManager member = MemberManager.getInstance(context);

			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);

			serializer.setPrefix("SOAP-ENV", "http://schemas.xmlsoap.org/soap/envelope/");
			serializer.setPrefix("tns", "http://www.nimbus.example/Service");
			serializer.setPrefix("soap", "http://schemas.xmlsoap.org/wsdl/soap/");
			serializer.setPrefix("xsi", "http://www.w3.org/2001/XMLSchema-instance");
			serializer.setPrefix("xsd", "http://www.w3.org/2001/XMLSchema");

			serializer.startTag("http://schemas.xmlsoap.org/soap/envelope/", "Envelope");
				serializer.startTag("http://schemas.xmlsoap.org/soap/envelope/", "Body");
					serializer.startTag(null, "updateLocation");

						serializer.startTag(null, "udid").text(config.sharedId).endTag(null, "udid");
						// memberId is written only for a logged-in member; every other element is
						// always written, in this order.
						if(member.isLoggedIn())
							serializer.startTag(null, "memberId").text(member.getMemberId()).endTag(null, "memberId");
						serializer.startTag(null, "deviceToken").text(token).endTag(null, "deviceToken");
						serializer.startTag(null, "partnerId").text(config.partnerId).endTag(null, "partnerId");
						serializer.startTag(null, "privateKey").text(config.privateKey).endTag(null, "privateKey");
						// Numbers are written with String.valueOf, so a latitude of 48.85 becomes
						// the element text "48.85".
						serializer.startTag(null, "latitude").text(String.valueOf(location.getLatitude())).endTag(null, "latitude");
						serializer.startTag(null, "longitude").text(String.valueOf(location.getLongitude())).endTag(null, "longitude");
						serializer.startTag(null, "altitude").text(String.valueOf(location.getAltitude())).endTag(null, "altitude");
						serializer.startTag(null, "horizontalAccuracy").text(String.valueOf(location.getAccuracy())).endTag(null, "horizontalAccuracy");
						serializer.startTag(null, "timestamp").text(String.valueOf(SdkUtils.getTimestamp())).endTag(null, "timestamp");
						serializer.startTag(null, "timezone").text(config.timezone).endTag(null, "timezone");

					serializer.endTag(null, "updateLocation");
				serializer.endTag("http://schemas.xmlsoap.org/soap/envelope/", "Body");
			serializer.endTag("http://schemas.xmlsoap.org/soap/envelope/", "Envelope");
			serializer.endDocument();

			requestBody = writer.toString();

			return true;
		}
		catch(Exception e)
		{
			// Any serializer failure is logged and ends in false; requestBody is assigned only
			// after endDocument, so a half-written body is never kept.
			Log.error("Push|Could not build message to send to Nimbus", e);
		}

		return false;
	}

	@Override
	protected String getRequestBody()
	{
		return requestBody;
	}

	@Override
	protected String getRequestUrl()
	{
		return ServiceManager.getInstance(context).getUrl(WebserviceType.UpdateLocationWebservice);
	}

	/**
	 * Only the success is recorded; the response text itself is not read.
	 */
	@Override
	protected void onResponse(String result)
	{
		ServiceManager.getInstance(context).reportSuccess(WebserviceType.UpdateLocationWebservice);
	}

	/**
	 * Failures are not reported to ServiceManager, unlike successes in onResponse.
	 */
	@Override
	protected void onError(Throwable e)
	{
		// Do nothing
	}
}
