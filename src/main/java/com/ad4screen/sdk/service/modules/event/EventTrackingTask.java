/*
 * Builds a SOAP request that reports one tracking event, a numeric type plus string details, and
 * reads the server's reply. buildRequest checks that the event web service is enabled and that a
 * shared id exists, then serializes the envelope into the message field that getMessage returns;
 * until buildRequest has succeeded, getMessage yields null. getEndpoint takes the URL from
 * ServiceManager for the same web service type. handleResponse parses the reply with
 * ErrorResponseHandler and reports success to ServiceManager only when no error text was found.
 */
package com.ad4screen.sdk.service.modules.event;

import android.content.Context;
import android.util.Xml;

import com.ad4screen.sdk.Log;
import com.ad4screen.sdk.config.Configuration2;
import com.ad4screen.sdk.config.ServiceManager;
import com.ad4screen.sdk.common.StringUtils2;
import com.ad4screen.sdk.common.webview.RequestTask;
import com.ad4screen.sdk.service.modules.member.Member;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

public class EventTrackingTask extends RequestTask
{
    /**
     * Used for each ServiceManager and Member lookup, so those singletons are fetched on every
     * call rather than kept.
     */
    private final Context context;

    /**
     * Supplies partnerId, sharedId, source and sourceTimestamp for the request body.
     */
    private final Configuration2 config;

    /**
     * Event type
     */
    private final long eventType;

    /**
     * Array string of event details
     */
    private final String[] details;

    /**
     * Web services message
     */
    private String message;

    /**
     * Construct the server call to trigger an event
     * 
     * @param context Android context
     * @param config configuration
     * @param type event type
     * @param details event details
     */
    public EventTrackingTask(final Context context, final Configuration2 config, final long type, final String... details)
    {
        this.context = context;
        this.eventType = type;
        this.config = config;
        this.details = details;
    }

    /*
     * (non-Javadoc)
     * @see com.ad4screen.sdk.common.webview.RequestTask#buildRequest()
     */
    @Override
    protected boolean buildRequest()
    {
        boolean ret = false;
        // Both early exits return false without setting message.
        if(!ServiceManager.getInstance(context).isEnabled(ServiceManager.WebserviceType.EventWebservice))
        {
            Log.debug("Service interruption on EventTrackingTask");
            return ret;
        }

        // The shared id becomes the udid element, so no request can be built without it.
        if(config.sharedId == null)
        {
            Log.warn("Ad4Screen|SharedId is undefined, cannot send event");
            return ret;
        }
        try
        {
            XmlSerializer serializer = Xml.newSerializer();
            StringWriter writer = new StringWriter();
            final Member member = Member.getInstance(context);

            // create xml message as a string
            serializer.setOutput(writer);
            // The true argument writes standalone="yes" into the XML declaration.
            serializer.startDocument("UTF-8", true);
            serializer.setPrefix("SOAP-ENV", "http://schemas.xmlsoap.org/soap/envelope/");
            serializer.setPrefix("tns", "http://www.ad4screen/Service");
            serializer.setPrefix("soap", "http://schemas.xmlsoap.org/wsdl/soap/");
            serializer.setPrefix("xsi", "http://www.w3.org/2001/XMLSchema-instance");
            serializer.setPrefix("xsd", "http://www.w3.org/2001/XMLSchema");
            // Envelope and Body are in the SOAP envelope namespace, which the serializer writes
            // with the SOAP-ENV prefix set above.
            serializer.startTag("http://schemas.xmlsoap.org/soap/envelope/", "Envelope");
            serializer.startTag("http://schemas.xmlsoap.org/soap/envelope/", "Body");
            // The payload elements carry no namespace.
            serializer.startTag(null, "sendMsgEvents");
            serializer.startTag(null, "partnerId").text(config.partnerId).endTag(null, "partnerId");
            serializer.startTag(null, "version").text("A3.0.8").endTag(null, "version");
            serializer.startTag(null, "udid").text(config.sharedId).endTag(null, "udid");
            // source and sourceTimestamp are written as a pair, and only when source is non-null.
            if(config.source != null)
            {
                serializer.startTag(null, "source").text(config.source).endTag(null, "source");
                serializer.startTag(null, "sourceTimestamp").text(config.sourceTimestamp).endTag(null, "sourceTimestamp");
            }
            if(member.hasMemberId())
            {
                serializer.startTag(null, "memberId").text(member.getMemberId()).endTag(null, "memberId");
            }
            // The type is written in decimal, so type 12 yields <eventType>12</eventType>.
            serializer.startTag(null, "eventType").text(String.valueOf(eventType)).endTag(null, "eventType");
            serializer.startTag(null, "details");
            // A null details array still produces an empty details element; details "a" and "b"
            // produce two string children in that order.
            if(details != null)
            {
                for(String detail : details)
                {
                    serializer.startTag(null, "string").text(detail).endTag(null, "string");
                }
            }
            serializer.endTag(null, "details");
            serializer.endTag(null, "sendMsgEvents");
            serializer.endTag("http://schemas.xmlsoap.org/soap/envelope/", "Body");
            serializer.endTag("http://schemas.xmlsoap.org/soap/envelope/", "Envelope");
            serializer.endDocument();
            // message is assigned only after the whole document is written, so a failure part way
            // leaves it unchanged.
            message = writer.toString();
            ret = true;
        }
        catch(Exception e)
        {
            // Any exception from the serializer or member lookup ends here and the method returns
            // false.
            Log.error("Ad4Screen|Could not build message to send to Ad4Screen", e);
        }
        return ret;
    }

