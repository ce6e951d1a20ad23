package com.ad4screen.sdk.service.modules.event;

import java.io.StringReader;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Implement a DefaultHandler class in order to parse and handle the SOAP Call response
 */
public class ErrorResponseHandler extends DefaultHandler
{
    /**
     * Error message returned by the server, or null if there is none
     */
    public String error;

    /**
     * Holds the text of the element currently being read; it is reset at each element start until
     * an error has been captured.
     */
    private StringBuilder buffer = new StringBuilder(1024);

    /*
     * (non-Javadoc)
     * @see org.xml.sax.helpers.DefaultHandler#startDocument()
     */
    @Override
    public void startDocument() throws SAXException
    {
        super.startDocument();
        // Resetting here lets one handler instance be reused for several documents without
        // carrying state from a previous parse.
        buffer = new StringBuilder(1024);
        error = null;
    }

    /*
     * (non-Javadoc)
     * @see org.xml.sax.helpers.DefaultHandler#resolveEntity(java.lang.String, java.lang.String)
     */
    @Override
    public InputSource resolveEntity(String publicId, String systemId)
    {
        // External entities are never loaded
        return new InputSource(new StringReader(""));
    }

    /*
     * (non-Javadoc)
     * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
     */
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException
    {
        super.characters(ch, start, length);

        buffer.append(ch, start, length);
    }

    /*
     * (non-Javadoc)
     * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String,
     * org.xml.sax.Attributes)
     */
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
        super.startElement(uri, localName, qName, attributes);

        // Once an error is stored, the buffer is no longer reset, so nested or later text cannot
        // replace the first error found.
        if(error == null)
        {
            // No error found yet -> collect the text of this element only
            buffer = new StringBuilder(1024);
        }
    }

    /*
     * (non-Javadoc)
     * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        super.endElement(uri, localName, qName);

        // Matches on the local name, case-insensitively, so "error", "Error" or "ERROR" all count.
        // The localName value depends on whether the parser is namespace aware.
        if(error == null && "error".equalsIgnoreCase(localName))
        {
            String s = buffer.toString().trim();
            // An empty or whitespace-only error element is not treated as an error, so error stays
            // null and the call is reported as a success.
            if(s.length() > 0)
                error = s;
        }
    }
}
