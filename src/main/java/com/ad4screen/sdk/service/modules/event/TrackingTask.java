/*
 * Builds a SOAP tracking request from device configuration, member state and device identifiers,
 * posts it, and applies the XML reply to local configuration. Control starts in prepare, which
 * checks that the tracking webservice is available and then calls buildParameters; that method
 * fills the shared parameters list and finishes only once the asynchronous idfv lookup answers.
 * The callback serializes the list into requestBody and posts it to getUrl. onSuccess parses the
 * reply into a TrackingResponse and takes one of three paths: refused, server error, or success.
 * On success it updates ServiceManager and DeviceConfiguration and forwards results to the
 * listener.
 */
package com.ad4screen.sdk.service.modules.event;

import android.util.Xml;

import com.ad4screen.sdk.A4S;
import com.ad4screen.sdk.A4SService;
import com.ad4screen.sdk.Log;
import com.ad4screen.sdk.config.DeviceConfiguration;
import com.ad4screen.sdk.config.ServiceManager;
import com.ad4screen.sdk.common.DeviceUtils;
import com.ad4screen.sdk.common.RequestParameter;
import com.ad4screen.sdk.common.webview.RequestTask;
import com.ad4screen.sdk.plugins.AdvertiserPlugin;
import com.ad4screen.sdk.plugins.PluginLoader;
import com.ad4screen.sdk.service.modules.member.Member;
import com.ad4screen.sdk.service.modules.event.model.ServiceInterruption;
import com.ad4screen.sdk.service.modules.tracking.model.DispatchRules;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Results go out only through the listener, which may be null, so every listener call is guarded
 * by a null check.
 */
public class TrackingTask extends RequestTask {
    /**
     * Supplies the Context used for every configuration, member and ServiceManager lookup, and the
     * identifiers object that provides the idfv.
     */
    private final A4SService.Controller service;

	private final TrackingListener listener;

	/**
	 * onRefused fires for a non-empty status tag other than "continue"; onFailure fires for a
	 * serialization error, an error tag in the reply, or a transport failure; onFacebookIdUpdated
	 * fires only when the received fb value differs from the stored one.
	 */
	public interface TrackingListener {
		void onSharedId(String sharedId);
		void onDispatchRules(DispatchRules rules);
		void onFailure();
        void onRefused();
        void onFacebookIdUpdated(String appId);
	}

    /**
     * Set only in the prepare callback after serialization succeeds, so getBody returns null until
     * then.
     */
    private String requestBody;

    /**
	 * Instantiates a new tracking task.
	 * @param service 	The A4Service reference
	 * @param listener 	The listener that will be called
	 */
	public TrackingTask(A4SService.Controller service, TrackingListener listener) {
        setAsync(false); // Sync
        this.service = service;
		this.listener = listener;
	}

    /**
     * Kept as a field rather than a local, because the idfv callback appends to it and passes this
     * same list on to the request builder.
     */
    ArrayList<RequestParameter> parameters = new ArrayList<>();

