/*
 * Turns an XML API response into a ServiceStatus. getStatus passes the string to the inherited
 * setRawData, runs the base parse sequence, and casts whatever ends up in data. parseData walks
 * pull events: it creates a fresh status at each apiResponse start tag, fills it from the text of
 * child elements, and publishes it to data only when the closing apiResponse tag is read. If that
 * end tag never arrives, data keeps its earlier value, so a first call on a new instance returns
 * null.
 */
package com.dorvarix.parsers;

import android.net.ParseException;
import android.util.Xml;

import com.dorvarix.model.ServiceStatus;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ServiceStatusParser extends IParser {

	/**
	 * Tag names are matched with equalsIgnoreCase, so <ID>, <Id> and <id> all reach the same
	 * branch.
	 */
	private static final String API_RESPONSE = "apiResponse";
	private static final String SUCCESS = "success";
	private static final String SUCCESS_TRUE = "true";
	private static final String DATA = "data";
	private static final String ANALYTICS = "analytics";
	private static final String ID = "id";
	private static final String STATID = "statId";
	private static final String IS_ALIVE = "isAlive";
	private static final String NEXT_STATUS_CHECKING_DATE = "nextStatusCheckingDate";
	private static final String CODE = "code";
	private static final String LABEL = "label";

	public ServiceStatusParser() {
	}
	
	/**
	 * setRawData raises the provided flag, so each call reparses the new string on the same
	 * instance; the cast relies on data holding a ServiceStatus or null.
	 */
	public ServiceStatus getStatus(String xmlAPIResponse) throws IOException, ParseException, XmlPullParserException {
		setRawData(xmlAPIResponse);
		parse();
		return (ServiceStatus) getData();
	}
	
	@Override
	public void parseData() throws XmlPullParserException, IOException,
			ParseException {
		XmlPullParser xmlParser = Xml.newPullParser();
		xmlParser.setInput(new StringReader(this.rawData));

		int eventType = xmlParser.getEventType();
		ServiceStatus status = null;

		boolean done = false;
		/*
		 * Reads the apiResponse element until its end tag or END_DOCUMENT is
		 * reached and stores the resulting status as the parsed data
		 */
		while (eventType != XmlPullParser.END_DOCUMENT && !done) {
			String rootName = null;
			String elementName = null;
			switch (eventType) {
			// A status exists from the start so children met before any apiResponse tag still have
			// a target; it is replaced once apiResponse starts.
			case XmlPullParser.START_DOCUMENT:
				status = new ServiceStatus();
				break;
			case XmlPullParser.START_TAG:
				rootName = xmlParser.getName();

				if (rootName.equalsIgnoreCase(API_RESPONSE)) {
					status = new ServiceStatus();
					// getAttributeValue returns null when the attribute is absent, and that
					// null then counts as a failure.
					final String success = xmlParser.getAttributeValue(null, SUCCESS);
					// The test ignores case, so success="TRUE" gives true, while any other text,
					// such as "1", gives false.
					if (SUCCESS_TRUE.equalsIgnoreCase(success)) {
						status.setSuccess(true);
					} else {
						status.setSuccess(false);
					}
				}
				if (rootName.equalsIgnoreCase(DATA)) {
					// nothing to do
				}
				if (rootName.equalsIgnoreCase(ANALYTICS)) {
					// nothing to do
				}
				if (rootName.equalsIgnoreCase(ID) && status != null) {
					// nextText reads the element's text and leaves the parser on its end tag, so
					// the next() at the bottom steps past it.
					status.setId(xmlParser.nextText());
				}
				if (rootName.equalsIgnoreCase(STATID) && status != null) {
					status.setStatId(xmlParser.nextText());
				}
				if (rootName.equalsIgnoreCase(IS_ALIVE) && status != null) {
					// An empty element yields "" here, which fails the "true" test and marks the
					// service not alive.
					final String isAlive = xmlParser.nextText();
					if (isAlive.equalsIgnoreCase(SUCCESS_TRUE)) {
						status.setAlive(true);
					} else {
						status.setAlive(false);
					}
				}
				if (rootName.equalsIgnoreCase(NEXT_STATUS_CHECKING_DATE) && status != null) { // if next
																		// status
																		// checking
																		// date
					status.setNextStausCheckingDate(xmlParser.nextText());
				}
				if (rootName.equalsIgnoreCase(CODE) && status != null) { // if code
					status.setCode(xmlParser.nextText());
				}
				if (rootName.equalsIgnoreCase(LABEL) && status != null) { // if label
					status.setLabel(xmlParser.nextText());
				}
				
				break;
			case XmlPullParser.END_TAG:
				elementName = xmlParser.getName();
				// Only this end tag stores the status and stops the loop, so anything after the
				// first apiResponse is never read.
				if (elementName.equalsIgnoreCase(API_RESPONSE)) {
					if (status != null) {
						data = status;
						done = true;

					}
				}

				break;
			}
			eventType = xmlParser.next();
		}
	}
}
