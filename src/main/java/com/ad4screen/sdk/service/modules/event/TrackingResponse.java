package com.ad4screen.sdk.service.modules.event;

import com.ad4screen.sdk.Log;
import com.ad4screen.sdk.common.NumberUtils;
import com.ad4screen.sdk.service.modules.event.model.ServiceInterruption;
import com.ad4screen.sdk.service.modules.tracking.model.DispatchRules;
import com.ad4screen.sdk.service.modules.tracking.model.Event2;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Holds the values read from one tracking webservice XML reply. Any field whose tag is missing
 * stays null.
 */
public class TrackingResponse {
    /** The status. */
    public String status;

    /** The source. */
    public String source;

    /** The error. */
    public String error;

    /** The shared id used for identification between device and webservice. */
    public String sharedId;

    /** The interruptions. */
    public ServiceInterruption[] interruptions;

    /** The dispatch rules. */
    public DispatchRules dispatchRules;

    /** Facebook app id */
    public String facebookId;

    /** Google analytics app id */
    public String googleAnalyticsUa;

    /**
     * Reads XML returned by Tracking webservice and parse it.
     *
     * @param document the document
     */
    public void parse(Document document) {
        // Steps run in this order and share one catch. An exception in one step skips all later
        // steps, so their fields keep their defaults. Nothing is rethrown to the caller.
        try {
            parseStatus(document.getDocumentElement());

            parseError(document.getDocumentElement());

            parseSharedId(document.getDocumentElement());

            parseSource(document.getDocumentElement());

            parseInterruptions(document.getDocumentElement());

            parseDispatchRules(document.getDocumentElement());
        } catch (Exception ex) {
            Log.internal("TrackingRequestHandler|Parsing went wrong : ", ex);
        }
    }

    /**
     * Parse the shared ID
     * @param element
     */
    private void parseSharedId(Element element) {
        sharedId = readTagValue("sharedId", element);
    }

    /**
     * Parses the status. (e.g. "continue")
     *
     * @param element the element
     */
    private void parseStatus(Element element) {
        // A status of "continue" is dropped, so a null status means either "continue" or no status
        // tag. TrackingTask treats any non-empty status as a refusal.
        String value = readTagValue("status", element);
        if (!("continue".equals(value))) {
            status = value;
        }
    }

    /**
     * Parses the source.
     *
     * @param element the element
     */
    private void parseSource(Element element){
        source = readTagValue("source", element);
    }

    /**
     * Parses the error.
     *
     * @param element the element
     */
    private void parseError(Element element) {
        error = readTagValue("error", element);
    }

    /**
     * Parses the interruptions.
     *
     * @param element the element
     */
    private void parseInterruptions(Element element) {
        ArrayList<ServiceInterruption> interruptionsList = new ArrayList<ServiceInterruption>();

        // getElementsByTagName searches all descendants in document order, not only direct
        // children.
        NodeList interruptionElts = element.getElementsByTagName("interruptionService");
        for (int i = 0; i < interruptionElts.getLength(); i++) {
            Element interruptionElement = (Element) interruptionElts.item(i);

            ServiceInterruption interruption = new ServiceInterruption();
            // Per DOM, getAttribute returns an empty string, not null, when the attribute is
            // absent.
            interruption.serviceName = interruptionElement.getAttribute("ns1:serviceName");
            // A missing frequency or date tag gives null here, and 0 / 0L is passed as the
            // default.
            interruption.frequency = NumberUtils.parseInt(readTagValue("frequency", interruptionElement),0);
            interruption.date = NumberUtils.parseLong(readTagValue("date", interruptionElement),0L);

            interruptionsList.add(interruption);
        }

        // Once this line is reached the array is never null. With no interruptionService elements
        // it is empty.
        interruptions = interruptionsList.toArray(new ServiceInterruption[interruptionsList.size()]);
    }

    private void parseDispatchRules(Element elt) {
        try {
            // The fb and ua ids are read before the events lookup, so they are kept even when the
            // events part throws.
            facebookId = readTagValue("fb", elt);
            googleAnalyticsUa = readTagValue("ua", elt);
            dispatchRules = new DispatchRules();
            ArrayList<Event2> events = new ArrayList<Event2>();
            // Only the first events element is used. item(0) is null when there is none, and the
            // catch below then ends the method.
            NodeList eventElements = elt.getElementsByTagName("events").item(0).getChildNodes();
            for (int i = 0; i < eventElements.getLength(); i++) {
                // Child nodes that are not elements (such as whitespace text) are skipped.
                if (!(eventElements.item(i) instanceof Element)) {
                    continue;
                }
                Element eventElement = (Element) eventElements.item(i);

                Event2 event = new Event2();
                event.id = eventElement.getAttribute("ns1:name");
                // An event value defaults to 1.
                event.dispatch = NumberUtils.parseInt(eventElement.getAttribute("ns1:value"),1);
                events.add(event);
            }
            dispatchRules.events = events.toArray(new Event2[events.size()]);

        } catch(Exception e) {
            Log.internal("TrackingRequestHandler|No dispatch rules found");
        }
    }

    /**
     * Reads value from a tag. (inner tag value)
     *
     * @param tagName the tag name
     * @param element the element
     *
     * @return the string
     */
    private String readTagValue(String tagName, Element element) {
        // Matches the first descendant with this name at any depth. Returns only the value of its
        // first child node, and null for a missing or empty element.
        NodeList list = element.getElementsByTagName(tagName);
        if (list.getLength() > 0) {
            NodeList nodes = list.item(0).getChildNodes();
            if (nodes.getLength() > 0) {
                return nodes.item(0).getNodeValue();
            }
        }
        return null;
    }
}
