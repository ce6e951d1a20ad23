package com.dorvarix.parsers;

import android.net.ParseException;

import com.dorvarix.utils.Logr;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Template for response parsers: a subclass implements parseData() and stores its result in data,
 * while parse() runs the pre and post hooks around it.
 */
public abstract class IParser {

	/**
	 * Raw data to be parsed
	 */
	protected String rawData;
	
	/**
	 * Boolean flag indicating the anlayzed data has been successfully parsed or not
	 */
	protected boolean dataIsParsed;
	
	/**
	 * Set only by setRawData(); without it parse() does nothing and getData() keeps returning
	 * whatever data already held.
	 */
	protected boolean dataIsProvided;
	
	protected Object data;

	public IParser() {
		this.dataIsParsed = false;
		this.dataIsProvided = false;
	}

	/**
	 * Starts a parsing operation by calling the specific parser implementation,
	 * only if raw data has been provided
	 * 
	 * @see IParser#parseData()
	 * @throws XmlPullParserException
	 * @throws IOException
	 * @throws ParseException
	 */
	public void parse() throws XmlPullParserException, IOException,
	ParseException {
		// dataIsParsed is set only after all three steps return, so an exception from any of them
		// leaves it false.
		if (dataIsProvided) {
			preParsingOperations();
			parseData();
			postParsingOperations();
			dataIsParsed = true;
		}
	}

	/**
	 * Part of the parsing in {@link IParser#parse()}, will call the parser's dependent implementation when parsing the data
	 * 
	 * @see IParser#parse()
	 * @throws XmlPullParserException
	 * @throws IOException
	 * @throws ParseException
	 */
	public abstract void parseData() throws XmlPullParserException, IOException, ParseException;
	
	/**
	 * Some pre-parsing operations that can be done before the parseData method
	 * 
	 * @see IParser#parseData()
	 */
	protected void preParsingOperations() {
		
	}
	
	/**
	 * Some post-parsing operations that can be done after the parseData method
	 * 
	 * @see IParser#parseData()
	 */
	protected void postParsingOperations() {
		
	}

	/**
	 * Retrieves the parsed data.
	 * This method could be called just after calling
	 * {@link IParser#parse()}
	 * 
	 * @return the parsed data, or null if none
	 */
	public Object getData() {
		if (data != null) {
			return data;
		} else {
			return null;
		}
	}

	/**
	 * A null argument still counts as provided, so parse() will go on and run parseData() with
	 * null raw data.
	 */
	public void setRawData(String rawData) {
		this.rawData = rawData;
		this.dataIsProvided = true;
	}	
	
	/**
	 * Logs nothing when no raw data has been set.
	 */
	public void logData() {
		if (rawData != null) {
			Logr.d("Response\n");
			Logr.d(rawData);
		}
	}
	
}
