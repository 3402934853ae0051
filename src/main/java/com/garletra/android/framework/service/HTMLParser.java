/*
 * Checks a markup fragment with a SAX parser against the allowed tag and attribute names given to
 * the constructor. It returns the fragment Base64-encoded when it passes and null when it fails.
 * Every element must match an allowed tag and each of its attributes an allowed attribute. A src,
 * background or style background value must not normalize to a URL. parseData prepares the input
 * and parseStream walks it, keeping the outcome in the valid field, which the handler clears on
 * any violation.
 */
package com.garletra.android.framework.service;

import android.util.Base64;

import com.garletra.android.utils.Logger;
import com.garletra.android.utils.URLHelper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class HTMLParser 
{
	/**
	 * A null list keeps the empty default for that list.
	 */
	public HTMLParser(String[] tagsList, String[] attributeList){
		if( tagsList != null)
			tagNames = tagsList;
		
		if( attributeList != null)
			attributeNames = attributeList;
	}

	String tagNames[] = {};
	String attributeNames[] = {};
	/**
	 * Parse state shared between parseStream and its handler; parseStream resets it before each
	 * run, so one instance must not run two parses at once.
	 */
	boolean attributeFound;
	String excludeTagName = null;
	boolean valid = true;
	boolean parsing = false;
	
	static final String TAG = HTMLParser.class.getSimpleName();
	
	private boolean parseStream(InputStream is){
		DefaultHandler handler = new DefaultHandler() {
			// external entities are never loaded
			@Override
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}

			@Override
			public void startElement(String namespaceURI, String localName,
					String qName, Attributes atts) {
				// Once an element is rejected, excludeTagName stays set and later elements are not
				// checked again; valid is already false and nothing sets it back.
				if(excludeTagName == null){
					for(String tagName : tagNames){
						// A matching tag clears the excludeTagName left by earlier mismatching
						// entries in the list, so a tag is excluded only if no entry matches it.
						if(tagName.equalsIgnoreCase(qName)){
							for(int i=0; i<atts.getLength(); i++){
								for(String attrName : attributeNames){
									// For each attribute, the first allowed name that matches
									// decides; an attribute that matches no allowed entry leaves
									// attributeFound false, which fails the check below.
									if(!attrName.equalsIgnoreCase(atts.getLocalName(i))){
										attributeFound = false;
										continue;
									}
									else{
										// values that resolve to a URL are rejected
										String value = atts.getValue(i);
										String attribute = atts.getLocalName(i);
										boolean isSecure = true;
										if(attribute.equalsIgnoreCase("src") || attribute.equalsIgnoreCase("background")){
											String normalizedURL = URLHelper.normalizeURL(value);
											if(normalizedURL != null)
												isSecure = false;
										}
										else if(attribute.equalsIgnoreCase("style")){
											// background-image and the background shorthand, in any letter case
											// and with spaces around the colon; each word of the value and each
											// url(...) address is checked
											Matcher background = Pattern.compile("background(-image)?\\s*:([^;]*)", Pattern.CASE_INSENSITIVE).matcher(value);
											while(background.find()){
												// For a value of Background : url('a.png')
												// no-repeat, group 2 is the text after the colon;
												// the url wrapper turns into spaces and the split
												// yields a.png and no-repeat, each passed to
												// normalizeURL.
												for(String urlValue : background.group(2).replaceAll("(?i)url\\(\\s*['\"]?|['\"]?\\s*\\)", " ").trim().split("\\s+")){
													String normalizedURL = URLHelper.normalizeURL(urlValue);
													if(normalizedURL != null)
														isSecure = false;
												}
											}
										}
										if(!isSecure){
											valid = false;
											Logger.i(TAG , ":: attribute valuse validation failed on:"+value);
											break;
										}
										else 
											attributeFound = true;
									}
									break;
								}
								
								if(!attributeFound){
									Logger.i(TAG , ":: attribute :: not found =" + atts.getLocalName(i));
									valid = false;
									break;
								}
							}
							excludeTagName = null;
							break;
						}
						else
							excludeTagName = qName;
					}
				}
			  
				if(excludeTagName != null){
					Logger.i(TAG , ":: startElement:: excludeTagName =" + excludeTagName);
					valid = false;
				}
			}
			 
			@Override
			public void endElement(String namespaceURI, String localName,
					String qName)
			{

			}
			  
			@Override 
			public void characters(char[] ch, int start, int length)
			{
			   
			}
			  
		    };
	    
		// Clears the state so the result of an earlier parse does not carry over.
		valid = true; 
		attributeFound = false;   
		excludeTagName = null;
		try 
		 { 
			   // Malformed markup surfaces as SAXException and only makes the result false; a
			   // parser configuration failure is rethrown unchecked instead.
			   SAXParserFactory.newInstance().newSAXParser().parse(is, handler); 
		    
		  } catch (ParserConfigurationException e) 
		  {
			  valid = false;
			  throw new RuntimeException("Problem with creating SAX parser.", e);
		  }
		  catch (SAXException e)
		  {
			valid = false; 
		    Logger.i(TAG , ":: SAXException ( "+e.getMessage()+" )");
		  }
	      catch (IOException e)
		  {
			valid = false;
			Logger.i(TAG , ":: IOException ( "+e.getMessage()+" )");
		  }
	      return valid;
	}
	
	public String parseData(String htmlString) throws SAXException {
		String result = null;
		try {
			boolean wrapped = false;
			// Input with no '<' is taken as Base64 text; it is decoded and then wrapped in a text
			// element so that SAX sees a single root.
			if(htmlString.indexOf("<") == -1){
				htmlString = new String(Base64.decode(htmlString, Base64.DEFAULT));
				wrapped = true;
			} 
			
			Logger.i(TAG , ":: parseData("+htmlString+")");
			//================== call for parsing =================
			String xml = wrapped ? "<text>"+htmlString+"</text>" : htmlString;
			InputStream is = new ByteArrayInputStream(xml.getBytes("UTF-8"));
			if(parseStream(is)){
				// On success the decoded, unwrapped text is encoded with NO_WRAP, so the result
				// contains no line breaks.
				result = Base64.encodeToString(htmlString.getBytes(), Base64.NO_WRAP);
			} else {
				result = null;
			}
			Logger.i(TAG , ":: parseData():: htmlString = " + result);
			
		} catch (IOException e) {
			Logger.i(TAG , ":: IOException ( "+e.getMessage()+" )");
		} catch (IllegalArgumentException e) {
			// text without tags that is not Base64 either is invalid
			Logger.i(TAG , ":: IllegalArgumentException ( "+e.getMessage()+" )");
		}
		// Null on any failure, including input that is neither markup nor valid Base64.
		return result;
	}
}
