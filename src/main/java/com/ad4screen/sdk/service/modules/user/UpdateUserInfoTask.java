/*
 * Sends a SOAP request that stores key/value pairs either for the device or for the logged-in
 * member. buildMessage checks preconditions and writes the XML envelope into the body field.
 * getBody and getUrl then supply that body and the update-preferences endpoint taken from
 * ServiceManager. getBody returns null until buildMessage has succeeded. A successful response
 * reports uptime for that webservice to ServiceManager.
 */
package com.ad4screen.sdk.service.modules.user;

import android.content.Context;
import android.os.Bundle;
import android.util.Xml;

import com.ad4screen.sdk.Log;
import com.ad4screen.sdk.config.Configuration2;
import com.ad4screen.sdk.config.ServiceManager;
import com.ad4screen.sdk.common.webview.RequestTask;
import com.ad4screen.sdk.service.modules.member.Member;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * Task for updating user information on the server side.
 * 
 */
public class UpdateUserInfoTask extends RequestTask
{
    
	private final Context context;
	/**
	 * Null until buildMessage finishes the whole document.
	 */
	private String body;
	private final Bundle values;
	/**
	 * True selects member mode: it adds memberId to the request, requires a logged-in member and
	 * switches the log prefix to updateMemberInfo.
	 */
	public boolean member = false;
	/**
	 * Used only as a prefix in log messages.
	 */
	private String action = "updateDeviceInfo";
	/**
	 * C'tor
	 */
    public UpdateUserInfoTask(Context context, Bundle values, boolean member)
    {
        super();
        this.context = context;
        this.values = values;
        this.member = member;
        if (this.member)
        {
        	this.action = "updateMemberInfo";
        }
    }
    

	@Override
	protected boolean buildMessage()
	{
	    Configuration2 config = Configuration2.getInstance(context);
        // This local shadows the member field, which is why the flag is read as this.member below.
        Member member = Member.getInstance(context);
        
        String sharedId = config.sharedId;
        // Without a shared identifier the request cannot name the user, so no body is built.
        if (sharedId == null)
        {
            Log.warn(action + "|No sharedId, skipping user info update");
            return false;
        }
        if (this.member && !member.isLoggedIn())
        {
            Log.warn("updateMemberInfo|No member logged in. Please use login method before updating member information");
            return false;
        }
        
        // Check service interruption
        if (!ServiceManager.getInstance(context).isAvailable(ServiceManager.WebserviceType.UpdateUserPreferencesWebservice))
        {
            Log.debug("Service interruption on UpdateUserPreferencesTask");
            return false;
        }
        
        // Build request body
        try
        {
            XmlSerializer serializer = Xml.newSerializer();
            final StringWriter stringWriter = new StringWriter();
            serializer.setOutput(stringWriter);
            // The second argument sets standalone="yes" in the XML declaration.
            serializer.startDocument("UTF-8", true);
            serializer.setPrefix("SOAP-ENV", "http://schemas.xmlsoap.org/soap/envelope/");
            serializer.setPrefix("tns", "http://www.exampleco.example/Service");
            serializer.setPrefix("soap", "http://schemas.xmlsoap.org/wsdl/soap/"); // Unused
            serializer.setPrefix("xsi", "http://www.w3.org/2001/XMLSchema-instance"); // Unused
            serializer.setPrefix("xsd", "http://www.w3.org/2001/XMLSchema"); // Unused
            
            serializer.startTag("http://schemas.xmlsoap.org/soap/envelope/", "Envelope");
            serializer.startTag("http://schemas.xmlsoap.org/soap/envelope/", "Body");
            // Passing a null namespace writes these request elements without a prefix, unlike the
            // SOAP Envelope and Body.
            serializer.startTag(null, "updateUserRequest");

            serializer.startTag(null, "partnerId");
            serializer.text(config.partnerId);
            serializer.endTag(null, "partnerId");

            serializer.startTag(null, "sharedId");
            serializer.text(sharedId);
            serializer.endTag(null, "sharedId");
            
            // In device mode the request is identified by partnerId and sharedId alone.
            if (this.member)
            {
                serializer.startTag(null, "memberId");
                serializer.text(member.getMemberId());
                serializer.endTag(null, "memberId");
            }

            serializer.startTag(null, "valueList");
                        
            // user values
            for (String name : values.keySet())
            {
                serializer.startTag(null, "value");
                serializer.attribute(null, "key", name);
                serializer.text(values.get(name).toString());
                serializer.endTag(null, "value");
                
            }
            
            serializer.endTag(null, "valueList");            
            serializer.endTag(null, "updateUserRequest");
            serializer.endTag("http://schemas.xmlsoap.org/soap/envelope/", "Body");
            serializer.endTag("http://schemas.xmlsoap.org/soap/envelope/", "Envelope");
            
            serializer.endDocument();
            
            // body is assigned only after endDocument, so a failure partway through leaves any
            // earlier body unchanged.
            body = stringWriter.toString();
            
            return true;
        }
        catch (Exception e)
        {
            // Any exception during serialization, including IllegalArgumentException or
            // IllegalStateException from the serializer, reports failure rather than propagating.
            Log.error(action +"|Could not build message to send to Exampleco", e);
            return false;
        }
        
	}

	@Override
	protected String getBody()
	{
		return body;
	}

	@Override
	protected String getUrl()
	{
		// The endpoint is looked up on each call, so it follows ServiceManager's current
		// configuration.
		return ServiceManager.getInstance(context).getUrl(ServiceManager.WebserviceType.UpdateUserPreferencesWebservice);
	}

	@Override
	protected void onError(Throwable t)
	{

	}

	@Override
	protected void onSuccess(String content)
	{
		// Report service uptime
		ServiceManager.getInstance(context).reportUptime(ServiceManager.WebserviceType.UpdateUserPreferencesWebservice);
	}

}