    /**
     * Appends the fixed fields first, then the optional ones, and leaves idfv and sharedId for
     * last; the callback is invoked from inside the getIdfv result, not before this method
     * returns.
     */
    private void buildParameters(final A4S.Callback<ArrayList<RequestParameter>> callback) {
        final DeviceConfiguration configuration = DeviceConfiguration.getInstance(service.getContext());
        Member member = Member.getInstance(service.getContext(), true);

        String connect;
        // Sent as the "connect" parameter; any state other than wifi, including no connection at
        // all, is reported as "cell".
        if (DeviceUtils.isWifiConnected(service.getContext())) {
            connect = "wifi";
        } else {
            connect = "cell";
        }

        // The order of this list is the order of the child tags in the request body.
        Collections.addAll(parameters,
                new RequestParameter("trackingCount", String.valueOf(configuration.trackingCount)),
                new RequestParameter("openCount", String.valueOf(configuration.openCount)),
                new RequestParameter("version", configuration.version),
                new RequestParameter("partnerId", configuration.partnerId),
                new RequestParameter("deviceModel", configuration.deviceModel),
                new RequestParameter("screenSize", configuration.screenSize),
                new RequestParameter("screenDensity", configuration.screenDensity),
                new RequestParameter("deviceSystemVersion", configuration.deviceSystemVersion),
                new RequestParameter("appname", configuration.appName),
                new RequestParameter("region", configuration.region),
                new RequestParameter("country", configuration.country),
                new RequestParameter("countryCode", configuration.countryCode),
                new RequestParameter("language", configuration.language),
                new RequestParameter("bundleVersion", configuration.bundleVersion),
                new RequestParameter("displayAppname", configuration.displayAppName),
                new RequestParameter("ip", configuration.ip),
                new RequestParameter("creationTime", configuration.creationTime),
                new RequestParameter("connect", connect)
        );

        // Retrieve the Google play services plugin (if there's one)
        if(configuration.trackDeviceIds) {
            // Returns null when the plugin is not present, in which case only the androidid
            // fallback below applies.
            AdvertiserPlugin advertiserPlugin = (AdvertiserPlugin) PluginLoader.getPlugin("com.ad4screen.sdk.plugins.GooglePlayServices.AdvertiserId", 1);
            String advertiserId = null;
            if(advertiserPlugin != null) {
                // Get the advertiser ID
                Log.debug("AdvertiserPlugin|Looking for an advertiser id..");
                advertiserId = advertiserPlugin.getId(service.getContext());
                if (advertiserId != null) {
                    Log.debug("AdvertiserPlugin|Advertiser id returned from plugin : " + advertiserId);
                    parameters.add(new RequestParameter("idfa", advertiserId));
                }

                // Get the limit ad tracking enabled
                boolean limitAdTrackingEnabled = advertiserPlugin.isLimitAdTrackingEnabled(service.getContext());
                // The value is the inverse of the limit flag: if limit-ad-tracking is on, "false"
                // is sent.
                parameters.add(new RequestParameter("idfaEnabled", String.valueOf(!limitAdTrackingEnabled)));
            }
            // Send Android ID if advertising ID is null
            if (advertiserId == null) {
                // This covers both a missing plugin and a plugin that returned no id, so with
                // trackDeviceIds set exactly one of idfa or androidid is sent; with it unset,
                // neither is sent.
                Log.debug("TrackingTask|No Advertiser id found, using android id : " + configuration.androidId);
                parameters.add(new RequestParameter("androidid", configuration.androidId));
            }
        }

        // Get the referer (if there's one)
        if (configuration.referrer != null) {
            parameters.add(new RequestParameter("referrer", configuration.referrer));
        }

        // Get the source (if there's one)
        if (configuration.source != null) {
            parameters.add(new RequestParameter("source", configuration.source));
            // The timestamp is only sent together with a non-null source.
            parameters.add(new RequestParameter("sourceTimestamp", configuration.sourceTimestamp));
        }

        // Add memberId (if there's one)
        if (member.hasMemberId()) {
            parameters.add(new RequestParameter("memberId", member.getMemberId()));
        }

        // Getting IDFV
        service.getIdentifiers().getIdfv(new A4S.Callback<String>() {
            @Override
            public void onResult(String idfv) {
                // idfv is persisted on the configuration as well as sent; sharedId is read at this
                // moment, so it carries whatever value the configuration holds when the callback
                // runs.
                parameters.add(new RequestParameter("idfv", idfv));
                configuration.setIdfv(idfv);
                parameters.add(new RequestParameter("sharedId", configuration.sharedId));
                callback.onResult(parameters);
            }

            @Override
            public void onError(int i, String s) {

            }
        });
    }