    /*
     * (non-Javadoc)
     * @see com.ad4screen.sdk.common.webview.RequestTask#getMessage()
     */
    @Override
    protected String getMessage()
    {
        return message;
    }

    /*
     * (non-Javadoc)
     * @see com.ad4screen.sdk.common.webview.RequestTask#getEndpoint()
     */
    @Override
    protected String getEndpoint()
    {
        return ServiceManager.getInstance(context).getUrl(ServiceManager.WebserviceType.EventWebservice);
    }

    /*
     * (non-Javadoc)
     * @see com.ad4screen.sdk.common.webview.RequestTask#handleError(java.lang.Throwable)
     */
    @Override
    protected void handleError(Throwable e)
    {
        // Errors are ignored here
    }

    /*
     * (non-Javadoc)
     * @see com.ad4screen.sdk.common.webview.RequestTask#handleResponse(java.lang.String)
     */
    @Override
    protected void handleResponse(String response)
    {
        // Parse server response
        try
        {
            ErrorResponseHandler responseHandler = new ErrorResponseHandler();

            SAXParserFactory factory = SAXParserFactory.newInstance();
            // The handler matches the error element by its local name
            factory.setNamespaceAware(true);
            SAXParser parser = factory.newSAXParser();
            // The handler resets its state in startDocument, so each parse starts with error set
            // to null.
            parser.parse(new InputSource(new StringReader(response)), responseHandler);
            // A null error means no error element held non-blank text; for example a reply
            // containing <error> </error> still counts as success, because the trimmed text is
            // empty.
            if(responseHandler.error == null)
            {
                Log.debug("Ad4Screen|Send Ad4Screen event Success { " + eventType + ", [ " + StringUtils2.join(",", details) + " ]}");
                // Success is reported only on this path; a server error is logged without being
                // reported.
                ServiceManager.getInstance(context).reportSuccess(ServiceManager.WebserviceType.EventWebservice);

            }
            else
                Log.error("Ad4Screen|Send Ad4Screen event Failure { " + eventType + ", [ " + StringUtils2.join(",", details) + " ]} with error : " + responseHandler.error);
        }
        catch(ParserConfigurationException e)
        {
            // Parser setup failures are logged internally, and neither success nor failure is
            // reported.
            Log.internal("Ad4Screen|Ad4Screen Event Service response parsing error!", e);
        }
        catch(SAXException e)
        {
            // A malformed reply lands here rather than in the failure branch above.
            Log.internal("Ad4Screen|Ad4Screen Event Service response SAX error!", e);
        }
        catch(IOException e)
        {
            // Reading the in-memory reply is the only I/O in this parse, yet such an exception is
            // logged as the service being unreachable.
            Log.error("Ad4Screen|Ad4Screen Event Service could not be reached!", e);
        }
    }
}