    @Override
	protected boolean prepare() {
        // While ServiceManager reports the tracking webservice as interrupted, no parameters are
        // built and nothing is posted.
        if (!ServiceManager.getInstance(this.service.getContext()).isAvailable(ServiceManager.WebserviceType.TrackingWebservice)) {
            Log.debug("Service interruption on TrackingTask");
			return false;
		}

        buildParameters(new A4S.Callback<ArrayList<RequestParameter>>() {
            @Override
            public void onResult(ArrayList<RequestParameter> parameters) {
                try {
                    // Serialization happens inside the callback because the parameter list is
                    // complete only once the idfv has arrived.
                    XmlSerializer xml = Xml.newSerializer();

                    StringWriter writer = new StringWriter();
                    xml.setOutput(writer);

                    xml.startDocument("UTF-8", false);
                    xml.setPrefix("SOAP-ENV", "http://schemas.xmlsoap.org/soap/envelope/");
                    xml.setPrefix("tns", "http://www.ad4screen/Service");
                    xml.setPrefix("soap", "http://schemas.xmlsoap.org/wsdl/soap/");
                    xml.setPrefix("xsi", "http://www.w3.org/2001/XMLSchema-instance");
                    xml.setPrefix("xsd", "http://www.w3.org/2001/XMLSchema");

                    xml.startTag("http://schemas.xmlsoap.org/soap/envelope/", "Envelope");
                    xml.startTag("http://schemas.xmlsoap.org/soap/envelope/", "Body");
                    xml.startTag("http://www.ad4screen/Service", "track");

                    // The fixed "response" tag always comes first inside track, before any request
                    // parameter.
                    xml.startTag(null, "response").text("soap").endTag(null, "response");

                    // Adding the extra parameters
                    for (RequestParameter param : parameters) {
                        // Each parameter becomes an unqualified child element of track, named
                        // after param.name and holding param.value as its text.
                        xml.startTag(null, param.name).text(param.value).endTag(null, param.name);
                        Log.internal("Tracking|Sending : " + param.name + "  => " + param.value);
                    }

                    xml.endTag("http://www.ad4screen/Service", "track");
                    xml.endTag("http://schemas.xmlsoap.org/soap/envelope/", "Body");
                    xml.endTag("http://schemas.xmlsoap.org/soap/envelope/", "Envelope");
                    xml.endDocument();

                    // When serialization throws, nothing is posted and the listener is told of the
                    // failure.
                    requestBody = writer.toString();
                } catch (Exception e) {
                    Log.error("Tracker|Could not build message to send to Ad4Screen", e);
                    if (listener != null) {
                        listener.onFailure();
                    }
                    // Returning here skips the post below, so a failed build sends no request.
                    return;
                }

                // Trigger the HTTP post
                TrackingTask.this.post(getUrl(), TrackingTask.this.getBody());
            }

            @Override
            public void onError(int errorCode, String errorMessage) {

            }
        });

        // The request is posted from the callback once the parameters are ready
        return false;
	}

    @Override
    protected String getBody() {
        return requestBody;
    }

    /**
     * Return the webservice url to use.
     *
     * @return url
     */
    @Override
    protected String getUrl() {
        // The same ServiceManager entry that prepare checks for availability supplies the
        // endpoint.
        return ServiceManager.getInstance(this.service.getContext()).getUrl(ServiceManager.WebserviceType.TrackingWebservice);
    }

	@Override
    protected void onSuccess(String response) {
		Log.internal("Tracking|Tracking succeed with response : " + response);

        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Entity references are left unexpanded while the reply is parsed.
            dbf.setExpandEntityReferences(false);
            DocumentBuilder db = dbf.newDocumentBuilder();

            // The reply string is parsed in memory as a whole; failures inside
            // TrackingResponse.parse are logged there and leave the affected fields unset.
            Document doc = db.parse(new InputSource(new StringReader(response)));

            TrackingResponse tracking = new TrackingResponse();
            tracking.parse(doc);

            // parseStatus leaves status null when the tag is missing or equals "continue", so any
            // other non-empty status means refusal, and refusal wins over an error tag. Example: a
            // reply with status "continue" and no error tag reaches the success branch.
            if (tracking.status != null && tracking.status.length() != 0) {
                // The tracking has been refused
                Log.debug("Tracker|Tracking refused : " + tracking.error);

                if (this.listener != null) {
                    this.listener.onRefused();
                }
            } else if (tracking.error != null) {
                // An error occurred on remote server side
                Log.error("Tracker|Error reported by tracking service : " + tracking.error);

                // Reached only when the status showed no refusal but the reply carried an error
                // tag.
                if (this.listener != null) {
                    this.listener.onFailure();
                }
            } else {
                // All good
                Log.debug("Tracking|Ad4Screen Tracking succeed. Shared Id : " + tracking.sharedId);
                // The call is recorded with ServiceManager only on this success branch, not after
                // a refusal or a server error.
                ServiceManager.getInstance(service.getContext()).markCalled(ServiceManager.WebserviceType.TrackingWebservice);

                if (this.listener != null) {
                    this.listener.onSharedId(tracking.sharedId);
                }

                // Each interruption names the service it applies to; its frequency and date are
                // stored under that service's type in ServiceManager.
                for (int i = 0; i < tracking.interruptions.length; i++) {
                    ServiceInterruption interruption = tracking.interruptions[i];
                    ServiceManager.WebserviceType type = ServiceManager.WebserviceType.fromName(interruption.serviceName);
                    // Names that fromName does not recognize are skipped with a warning, and the
                    // remaining interruptions are still applied.
                    if (type == null) {
                        Log.warn("Tracker|Could not find service with name '" + interruption.serviceName + "'");
                        continue;
                    }

                    // Apply service interruption (frequency and last date)
                    ServiceManager.getInstance(service.getContext()).setFrequency(type, interruption.frequency);
                    ServiceManager.getInstance(service.getContext()).setLastDate(type, interruption.date);
                }
                Log.debug("Tracker|Service interruptions updated");

                DeviceConfiguration configuration = DeviceConfiguration.getInstance(service.getContext());

                if (tracking.facebookId != null) {
                    // The old value is read before it is overwritten, so the listener fires only
                    // on a change. Example: stored null and received "123" fires; receiving "123"
                    // again only stores it.
                    String oldFacebookId = configuration.facebookAppId;
                    configuration.setFacebookAppId(tracking.facebookId);
                    if (!tracking.facebookId.equals(oldFacebookId) && listener != null) {
                        listener.onFacebookIdUpdated(tracking.facebookId);
                    }
                    Log.debug("Tracker|Facebook App Id Updated");
                }

                if (tracking.googleAnalyticsUa != null) {
                    // The UA is stored whenever it is present; unlike the fb value, no listener is
                    // told about it.
                    configuration.setGoogleAnalyticsUa(tracking.googleAnalyticsUa);
                    Log.debug("Tracker|Google Analytics UA Updated");
                }

                if (tracking.source != null) {
                    configuration.setSource(tracking.source);
                    Log.debug("Tracker|New source : " + tracking.source);
                }

                // When the reply has no events element, parseDispatchRules stops before it assigns
                // events, so no rules are forwarded.
                if (listener != null && tracking.dispatchRules.events != null) {
                    this.listener.onDispatchRules(tracking.dispatchRules);
                }
            }
        } catch (ParserConfigurationException e) {
            // Parse errors are only logged here; the listener receives no callback for them.
            Log.internal("Ad4Screen|Ad4Screen Tracking Service response parsing error!", e);
        } catch (SAXException e) {
            Log.internal("Ad4Screen|Ad4Screen Tracking Service response SAX error!", e);
        } catch (IOException e) {
            Log.error("Ad4Screen|Ad4Screen Tracking Service could not be reached!", e);
        }
	}

    @Override
    protected void onFailure(Throwable error) {
        // A transport failure reaches the listener through the same onFailure call as a
        // server-reported error.
        Log.internal("Tracking|Tracking failed", error);
        if (this.listener != null) {
            this.listener.onFailure();
        }
    }
}
