/*
 * Keeps a registration database as an XML DOM tree held in memory and written to one file.
 * initialize stores the file path, and load parses that file or builds an empty tree with a FidoDB
 * root holding Devices and URLs. The add, remove and query methods then edit or walk the tree
 * through XPath expressions run by node(), with values quoted by xpathLiteral. Two branches are
 * kept in step: URLs holds Website/Users/User/UserDevices/Device entries per site and user, while
 * Devices holds one Device/Enrollments/Enrollment record per token whose ReferenceCounter counts
 * the user entries using it. Changes reach the file only when flush(true) runs saveFile, and most
 * methods expect load to have run first.
 */
package com.garletra.android.framework.tm.core;

import com.garletra.android.framework.api.GetRegistrationsOut$RegistrationType;
import com.garletra.android.framework.tm.core.inf.ITmDbManager;
import com.garletra.android.framework.tm.core.inf.ITmDbManager$UserParams;
import com.garletra.android.framework.tm.core.inf.ITmDbManager$DbRecord;
import com.garletra.android.framework.tm.core.inf.ITmDbManager$DbRecord$EnrollmentRecord;
import com.garletra.android.framework.tm.core.inf.ITmDbManager$DbRecord$UserRecord;
import com.garletra.android.framework.tm.core.inf.ITmEncryptDecrypt;
import com.garletra.android.framework.types.TmError$Error;
import com.garletra.android.framework.types.TmException;
import com.garletra.android.utils.Logger;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Every public operation reads or edits the one in-memory Document held below. Nothing reaches
 * disk until flush writes the whole tree back to the path given to initialize.
 */
public class TmDbManager implements ITmDbManager
{
    /**
     * Owning core. Used for its crypto module's hex encoder when IDs are generated, and in
     * DisableToken for flushing through its mDbManager.
     */
    final TmCore tmCore;

    /**
     * Whole database tree. LoadFile replaces it after a successful parse, load replaces it when it
     * builds a new empty tree, and unInitialize clears it.
     */
    protected Document mDocument = null;
    /**
     * The single Devices element under the root. It holds the per-token Device records with their
     * Enrollments, the DeviceId attribute and the optional DisabledDevices list.
     */
    protected Element mDevicesElement = null;
	/**
	 * The single URLs element under the root. Each of its children is a Website element keyed by
	 * its URL attribute.
	 */
	protected Element mUrlsElement = null;
	/**
	 * XPath engine created once in the constructor. node() compiles every query with it.
	 */
	protected XPath mXpath = null;
	/**
	 * Database file path set by initialize. load reads from it and flush writes to it.
	 */
	private  String mDocPath = null;

	/**
	 * Only prepares the XPath engine. The document and both element references stay null until
	 * load runs.
	 */
	public TmDbManager( TmCore core )
    {
        tmCore = core;

        mDocument = null;
		mDevicesElement = null;
		mUrlsElement = null;

		mXpath = XPathFactory.newInstance().newXPath();
		mDocPath = null; 
    }
	
	/**
	 * Records the path and nothing more: the file is not opened or checked here, and aCrypter is
	 * not used. A null path is rejected with FAILURE, so a successful call leaves load and flush
	 * with a non-null path.
	 */
	public void initialize( String aDbFilePath, ITmEncryptDecrypt aCrypter )
			throws TmException {
		Logger.i( "TmCore", "TmDbManager.initialize( aDbFilePath = "
											+ aDbFilePath + " )");
		if( aDbFilePath == null ) {
			Logger.e( "TmCore",
                      "TmDbManager.initialize( aDbFilePath == null )" );
			throw new TmException(TmError$Error.FAILURE,
                                  "TmDbManager.initialize( aDbFilePath == null )" );
		}
		
		mDocPath = aDbFilePath;
        // These asserts are checked only when the JVM runs with assertions enabled.
        assert ( mXpath != null );
		assert ( mDocPath != null );
	}

	/**
	 * Clearing mDevicesElement matters because load builds a fresh empty database only when that
	 * field is still null after parsing. mUrlsElement is not cleared here and keeps its old
	 * reference until load sets it again.
	 */
	public void unInitialize() {
		Logger.i( "TmCore", "TmDbManager.unInitialize");

		mDocPath = null;	
		mDocument = null;
		mDevicesElement = null;
	}
	
    /// load XML document
    public boolean load()
    {
		// Returns true when a new empty database was built and false when the file supplied a
		// usable Devices element. The file is parsed first. If the root is missing, or the root
		// does not hold exactly one Devices element, the parsed tree is thrown away and a fresh
		// one is built.
		Logger.i( "TmCore", "TmDbManager.load");

		// The builder is needed only for the empty tree built further down. The parse itself goes
		// through LoadFile, which makes its own builder.
		DocumentBuilder doc_builder = null;

		try {
			doc_builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		}
		catch( ParserConfigurationException ex ) {
			Logger.e( "TmCore", "TmDbManager.load( " + ex.getMessage() + " )" );
			doc_builder = null;
		}
		// LoadFile sets mDocument only when the file is read and parsed. On any error it logs and
		// leaves mDocument unchanged, so the null check below decides what happens next.
		LoadFile( mDocPath );
							
		if( mDocument != null )	{
			// The relative path FidoDB, evaluated against the Document node, selects the root
			// element when it has that name and gives null otherwise.
			Element fido_db_node = (Element)node( mDocument, "FidoDB" );
			if( fido_db_node != null ) {
				// Merges adjacent text nodes in the subtree before it is searched.
				fido_db_node.normalize();
                // getElementsByTagName searches every descendant, not just direct children. A
                // second Devices element anywhere under the root makes the count 2 and leaves the
                // field unset, which sends load down the new-database path.
                NodeList devices_list = fido_db_node.getElementsByTagName( "Devices" );
                if( devices_list.getLength() == 1 ) {
                    mDevicesElement = (Element)devices_list.item( 0 );
                }
                // URLs is found the same way, but a missing or duplicated URLs element alone does
                // not trigger a rebuild. Only Devices is tested below.
                NodeList urls_list = fido_db_node.getElementsByTagName( "URLs" );
                if( urls_list.getLength() == 1 ) {
                    mUrlsElement = (Element)urls_list.item( 0 );
                }
			}
		}

		// Reached when no usable Devices element was found. Any parsed tree is replaced, so such a
		// file starts over with an empty database. The new tree exists only in memory until
		// something calls flush.
		if( mDevicesElement == null ) {
            // create default empty document
            mDocument = doc_builder.newDocument();
            Element fido_db_node = mDocument.createElement( "FidoDB" );
            // The Version attribute is written only on a newly built root. A loaded root keeps
            // whatever it had.
            fido_db_node.setAttribute( "Version", "1.0" );
			mDevicesElement = mDocument.createElement( "Devices" );
			mUrlsElement = mDocument.createElement( "URLs" );
			fido_db_node.appendChild( mDevicesElement );
			fido_db_node.appendChild( mUrlsElement );
			mDocument.appendChild( fido_db_node );           
            
            return true; // new DB
        }
        else
            return false; // DB is already exists

    }

	/**
	 * Removes registrations for one site, or for every site when pURL is null or empty, then
	 * saves. An error from one RemoveURL call is logged and the loop goes on to the next site.
	 * When pUserID is null, RemoveURL removes every device of every user, so each affected site
	 * disappears entirely.
	 */
	public void deleteRecord( String pURL, String pUserID ) {
		
		if( pURL == null || pURL.equals( "" ) ) {
			// The URLs are copied into a list first because RemoveURL can detach Website elements,
			// and the loop must not walk a child list that is shrinking.
			ArrayList<String> urlList = getWebSiteUrlList();
			for (int i = 0; i < urlList.size(); i++) {
				String webUrl = urlList.get( i );
				Logger.i( "TmCore", ":: deleteRecord() : webUrl = " + webUrl );
				
				try {
					// With null in the user slot, RemoveURL walks every user of the site and hands
					// each one the third argument as the device filter.
					RemoveURL( webUrl, null, pUserID );
				} catch (TmException e) {
					Logger.e( "TmCore", e);
				}
			}
		} else {
			// The second argument is the device (token) ID, as above: its registrations for every
			// user of the website go, with their enrollment reference counters.
			try {
				RemoveURL( pURL, null, pUserID );
			} catch (TmException e) {
				Logger.e( "TmCore", e);
			}
		}
		try {
			// The save runs even when some removals failed, so the removals that did succeed are
			// written to the file.
			flush( true );
		} catch (TmException e) {
			Logger.e( "TmCore", e );
		}
	}
    /**
     * When shouldSave is true, writes the whole in-memory document to mDocPath; when it is false,
     * the call does nothing. Any exception from saveFile is logged and rethrown as TmException
     * FAILURE with a fixed message, and the original cause is not attached.
     */
    public void flush( boolean shouldSave )
        throws TmException
    {
        if( shouldSave )
        {
            try
            {
            	saveFile( mDocPath );
            }
            catch( Exception ex )
            {
            	Logger.e( "TmCore", "error: " + "Failed to save DB file" );
                throw new TmException(TmError$Error.FAILURE, "Failed to save DB file" );
            }
        }
    }

    /**
     * Compiles aXPath against aDoc as the context node and returns the first match in document
     * order. Returns null when nothing matches or when compiling or evaluating fails. The
     * expression is compiled again on every call.
     */
    protected Node node( Node aDoc, String aXPath )
    {
        Node node = null;

        try
        {
            XPathExpression expr = mXpath.compile( aXPath );
            node = (Node)expr.evaluate( aDoc, XPathConstants.NODE );
        }
        catch( XPathExpressionException ex )
        {
            Logger.e( "TmCore", "XPathExpressionException at node(" + ex.getMessage() + ")" );
            node = null;
        }

        return node;
    }

    /**
     * Turns any string into an XPath 1.0 string literal so it can be placed inside a predicate
     * without closing the quotes early. XPath 1.0 has no escape sequence, so text that holds both
     * quote kinds is cut at each double quote and rebuilt with concat. Example: a"b'c becomes
     * concat("a", '"', "b'c").
     */
    private static String xpathLiteral( String aValue )
    {
        // A null reference becomes the text null here. A null argument therefore matches an
        // attribute whose value is those four letters.
        String s = String.valueOf( aValue );
        // The common case: text with no double quote is wrapped in double quotes. Text with a
        // double quote but no single quote is wrapped in single quotes on the next check.
        if( s.indexOf( '"' ) < 0 )
            return "\"" + s + "\"";
        if( s.indexOf( '\'' ) < 0 )
            return "'" + s + "'";
        // The limit -1 keeps empty trailing pieces. Example: a'" splits into a' and an empty
        // string, giving concat("a'", '"', ""), so the final quote is not lost.
        String[] parts = s.split( "\"", -1 );
        StringBuilder sb = new StringBuilder( "concat(" );
        for( int i = 0; i < parts.length; i++ ) {
            if( i > 0 )
                sb.append( ", '\"', " );
            sb.append( '"' ).append( parts[i] ).append( '"' );
        }
        return sb.append( ")" ).toString();
    }
    /**
     * Inserts a registration with seed and algorithm attributes, creating only the levels that are
     * missing: Website, then User, then the user's Device entry. When the same URL, user and
     * device already exist, nothing changes, so repeating a call neither adds a duplicate nor
     * raises the enrollment counter. Nothing is saved here.
     */
    public void AddRecord(  String aURL, String aUserID, String aDeviceID, String aEnrollmentID, String aEnrollmentSettings, String aSeedValue, String aAlg, String aAlgParam ) {
    			
    		Logger.i( "TmCore", "AddRecord" );
    		
    		String xpath_str = "./Website[@URL=" + xpathLiteral( aURL ) + "]";
    		
    		// Looks only at direct Website children of URLs, matched on the exact URL text.
    		Node urlNode = node( mUrlsElement, xpath_str );
    		
    		if( urlNode == null ) {
    			AddURL( aURL, aUserID, aDeviceID, aEnrollmentID, aEnrollmentSettings, aSeedValue, aAlg, aAlgParam);
    		}
    		else {			
    			// A Website that has no Users element gets one, so the user lookup below always
    			// has a parent to search.
    			Element usersNode = (Element)node( urlNode, "./Users" );
    			if( usersNode == null ) {
    				usersNode = mDocument.createElement( "Users" );
    				urlNode.appendChild( usersNode );
    			}
    			xpath_str = "./User[@ID=" + xpathLiteral( aUserID ) + "]";
    			Node userNode = node( usersNode, xpath_str );
    		
    			if( userNode == null ) {
    				AddUser( usersNode, aUserID, aDeviceID, aEnrollmentID, aEnrollmentSettings, aSeedValue, aAlg, aAlgParam );
    			}
    			else {		
    				// The device check is scoped to this user. The same device Id under another
    				// user of the same site counts as a separate entry.
    				xpath_str = "./UserDevices/Device[@Id=" + xpathLiteral( aDeviceID ) + "]";
    				Node deviceNode = node( userNode, xpath_str );
    				if( deviceNode == null ) {
    					AddDevice( userNode, aDeviceID, aEnrollmentID, aEnrollmentSettings, aSeedValue, aAlg, aAlgParam);
    				}
    				// already added user
    			}
    		}		
    	
    }
	/**
	 * Follows the same insert path as AddRecord, for records that carry suite, scheme, key blobs
	 * and optional UID and TID. The account name is stored only when this call creates the User
	 * element, so an existing user keeps its old AccountName. A null record is ignored.
	 */
	public void AddRecordAsym( ITmDbManager$DbRecord$UserRecord aUserRecord ) {
		
		if( aUserRecord != null )
		{
			Logger.i( "TmCore", "AddRecord" );
			
			String xpath_str = "./Website[@URL=" + xpathLiteral( aUserRecord.aUrl ) + "]";
			
			Node urlNode = node( mUrlsElement, xpath_str );
			
			if( urlNode == null )
			{
				AddURLAsym( aUserRecord.aUrl, aUserRecord.aUserID, aUserRecord.aAccountName, aUserRecord.aDeviceID, aUserRecord.aEnrollmentID, aUserRecord.aEnrollmentSettings, aUserRecord.aAuthSuite, aUserRecord.aAuthScheme, aUserRecord.aPublicKeyBlob, aUserRecord.aPrivateKeyBlob, aUserRecord.uid, aUserRecord.tid );
			}
			else
			{
				Element usersNode = (Element)node( urlNode, "./Users" );
				if(  usersNode == null )
				{
					usersNode = mDocument.createElement( "Users" );
					urlNode.appendChild( usersNode );
				}
				xpath_str = "./User[@ID=" + xpathLiteral( aUserRecord.aUserID ) + "]";
				Node userNode = node( usersNode, xpath_str );
				
				if( userNode == null )
				{
					AddUserAsym(  usersNode, aUserRecord.aUserID, aUserRecord.aAccountName, aUserRecord.aDeviceID, aUserRecord.aEnrollmentID, aUserRecord.aEnrollmentSettings, aUserRecord.aAuthSuite, aUserRecord.aAuthScheme, aUserRecord.aPublicKeyBlob, aUserRecord.aPrivateKeyBlob, aUserRecord.uid, aUserRecord.tid );
				}
				else
				{		
					xpath_str = "./UserDevices/Device[@Id=" + xpathLiteral( aUserRecord.aDeviceID ) + "]";
					Node deviceNode = node( userNode, xpath_str );
					if( deviceNode == null ) {
						AddDeviceAsym( userNode, aUserRecord.aDeviceID, aUserRecord.aEnrollmentID, aUserRecord.aEnrollmentSettings, aUserRecord.aAuthSuite, aUserRecord.aAuthScheme, aUserRecord.aPublicKeyBlob, aUserRecord.aPrivateKeyBlob, aUserRecord.uid, aUserRecord.tid );
					}
					// already added user
				}
			}		
		}
	}

    /**
     * Fails with FAILURE when no URLs element is loaded; otherwise it hands off to RemoveURL with
     * the URL, user and device in that order. Nothing is saved here, so the caller has to flush.
     */
    public void RemoveRecord( String aURL, String aUserID, String aDeviceID )
        throws TmException
    {
        Logger.i( "TmCore", "RemoveRecord" );
		
        if( mUrlsElement == null )
        {
            Logger.e( "TmCore", "TmDbManager.RemoveRecord( URLs tag does not exist )" );
            throw new TmException(TmError$Error.FAILURE, "TmDbManager.RemoveRecord( URLs tag does not exist )" );
        }

        RemoveURL( aURL, aUserID, aDeviceID );
    }

    /**
     * Sets one named attribute on the global Enrollment element that matches the device and
     * enrollment ID, overwriting any earlier value of that attribute. An AssertionError from the
     * null check is turned into TmException FAILURE, but that check runs only with assertions
     * enabled. The change is not saved here.
     */
    public void AddEnrollmentAttribute( ITmDbManager$DbRecord$EnrollmentRecord aEnrollmentRecord )
        throws TmException
    {
        Logger.i( "TmCore", "AddEnrollmentAttribute" );

        try
        {
            assert ( aEnrollmentRecord.aAttrValue != null );
        }
        catch( AssertionError e )
        {
            throw new TmException(TmError$Error.FAILURE, e.getMessage() );
        }

        // A pair of IDs that matches no record comes back as null and is reported below as a bad
        // parameter.
        Node enrolmentNode = GetEnrollmentNode( aEnrollmentRecord.aDeviceID, aEnrollmentRecord.aEnrollmentID );
        if( enrolmentNode == null )
        {
            Logger.e( "TmCore", "AddEnrollmentAttribute. Bad parameter" );
			throw new TmException(TmError$Error.FAILURE, "AddEnrollmentAttribute. Bad parameter");
        }

        Element enrolmentElement = (Element)enrolmentNode;
        
        // The attribute name comes straight from the record, so it has to be a valid XML attribute
        // name for setAttribute to accept it.
        enrolmentElement.setAttribute( aEnrollmentRecord.aAttrName, aEnrollmentRecord.aAttrValue );
    }

    public void SetEnrollmentSettings( String aDeviceID, String aEnrollmentID, String aEnrollmentSettings )
    {
        Logger.i( "TmCore", "SetEnrollmentSettings" );
    }

    public String GetEnrollmentSettings( String aDeviceID, String aEnrollmentID )
    {
        Logger.i( "TmCore", "GetEnrollmentSettings" );

        String s = null;

        return s;
    }

    /**
     * Stores value as the falseAttemptTimes attribute of an AntiHammering element under the root,
     * creating that element the first time, and saves at once. A save failure is only logged, so
     * the value in memory can be ahead of the file.
     */
    public void setLockInfo(String value)
    {
        
        Element lockNode;
        Attr attr = mDocument.createAttribute("falseAttemptTimes");
        attr.setValue(value);
        
        // The search covers the whole document, and only the first AntiHammering element found is
        // ever used.
        if(mDocument.getElementsByTagName("AntiHammering").getLength() == 0)
        {
            
            lockNode = mDocument.createElement("AntiHammering");
            // The new element is appended to the first FidoDB element, which is the root built or
            // loaded by load.
            mDocument.getElementsByTagName("FidoDB").item( 0 ).appendChild(lockNode);
        } else
        {
            
            lockNode = (Element)mDocument.getElementsByTagName("AntiHammering").item( 0 );
        }
        
        // An existing falseAttemptTimes attribute on the element is replaced by the new Attr node.
        lockNode.setAttributeNode(attr);
        try
        {
            flush(true);
        }
        catch( TmException e )
        {
            Logger.e( TmDbManager.class.getSimpleName(), e.getMessage() );
        }
    }
    /**
     * Returns the stored count as text and does not parse or range-check it. An AntiHammering
     * element that lacks the attribute gives the empty string, as DOM getAttribute specifies.
     */
    public String getLockInfo()
    {

        Element lockNode;
        lockNode = (Element)mDocument.getElementsByTagName("AntiHammering").item( 0 );
        // Before any lock info is set there is no value, as for a missing attribute.
        if( lockNode == null )
            return "";
        return lockNode.getAttribute("falseAttemptTimes");
    }
    /**
     * Writes the text 0 and saves, both through setLockInfo.
     */
    public void resetLockInfo()
    {
        setLockInfo("0");
    }
    /**
     * True when any user of any website has a Device entry with this Id and, when aEnrollmentID is
     * given, with this EnrollmentId as well. Only the per-user entries under URLs are searched;
     * the global records under Devices are not checked.
     */
    public boolean EnrollmentExists( String aDeviceID, String aEnrollmentID )
    {
        Logger.i( "TmCore", "EnrollmentExists" );

        String xpath_str = "./Website/Users/User/UserDevices/Device[@Id=" + xpathLiteral( aDeviceID ) + " ]";
        if( aEnrollmentID == null )
            xpath_str = "./Website/Users/User/UserDevices/Device[@Id=" + xpathLiteral( aDeviceID ) + " ]";
        else			
            xpath_str = "./Website/Users/User/UserDevices/Device[@Id=" + xpathLiteral( aDeviceID ) + " and @EnrollmentId=" + xpathLiteral( aEnrollmentID ) + "]";
        
        Node deviceNode = node( mUrlsElement, xpath_str );
        if( deviceNode != null )
            return true;
        else
            return false;
    }
    /**
     * Finds the Device entry whose website URL, user ID and device Id all match, reaching the User
     * with ../.. and the Website with ../../../.. from the Device. Returns its EnrollmentId, the
     * empty string when that attribute is missing, or null when no entry matches.
     */
    public String GetUserEnrollmentID( String aURL, String aUserID, String aDeviceID )
    {
        Logger.i( "TmCore", "GetUserEnrollmentID" );

        String s = null;

        String xpath_str = "./Website/Users/User/UserDevices/Device[../../../../@URL=" + xpathLiteral( aURL ) + " and ../../@ID=" + xpathLiteral( aUserID ) +  " and " + "@Id=" + xpathLiteral( aDeviceID ) + "]";

        Node node = node( mUrlsElement, xpath_str );
        if( node != null ) {
            Element e = (Element)node;
            s = e.getAttribute( "EnrollmentId" );
        }
        return s;
    }

    /**
     * Returns 16 random bytes hex-encoded by the core's crypto module. aURL is not used, and the
     * result is not compared with IDs already stored.
     */
    public String GenerateUserEnrollmentID( String aURL )
    {
        Logger.i( "TmCore", "GenerateUserEnrollmentID" );

        String s = null;

        byte[] randomBytes = new byte[16];
        new Random().nextBytes( randomBytes );

        s = tmCore.mCryptoModule.bytesToHexString( randomBytes );

        return s;
    }

    /**
     * Lists the ID of each User under the given site's Users element. With aDeviceID set, only
     * users that have a Device entry with that Id are listed. A site with no Users element throws
     * FAILURE. Users with an empty ID are still included.
     */
    public List<String> GetUserList( String aURL, String aDeviceID )
        throws TmException
    {
        Logger.i( "TmCore", "GetUserList" );
		
        List<String> users_list = new ArrayList<String>();

        String xpath_str = "./Website/Users[../@URL=" + xpathLiteral( aURL ) + "]";
        Node usersNode = node( mUrlsElement, xpath_str );
        if( usersNode == null )
        {
            Logger.e( "TmCore", "GetUserList. Bad parameter" );
			throw new TmException(TmError$Error.FAILURE, "GetUserList. Bad parameter");
        }

        // Each child is cast to Element, so the Users element must hold only User elements. A
        // whitespace text node between them would fail the cast.
        Element userNode = (Element)usersNode.getFirstChild();
        while( userNode != null )
        {
            String id = userNode.getAttribute( "ID" );
            // A null aDeviceID means no filter, and every user is listed.
            if( aDeviceID != null )
            {
                Node userDevicesNode = node( userNode, "./UserDevices" );
                if( userDevicesNode != null )
                {
                    Node deviceNode = node( userDevicesNode, "./Device[@Id=" + xpathLiteral( aDeviceID ) + "]" );
                    if( deviceNode != null )
                    {
                        users_list.add( id );
                    }
                }
            }
            else
            {
                users_list.add( id );
            }

            userNode = (Element)userNode.getNextSibling();
        }

        return users_list;
    }

    /**
     * Builds one RegistrationType per site, holding its Origin and a list of user IDs. Without a
     * URL, every Website that has Users is reported, even when the user filter leaves its list
     * empty. With a URL, at most one entry is returned, and none when the site has no Users
     * element.
     */
    public List<GetRegistrationsOut$RegistrationType> GetRegistrations( String aUserID, String aURL )
    {
        List<GetRegistrationsOut$RegistrationType> regis_list = new ArrayList<GetRegistrationsOut$RegistrationType>();

        // Holds at most the one Users node of the requested site, so the iterator loops below run
        // once at most.
        List<Node> url_node_list = new ArrayList<Node>();

        if( aURL == null || aURL.length() == 0 )
        {
            // Every website; with a user ID, each lists only that user.
            for( Element websiteNode = (Element)mUrlsElement.getFirstChild();
                 websiteNode != null;
                 websiteNode = (Element)websiteNode.getNextSibling() )
            {
                Node usersNode = node( websiteNode, "./Users" );
                if( usersNode != null )
                {	
                    GetRegistrationsOut$RegistrationType regis = new GetRegistrationsOut$RegistrationType();

                    regis.Origin = websiteNode.getAttribute( "URL" );

                    for( Element userNode = (Element)usersNode.getFirstChild();
                         userNode != null;
                         userNode = (Element)userNode.getNextSibling() )
                    {
                        String id = userNode.getAttribute( "ID" );
                        // An empty or null aUserID turns the filter off, so every user of the site
                        // is listed.
                        if( aUserID == null || aUserID.length() == 0 || id.equals( aUserID ) ) {
                            regis.Users.add( id );
                        }
                    }

                    regis_list.add( regis );
                }	
            }
        }
        else
        {
            if( aUserID == null || aUserID.length() == 0 )
            {
                // Selects the Users element whose parent Website has exactly this URL attribute.
                String xpath_str = "./Website/Users[../@URL=" + xpathLiteral( aURL ) + "]";
                Node users_node = node( mUrlsElement, xpath_str );
                if( users_node != null )
                {				
                    url_node_list.add( users_node );

                    GetRegistrationsOut$RegistrationType regis = new GetRegistrationsOut$RegistrationType();

                    regis.Origin = aURL;

                    Iterator<Node> it = url_node_list.iterator();
                    while( it.hasNext() ) {
                        Node usersNode = it.next();		
                        for( Element userNode = (Element)usersNode.getFirstChild();
                             userNode != null;
                             userNode = (Element)userNode.getNextSibling() )
                            {
                                String id = userNode.getAttribute( "ID" );
                                regis.Users.add( id );
                            }
                    }

                    regis_list.add( regis );
                }			
            }
            else
            {
                String xpath_str = "./Website/Users[../@URL=" + xpathLiteral( aURL ) + "]";
                Node users_node = node( mUrlsElement, xpath_str );
                if( users_node != null )
                {				
                    url_node_list.add( users_node );

                    GetRegistrationsOut$RegistrationType regis = new GetRegistrationsOut$RegistrationType();
                    regis.Origin = aURL;
                    Iterator<Node> it = url_node_list.iterator();
                    while( it.hasNext() ) {
                        Node usersNode = it.next();		
                        for( Element userNode = (Element)usersNode.getFirstChild();
                             userNode != null;
                             userNode = (Element)userNode.getNextSibling() )
                            {
                                String id = userNode.getAttribute( "ID" );
                                if( id.equals( aUserID ) ) {
                                    regis.Users.add( id );
                                }
                            }
                    }
                    regis_list.add( regis );
                }
            }
        }

        return regis_list;
    }

    public String GetDeviceID()
        throws TmException
    {
        Logger.i( "TmCore", "GetDeviceID" );

        String s = null;

        // getAttribute returns the empty string when the attribute is absent, which is the
        // first-call case tested next.
        s = mDevicesElement.getAttribute( "DeviceId" );

        // The first call creates the ID from 20 random bytes and stores it on Devices, so later
        // calls return the same value as long as the tree is saved. Every call saves. A save
        // failure surfaces as TmException even though the new ID is already set in memory.
        if( s.length() == 0 )
        {
            Random r = new Random();
            byte[] randomBytes = new byte[20];
            r.nextBytes( randomBytes );
            s = tmCore.mCryptoModule.bytesToHexString( randomBytes );

            mDevicesElement.setAttribute( "DeviceId", s );
        }

        flush( true );

        return s;
    }

    /**
     * Returns user parameters for every user, in one site or in all sites when aURL is null, who
     * has a Device entry with aDeviceID and with each attribute named in the map equal to its
     * value. A null or empty map, an entry with a null or empty key, or a null value throws
     * FAILURE, and so does an unknown aURL. UID and TID are not copied into the results here.
     */
    public List<ITmDbManager$UserParams> GetUserListEx( String aURL, String aDeviceID, Map<String, String> pubAuthenticationMethod )
            throws TmException {
        
        Logger.i( "TmCore", "GetUserListEx with Map" );
        
        if(pubAuthenticationMethod ==  null || pubAuthenticationMethod.size() <=0)
            throw new TmException(TmError$Error.FAILURE, "No attribute speficied." );

        List<ITmDbManager$UserParams> users_list = new ArrayList<ITmDbManager$UserParams>();

        List<Node> usersNodeList = new ArrayList<Node>();

        // A given URL must have a Users element; otherwise FAILURE is thrown instead of returning
        // an empty list.
        if( aURL != null )
        {
            Logger.i( "TmCore", "GetUserListEx aURL = " + aURL );
            
            String xpath_str = "./Website/Users[../@URL=" + xpathLiteral( aURL ) + "]";
            Node usersNode = node( mUrlsElement, xpath_str );
            if( usersNode != null )
            {		
                usersNodeList.add( usersNode );
            }
            else
            {
                // should not be happened
                Logger.e( "TmCore", "GetUserListEx. Internal" );
				throw new TmException(TmError$Error.FAILURE, "GetUserListEx. Internal");
            }
        }
        else
        {
            for( Element websiteNode = (Element)mUrlsElement.getFirstChild();
                 websiteNode != null;
                 websiteNode = (Element)websiteNode.getNextSibling() ) {
                Node usersNode = node( websiteNode, "./Users" );
                if( usersNode != null )
                {
                    usersNodeList.add( usersNode );				
                }
            }
        }

        Iterator<Node> it1 = usersNodeList.iterator();
        while( it1.hasNext() ) {
            Node usersNode = it1.next();		
            for( Element userNode = (Element)usersNode.getFirstChild();
                 userNode != null;
                 userNode = (Element)userNode.getNextSibling() )
                {
                    String userID = userNode.getAttribute( "ID" );
                    String acName = userNode.getAttribute("AccountName");
                    // Users with an empty ID are skipped.
                    if( !userID.equals( "" ) )
                    {
                        // Example: aDeviceID d and the map {Suite=x} give
                        // ./UserDevices/Device[@Id="d" and @Suite="x"]. The closing bracket is
                        // added after the loop.
                        String xpath_str = "./UserDevices/Device[@Id=" + xpathLiteral( aDeviceID );
                        
                        for (Map.Entry<String, String> entry : pubAuthenticationMethod.entrySet()) 
                        {
                            if(entry.getKey() == null || entry.getKey().equals("") 
                            || entry.getValue() == null || entry.getKey().equals(""))
                            {
                                throw new TmException(TmError$Error.FAILURE, "Token " );
                            }
                            // Keys are inserted raw as attribute names and only the values are
                            // quoted, so each key must be a valid XPath name or the query fails
                            // and node() returns null.
                            xpath_str += " and @" +entry.getKey()+ "="+xpathLiteral( entry.getValue() );
                        }
                        xpath_str += "]";
                        							
                                            
                        Element deviceNode = (Element)node( userNode, xpath_str );
                        if( deviceNode != null )
                        {	
                            ITmDbManager$UserParams userparams = new ITmDbManager$UserParams( userID, acName,
                                    deviceNode.getAttribute( "Suite" ),
                                    deviceNode.getAttribute( "Scheme" ), 
                                    deviceNode.getAttribute( "PublicKey" ),
                                    deviceNode.getAttribute( "PrivateKey"));
                            
                            
                            users_list.add( userparams );
                        }
                    }					
                }
        }
        
        return users_list;
    }

    /**
     * Uses the same traversal as the map version but matches the device Id and, when aEnrollmentID
     * is non-empty, the EnrollmentId; this version also copies UID and TID. A null aURL scans
     * every site, and an unknown aURL throws FAILURE.
     */
    public List<ITmDbManager$UserParams> GetUserListEx( String aURL, String aDeviceID, String aEnrollmentID )
        throws TmException
    {
        Logger.i( "TmCore", "GetUserListEx" );
		
        List<ITmDbManager$UserParams> users_list = new ArrayList<ITmDbManager$UserParams>();

        List<Node> usersNodeList = new ArrayList<Node>();

        if( aURL != null )
        {
            Logger.i( "TmCore", "GetUserListEx aURL = " + aURL );
            
            String xpath_str = "./Website/Users[../@URL=" + xpathLiteral( aURL ) + "]";
            Node usersNode = node( mUrlsElement, xpath_str );
            if( usersNode != null )
            {		
                usersNodeList.add( usersNode );
            }
            else
            {
                // should not be happened
                Logger.e( "TmCore", "GetUserListEx. Internal" );
				throw new TmException(TmError$Error.FAILURE, "GetUserListEx. Internal");
            }
        }
        else
        {
            for( Element websiteNode = (Element)mUrlsElement.getFirstChild();
                 websiteNode != null;
                 websiteNode = (Element)websiteNode.getNextSibling() ) {
                Node usersNode = node( websiteNode, "./Users" );
                if( usersNode != null )
                {
                    usersNodeList.add( usersNode );				
                }
            }
        }

        Iterator<Node> it1 = usersNodeList.iterator();
        while( it1.hasNext() ) {
            Node usersNode = it1.next();		
            for( Element userNode = (Element)usersNode.getFirstChild();
                 userNode != null;
                 userNode = (Element)userNode.getNextSibling() )
                {
                    String userID = userNode.getAttribute( "ID" );
                    String acName = userNode.getAttribute("AccountName");
                    if( !userID.equals( "" ) )
                    {
                        String xpath_str = "./UserDevices/Device[@Id=" + xpathLiteral( aDeviceID ) + "]";
                        // Without an enrollment ID, any entry for the device matches, whatever its
                        // EnrollmentId.
                        if( aEnrollmentID != null && aEnrollmentID.length() > 0 ) {
                            xpath_str = "./UserDevices/Device[@Id="	+ xpathLiteral( aDeviceID ) + " and @EnrollmentId=" + xpathLiteral( aEnrollmentID ) + "]";							
                        }
                        Element deviceNode = (Element)node( userNode, xpath_str );
                        if( deviceNode != null )
                        {	
                            ITmDbManager$UserParams userparams = new ITmDbManager$UserParams( userID, acName,
                                                                                deviceNode.getAttribute( "Suite" ),
                                                                                deviceNode.getAttribute( "Scheme" ), 
                                                                                deviceNode.getAttribute( "PublicKey" ),
                                                                                deviceNode.getAttribute( "PrivateKey"));
                            // DOM getAttribute returns the empty string rather than null for a
                            // missing attribute, so UID and TID are set to empty text when the
                            // entry lacks them.
                            if( deviceNode.getAttribute("UID") != null )
                            userparams.UID = deviceNode.getAttribute("UID");
                            if( deviceNode.getAttribute("TID") != null )
                            userparams.TID = deviceNode.getAttribute("TID");

                            users_list.add( userparams );
                        }
                    }					
                }
        }
        
        return users_list;
    }

    /**
     * Searches the global Enrollment records of one device for the first one whose attribute
     * aAttrName equals aAttrValue, and returns its EnrollmentId. A device without Enrollments, or
     * no match at all, throws NOT_REGISTERED. The parameter checks take effect only when
     * assertions are enabled.
     */
    public String GetEnrollmentIDEx( String aDeviceID, String aAttrName, String aAttrValue )
        throws TmException {
        Logger.i( "TmCore", "GetEnrollmentIDEx" );

        try {
            assert ( aDeviceID != null );
            assert ( aAttrName != null );
            assert ( aAttrValue != null );
        } catch ( AssertionError e ) {
            Logger.e( "TmCore", "GetEnrollmentIDEx. Bad parameter" );
            throw new TmException(TmError$Error.FAILURE, "GetEnrollmentIDEx. Bad parameter");
        }

        // Selects the Enrollments element whose parent Device in the Devices branch has the given
        // Id.
        String xpath_str = "./Device/Enrollments[../@Id=" + xpathLiteral( aDeviceID ) + "]";
        Node enrolmentsNode = node( mDevicesElement, xpath_str );
        if( enrolmentsNode == null ) {
            throw new TmException(TmError$Error.NOT_REGISTERED );
        }

        String r = null;
        boolean found = false;
        Element enrollmentNode = (Element)enrolmentsNode.getFirstChild();
        // Stops at the first match, so when several enrollments share the attribute value, the one
        // earliest in the document wins.
        while( enrollmentNode != null && found == false ) {
            // The comparison is written this way round because getAttribute never returns null,
            // and aAttrValue was asserted non-null.
            if( aAttrValue.equals( enrollmentNode.getAttribute( aAttrName ) ) ) {
                found = true;
                r = enrollmentNode.getAttribute( "EnrollmentId" ); // return the first found
            } else {
                enrollmentNode = (Element)enrollmentNode.getNextSibling();
            }
        }

        if( found == false ) {
            throw new TmException(TmError$Error.NOT_REGISTERED );
        }

        Logger.i( "TmCore", "GetEnrollmentIDEx returned :" + r );

        return r;
    }

    /**
     * Appends a new Website with an empty Users child, then adds the first user and device. No
     * existing Website with the same URL is checked for here; AddRecord does that check before
     * calling.
     */
    private void AddURL( String aURL, String aUserID, String aDeviceID, String aEnrollmentID, String aEnrollmentSettings, String aSeedValue, String aAlg, String aAlgParam )
    {
        Logger.i( "TmCore", "AddURL" );
		
        Element websiteNode = mDocument.createElement( "Website" );
		websiteNode.setAttribute( "URL", aURL );
	
		Element usersNode = mDocument.createElement( "Users" );
		websiteNode.appendChild( usersNode );
		
		mUrlsElement.appendChild( websiteNode );

		AddUser( usersNode, aUserID, aDeviceID, aEnrollmentID, aEnrollmentSettings, aSeedValue, aAlg, aAlgParam );
    }
    /**
     * Same as AddURL but goes through the key-carrying user and device path, which also stores the
     * account name.
     */
    private void AddURLAsym( String aURL, String aUserID, String aAccountName, String aDeviceID, String aEnrollmentID, String aEnrollmentSettings, String aAuthSuite, String aAuthScheme, String aPublicKey, String aPrivateKey, String uid, String tid )
    {
        Logger.i( "TmCore", "AddURLAsym" );
        
        Element websiteNode = mDocument.createElement( "Website" );
        websiteNode.setAttribute( "URL", aURL );
    
        Element usersNode = mDocument.createElement( "Users" );
        websiteNode.appendChild( usersNode );
        
        mUrlsElement.appendChild( websiteNode );

        AddUserAsym( usersNode, aUserID, aAccountName, aDeviceID, aEnrollmentID, aEnrollmentSettings, aAuthSuite, aAuthScheme, aPublicKey, aPrivateKey, uid, tid );
    }
    /**
     * Appends a User without checking for an existing one with the same ID; the callers look that
     * up first.
     */
    private void AddUser( Node aUsersNode, String aUserID, String aDeviceID, String aEnrollmentID, String aEnrollmentSettings, String aSeedValue, String aAlg, String aAlgParam )
    {
        Logger.i( "TmCore", "AddUser" );

        Element userNode = mDocument.createElement( "User" );
        userNode.setAttribute( "ID", aUserID );

        aUsersNode.appendChild( userNode );

        AddDevice( userNode, aDeviceID, aEnrollmentID, aEnrollmentSettings, aSeedValue, aAlg, aAlgParam);
    }
    private void AddUserAsym( Node aUsersNode, String aUserID, String aAccountName, String aDeviceID, String aEnrollmentID, String aEnrollmentSettings, String aAuthSuite, String aAuthScheme, String aPublicKey, String aPrivateKey, String uid, String tid )
    {
        Logger.i( "TmCore", "AddUserAsym" );
        
        Element userNode = mDocument.createElement( "User" );
        userNode.setAttribute( "ID", aUserID );
        // The account name is written only here, when the User element is created.
        userNode.setAttribute("AccountName", aAccountName);
        aUsersNode.appendChild( userNode );
        AddDeviceAsym( userNode, aDeviceID, aEnrollmentID, aEnrollmentSettings, aAuthSuite, aAuthScheme, aPublicKey, aPrivateKey, uid, tid );
    }
    /**
     * Links a user to a token in both branches. It appends a Device entry under the user's
     * UserDevices and makes sure a global Device record with that Id exists under Devices. It then
     * either creates the Enrollment with ReferenceCounter 1 or increments the existing counter.
     * Example: two users registering the same token and enrollment ID leave one Enrollment with
     * ReferenceCounter 2.
     */
    private void AddDevice( Node aUserNode, String aDeviceID, String aEnrollmentID, String aEnrollmentSettings, String aSeedValue, String aAlg, String aAlgParam )
    {
        Logger.i( "TmCore", "AddDevice" );

        Node userDevicesNode = node( aUserNode, "./UserDevices" );
        if( userDevicesNode == null )
        {
            userDevicesNode = mDocument.createElement( "UserDevices" );
            aUserNode.appendChild( userDevicesNode );
        }

        // The user entry is appended now and gets its remaining attributes at the end, after the
        // enrollment bookkeeping.
        Element userDeviceNode = mDocument.createElement( "Device" );
        userDeviceNode.setAttribute( "Id", aDeviceID );
        userDevicesNode.appendChild( userDeviceNode );

        String xpath_str = "./Device[@Id=" + xpathLiteral( aDeviceID ) + "]";
        Element deviceNode = (Element)node( mDevicesElement, xpath_str );
        if( deviceNode == null )
        {
            deviceNode = mDocument.createElement( "Device" );
            deviceNode.setAttribute( "Id", aDeviceID );
            mDevicesElement.appendChild( deviceNode );			
        }

        // The enrollment is looked up by device Id and enrollment ID together, so the same
        // enrollment ID under another device is a separate record with its own counter.
        xpath_str = "./Device/Enrollments/Enrollment[../../@Id=" + xpathLiteral( aDeviceID ) + " and @EnrollmentId=" + xpathLiteral( aEnrollmentID ) + "]";
        Element enrollmentNode = (Element)node( mDevicesElement, xpath_str );
        if( enrollmentNode == null )
        {
            xpath_str = "./Device/Enrollments[../@Id=" + xpathLiteral( aDeviceID ) + "]";
            // A global Device record created just above has no Enrollments element yet, so one is
            // created on it here.
            Element enrollments_node = (Element)node( mDevicesElement, xpath_str );
            if( enrollments_node == null ) {
                enrollments_node = mDocument.createElement( "Enrollments" );
                deviceNode.appendChild( enrollments_node );
            }

            enrollmentNode = mDocument.createElement( "Enrollment" );
            enrollmentNode.setAttribute( "EnrollmentId", aEnrollmentID );
            enrollmentNode.setAttribute( "ReferenceCounter", "1" );

            enrollments_node.appendChild( enrollmentNode );

            // Any exception while parsing or attaching the settings is only logged. The Enrollment
            // stays in place with ReferenceCounter 1 either way.
            if( aEnrollmentSettings != null )
            {
                try
                {
                    DocumentBuilder dbBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();	
                    Document rawDocument = dbBuilder.parse( new ByteArrayInputStream( aEnrollmentSettings.getBytes() ) );		
                    enrollmentNode.appendChild( rawDocument.getDocumentElement() );
                }
                catch( Exception ex )
                {
                    Logger.e( "TmCore", "TmDbManager.AddDevice( " + ex.getMessage() + " )" );
                }
            }
        }
        else
        {
            String refCounterAttr = enrollmentNode.getAttribute( "ReferenceCounter" );
            // Integer.parseInt throws NumberFormatException for a missing or non-numeric counter,
            // and nothing here catches it. Example: a counter of 2 becomes 3.
            int ref_counter = Integer.parseInt( refCounterAttr );
            ++ref_counter;
            refCounterAttr = Integer.toString( ref_counter );
            enrollmentNode.setAttribute( "ReferenceCounter", refCounterAttr );
        }

        userDeviceNode.setAttribute( "EnrollmentId", aEnrollmentID );
        userDeviceNode.setAttribute( "SeedValue", aSeedValue );
        userDeviceNode.setAttribute( "Alg", aAlg );
        userDeviceNode.setAttribute( "AlgParam", aAlgParam );
    }
    /**
     * Performs the same two-branch bookkeeping as AddDevice for key-based entries. PublicKey is
     * written only when it is non-null, UID and TID only when they are non-empty, and PrivateKey
     * is always written.
     */
    private void AddDeviceAsym( Node aUserNode, String aDeviceID, String aEnrollmentID, String aEnrollmentSettings, String aAuthSuite, String aAuthScheme, String aPublicKey, String aPrivateKey, String uid, String tid )
    {
        Logger.i( "TmCore", "AddDeviceAsym" );

        Node userDevicesNode = node( aUserNode, "./UserDevices" );
        if( userDevicesNode == null )
        {
            userDevicesNode = mDocument.createElement( "UserDevices" );
            aUserNode.appendChild( userDevicesNode );
        }

        Element userDeviceNode = mDocument.createElement( "Device" );
        userDeviceNode.setAttribute( "Id", aDeviceID );
        userDevicesNode.appendChild( userDeviceNode );

        String xpath_str = "./Device[@Id=" + xpathLiteral( aDeviceID ) + "]";
        Element deviceNode = (Element)node( mDevicesElement, xpath_str );
        if( deviceNode == null )
        {
            deviceNode = mDocument.createElement( "Device" );
            deviceNode.setAttribute( "Id", aDeviceID );
            mDevicesElement.appendChild( deviceNode );            
        }

        xpath_str = "./Device/Enrollments/Enrollment[../../@Id=" + xpathLiteral( aDeviceID ) + " and @EnrollmentId=" + xpathLiteral( aEnrollmentID ) + "]";
        Element enrollmentNode = (Element)node( mDevicesElement, xpath_str );
        if( enrollmentNode == null )
        {
            xpath_str = "./Device/Enrollments[../@Id=" + xpathLiteral( aDeviceID ) + "]";
            Element enrollments_node = (Element)node( mDevicesElement, xpath_str );
            if( enrollments_node == null ) {
                enrollments_node = mDocument.createElement( "Enrollments" );
                deviceNode.appendChild( enrollments_node );
            }

            enrollmentNode = mDocument.createElement( "Enrollment" );
            enrollmentNode.setAttribute( "EnrollmentId", aEnrollmentID );
            enrollmentNode.setAttribute( "ReferenceCounter", "1" );

            enrollments_node.appendChild( enrollmentNode );

            if( aEnrollmentSettings != null )
            {
                try
                {
                    DocumentBuilder dbBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();    
                    Document rawDocument = dbBuilder.parse( new ByteArrayInputStream( aEnrollmentSettings.getBytes() ) );        
                    enrollmentNode.appendChild( rawDocument.getDocumentElement() );
                }
                catch( Exception ex )
                {
                    Logger.e( "TmCore", "TmDbManager.AddDeviceAsym( " + ex.getMessage() + " )" );
                }
            }
        }
        else
        {
            String refCounterAttr = enrollmentNode.getAttribute( "ReferenceCounter" );
            int ref_counter = Integer.parseInt( refCounterAttr );
            ++ref_counter;
            refCounterAttr = Integer.toString( ref_counter );
            enrollmentNode.setAttribute( "ReferenceCounter", refCounterAttr );
        }

        userDeviceNode.setAttribute( "EnrollmentId", aEnrollmentID );
        userDeviceNode.setAttribute( "Suite", aAuthSuite );
        userDeviceNode.setAttribute( "Scheme", aAuthScheme );
        if(aPublicKey!=null)
            userDeviceNode.setAttribute( "PublicKey", aPublicKey );
        userDeviceNode.setAttribute( "PrivateKey", aPrivateKey );
        if(uid != null && !uid.equals(""))
            userDeviceNode.setAttribute("UID", uid);
        if(tid != null && !tid.equals(""))
            userDeviceNode.setAttribute("TID", tid);
    }

    /**
     * Removes one user's registrations from a website, or every user's when aUserID is null.
     * aDeviceID limits each user to that one device, and null removes all of their devices. In the
     * single-user case the Website goes once its Users list is empty; after the all-users loop it
     * is always removed. Nothing is saved here.
     */
    public void RemoveURL( String aURL, String aUserID, String aDeviceID )
		throws TmException
	{
	    Logger.i( "TmCore", "RemoveURL" );

	    //  "/FidoDB/URLs/Website[@URL="https://www.fidoalliance.org/"]"	
		String xpath_str = "./Website[@URL=" + xpathLiteral( aURL ) + "]";
	
	    Node urlNode = node( mUrlsElement, xpath_str );
	    Node usersNode = node( urlNode, "./Users" );
	    // A site without a Users element is reported as NOT_REGISTERED.
	    if( usersNode == null ) {
	        Logger.e( "TmCore", "TmDbManager.RemoveURL( No such website found )" );
	        throw new TmException(TmError$Error.NOT_REGISTERED);
	    }
	    if( aUserID == null ) {
	        // Always takes the first child, because RemoveUser detaches the user once the user has
	        // no devices left, and the loop ends when the list is empty. An exception from
	        // RemoveUser stops the loop and propagates.
	        while( usersNode.getFirstChild() != null ) {			
	            Element u = (Element)usersNode.getFirstChild();				
	            String uid = u.getAttribute( "ID" );				
	            RemoveUser( usersNode, uid, aDeviceID );
	        }
	        mUrlsElement.removeChild( urlNode ); // remove empty tag
	    }
	    else
	    {
	        RemoveUser( usersNode, aUserID, aDeviceID );
	        // When a device filter leaves the user with other devices, the user stays and so does
	        // the Website.
	        if( usersNode.getFirstChild() == null ) {
	            mUrlsElement.removeChild( urlNode ); // remove empty tag
	        }
	    }
	}

    /**
     * Finds the user by ID, then either removes all of the user's device entries and the user, or
     * removes one device and drops the user only when none remain. An unknown user gives
     * NOT_REGISTERED, and a user without UserDevices gives FAILURE.
     */
    private void RemoveUser( Node aUsersNode, String aUserID, String aDeviceID )
        throws TmException
    {
        Logger.i( "TmCore", "RemoveUser" );

        String xpath_str = "./User[@ID=" + xpathLiteral( aUserID ) + "]";	
        Node userNode = node( aUsersNode, xpath_str );
        if( userNode == null )
        {
            Logger.e( "TmCore", "TmDbManager.RemoveUser( No such user found )" );
			throw new TmException(TmError$Error.NOT_REGISTERED);
        }

        Node userDevicesNode = node( userNode, "./UserDevices" );
        if( userDevicesNode == null )
        {
            Logger.e( "TmCore", "TmDbManager.RemoveUser(  No User devices tag found )" );
			throw new TmException(TmError$Error.FAILURE, "TmDbManager.RemoveUser(  No User devices tag found )");
        }

        if( aDeviceID == null )
        {
            // Always takes the first child, because RemoveDevice detaches it; the loop ends once
            // UserDevices is empty.
            while( userDevicesNode.getFirstChild() != null ) {
                Element deviceElement = (Element)userDevicesNode.getFirstChild();
                String id = deviceElement.getAttribute( "Id" );
                RemoveDevice( userDevicesNode, id );
            }
            aUsersNode.removeChild( userNode );
        }
        else {
            RemoveDevice( userDevicesNode, aDeviceID );
            if( userDevicesNode.getFirstChild() == null ) {
                aUsersNode.removeChild( userNode );
            }
        }
    }

    /**
     * Removes one Device entry from a user's UserDevices and then releases its global enrollment.
     * The counter is decremented, or the Enrollment is removed when the counter is 1 or less. The
     * global Device record goes once its Enrollments list is empty. Example: ReferenceCounter 2
     * becomes 1 and the record stays; a second removal deletes it.
     */
    protected void RemoveDevice( Node aUserDevicesNode, String aDeviceID )
        throws TmException
    {
        Logger.i( "TmCore", "RemoveDevice" );

        String xpath_str = "./Device[@Id=" + xpathLiteral( aDeviceID ) + "]";							
        Element deviceNode = (Element)node( aUserDevicesNode, xpath_str );
        if( deviceNode == null )
        {
            Logger.e( "TmCore", "TmDbManager.RemoveDevice( No such device found )" );
            throw new TmException(TmError$Error.NOT_REGISTERED);
        }

        // This EnrollmentId links the user entry to the global Enrollment looked up below.
        String enrollmentID = deviceNode.getAttribute( "EnrollmentId" );

        // The entry is detached before the global checks, so a NOT_REGISTERED thrown below leaves
        // this removal in place.
        aUserDevicesNode.removeChild( deviceNode );

        // check whether we should remove global enrollment record for the device
        xpath_str = "./Device/Enrollments[../@Id=" + xpathLiteral( aDeviceID ) + "]";
        Element enrollmentsNode = (Element)node( mDevicesElement, xpath_str );
        if( enrollmentsNode == null )
        {
            Logger.e( "TmCore", "TmDbManager.RemoveDevice( No enrolments tag found )" );
			throw new TmException(TmError$Error.NOT_REGISTERED);
        }

        // Selects only within this device's Enrollments, matched on the ID read from the removed
        // entry.
        Element enrollmentNode = (Element)node( enrollmentsNode, "./Enrollment[@EnrollmentId=" + xpathLiteral( enrollmentID ) + "]" );
        if( enrollmentNode == null )
        {
            Logger.e( "TmCore", "TmDbManager.RemoveDevice( No enrolment tag found )" );
			throw new TmException(TmError$Error.NOT_REGISTERED);
        }

        String refCounterAttr = enrollmentNode.getAttribute( "ReferenceCounter" );
        int ref_counter = Integer.parseInt( refCounterAttr );
        // parseInt throws on a non-numeric counter. A counter of 1, 0 or less removes the record
        // rather than decrementing it.
        if( ref_counter > 1 ) {
            --ref_counter;
            refCounterAttr = Integer.toString( ref_counter );
            enrollmentNode.setAttribute( "ReferenceCounter", refCounterAttr );
        } else {
            enrollmentsNode.removeChild( enrollmentNode );   //  remove it only if ref counter equals to one		
        }

        // An empty Enrollments list means no user entry still refers to this token, so its whole
        // global Device record is removed with it.
        if( enrollmentsNode.getFirstChild() == null ) {
            xpath_str = "./Device[@Id=" + xpathLiteral( aDeviceID ) + "]";	
            Node devicesNode = node( mDevicesElement, xpath_str );
            mDevicesElement.removeChild( devicesNode ); // remove empty tag
        }
    }

	/**
	 * Returns the global Enrollment element for the device and enrollment ID, or null when there
	 * is none. Null IDs are rejected as FAILURE only when assertions are enabled.
	 */
	private Node GetEnrollmentNode( String aDeviceID, String aEnrollmentID )
        throws TmException
    {
        Logger.i( "TmCore", "GetEnrollmentNode" );

        try
        {
            assert ( aDeviceID != null );
            assert ( aEnrollmentID != null );
        }
        catch( AssertionError e )
        {
            throw new TmException(TmError$Error.FAILURE, e.getMessage() );
        }

        String xpath_str = "./Device/Enrollments/Enrollment[../../@Id=" + xpathLiteral( aDeviceID ) + " and @EnrollmentId=" + xpathLiteral( aEnrollmentID ) + "]";
        Node node = node( mDevicesElement, xpath_str );

        return node;
    }

	   /**
	    * Serializes the whole document with a default Transformer into a string, then writes that
	    * string to aFileName, replacing the file. The bytes come from String.getBytes, which uses
	    * the platform default charset. The stream is closed in finally, and a close failure is
	    * only printed.
	    */
	   private void saveFile( String aFileName  ) throws Exception
	    {
	        Logger.i( "TmCore", "SavePlainFile" );

	        FileOutputStream fos = null;
	                        
	        try
	        {		
	            // A Transformer with no stylesheet copies the tree as it is, without adding
	            // indentation.
	            Transformer tr = TransformerFactory.newInstance().newTransformer();
	    		DOMSource source = new DOMSource(mDocument);
	    		
	    		StringWriter stringWriter = new StringWriter();
	    		StreamResult result = new StreamResult( stringWriter );
	        	tr.transform(source, result);
	    	    String doc_str = stringWriter.toString();
	            
	            fos = new FileOutputStream( aFileName );
	            fos.write( doc_str.getBytes() );
	        }
	        catch( Exception ex )
	        {
	            Logger.e( "TmCore", ex );
	            // flush reports it, so no caller takes the data for saved
	            throw ex;
	        }
	        finally {
	            if( fos != null ) {
	                try {
	                    fos.close();
	                } catch( IOException e ) {
	                    e.printStackTrace();
	                }
	            }					
	        }					
	    }

	   /**
	    * Reads the whole file into a byte array sized by File.length, then parses it into
	    * mDocument. Any failure, including a missing file, is logged and leaves mDocument
	    * unchanged, so load then decides whether to start a new database.
	    */
	   public void LoadFile( String aFileName )
	    {
	        Logger.i( "TmCore", "LoadPlainFile" );

	        InputStream in = null;
	                    
	        try
	        {		
	            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
	            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
	            File srcFile = new File( aFileName );
	            // File.length returns 0 for a missing file; the FileInputStream opened next then
	            // throws, and control goes to the catch.
	            byte docBytes[] = new byte[(int)srcFile.length()];
				BufferedInputStream buff_in = new BufferedInputStream( new FileInputStream( aFileName ) );

	            try {
	                buff_in.read( docBytes, 0, docBytes.length );
	            } finally {
	                buff_in.close();
	            }
				
	            in = new ByteArrayInputStream( docBytes );
	            // mDocument is assigned only after the parse succeeds, so a malformed file never
	            // replaces the current tree.
	            mDocument = dBuilder.parse( in );
	        }
	        catch( Exception ex )
	        {
	            Logger.e( "TmCore", "TmDbManager.LoadEncFile( " + ex.getMessage() + " )" );
	        }
	        finally {
	            if( in != null ) {
	                try {
	                    in.close();
	                } catch( IOException e ) {
	                    e.printStackTrace();
	                }
	            }					
	        }					
	    }

    /**
     * Checks in non-strict mode; the lookup is otherwise the same as the four-argument form.
     */
    public boolean isTokenRegistered( String tokenId, String url, String username )
            throws TmException  {
		   return	isTokenRegistered( tokenId, url, username, false );	
    }
    /**
     * Reports whether a Device entry with tokenId exists under URLs, narrowed by url and username
     * when they are given. strictMode is only logged. A null tokenId throws BAD_TOKEN. Example:
     * url set and username null checks the token under that website for any user.
     */
    public boolean isTokenRegistered( String tokenId, String url, String username, boolean strictMode )
			throws TmException {
		Logger.i( "TmCore", "isTokenRegistered. StrictMode is: " + strictMode );		
		if( tokenId == null )
		{
			throw new TmException(TmError$Error.BAD_TOKEN, "isTokenRegistered. token Id is null" );
		}		
		String xpath_str =  null;
		// From the Device, ../.. is the User and ../../../.. is the Website, so both filters can
		// sit in one predicate.
		if( url  != null && username != null) {	
				xpath_str = "./Website/Users/User/UserDevices/Device[../../../../@URL=" + xpathLiteral( url ) + " and ../../@ID=" + xpathLiteral( username ) +  " and "
													+ "@Id=" + xpathLiteral( tokenId ) + "]"; // if the combination already exists
		} else if(url == null && username == null) {
			xpath_str = "./Website/Users/User/UserDevices/Device[@Id=" + xpathLiteral( tokenId ) + "]";
		} else if( url != null ) {
			xpath_str = "./Website/Users/User/UserDevices/Device[../../../../@URL=" + xpathLiteral( url ) + " and @Id=" + xpathLiteral( tokenId ) + "]";
		} else if( username != null ) {  // url == null && username != null
			xpath_str = "./Website/Users/User/UserDevices/Device[../../@ID=" + xpathLiteral( username ) +  " and @Id=" + xpathLiteral( tokenId ) + "]";
		}
		// The first match is enough; duplicates do not change the answer.
		Node deviceNode = node( mUrlsElement, xpath_str );		
		if( deviceNode != null )
			return true;
		else
			return false;
	}
    
    /**
     * Collects the URL attribute of the Website children of URLs. The count is taken from all
     * Website descendants of the root, while the items are read by position from mUrlsElement's
     * child list. The method therefore expects every Website to be a direct child of URLs, with no
     * other nodes between them.
     */
    public ArrayList<String> getWebSiteUrlList() {
    	Logger.i( "TmCore", ":: getWebSiteUrlList() " );
    	Element fido_db_node = (Element)node( mDocument, "FidoDB" );
    	NodeList webSiteList = fido_db_node.getElementsByTagName( "Website" );
    	ArrayList<String> webUrls = new ArrayList<String>();
    	
    	Logger.i( "TmCore", ":: getWebSiteUrlList() : webUrls = " + webSiteList.getLength() );    	
    
    	for (int i = 0; i < webSiteList.getLength(); i++) {

    		Logger.i( "TmCore", ":: getWebSiteUrlList() : NodeName = " + mUrlsElement.getChildNodes().item(i).getNodeName() );

    		// A child with another name is skipped, so the returned list can be shorter than the
    		// count.
    		if(mUrlsElement.getChildNodes().item(i).getNodeName().equalsIgnoreCase("Website")) {
    			Element url = ((Element)mUrlsElement.getChildNodes().item(i));
    			
    			String webUrl = url.getAttribute( "URL" );
    			Logger.i( "TmCore", ":: getWebSiteUrlList() : url = " + webUrl );   
    			webUrls.add( url.getAttribute( "URL" ) );
    		}    		
    	}
    	
    	return webUrls;
    }

	/**
	 * Adds pTokenId to the DisabledDevices list under Devices, or removes it when pToDisable is
	 * false. Each ID is stored as the text of a DisabledDeviceId element, and an ID already listed
	 * is not added again. Removing from a missing list, or removing an ID that is not listed,
	 * throws FAILURE. The list element is dropped once it is empty, and each successful call
	 * saves.
	 */
	public void DisableToken(String pTokenId, boolean pToDisable) throws TmException {
		Logger.i("TmCore", "DisableDevice");
		boolean notFound = true;
		Node disableDevices = node(mDevicesElement, "./DisabledDevices");
		// The list element is created only when disabling; re-enabling never creates it.
		if (disableDevices == null && pToDisable) {
			disableDevices = mDocument.createElement("DisabledDevices");
			mDevicesElement.appendChild(disableDevices);
		}
		if (pToDisable) {
			Node disabledToken = disableDevices.getFirstChild();
			while (disabledToken != null && notFound) {
				// Matches on the full text content of each child, comparing the exact string.
				if (disabledToken.getTextContent().equals(pTokenId)) {
					notFound = false;
				} else
					disabledToken = disabledToken.getNextSibling();
			}
			if (notFound) {
				Node newToken = mDocument.createElement("DisabledDeviceId");
				newToken.setTextContent(pTokenId);
				disableDevices.appendChild(newToken);
			}
		} else {
			if (disableDevices == null) {
				Logger.e("TmCore", "DisableDevice. Bad parameter");
				throw new TmException(TmError$Error.FAILURE, "DisableDevice. Bad parameter");
			}
			Node disabledToken = disableDevices.getFirstChild();
			while (disabledToken != null && notFound) {
				if (disabledToken.getTextContent().equals(pTokenId)) {
					disableDevices.removeChild(disabledToken);
					notFound = false;
				} else
					disabledToken = disabledToken.getNextSibling();
			}

			if (notFound) {
				Logger.e("TmCore", "DisableDevice. Bad parameter");
				throw new TmException(TmError$Error.FAILURE, "DisableDevice. Bad parameter");
			}
			// Removing the empty list means isTokenDisabled finds no DisabledDevices element at
			// all afterwards.
			if (disableDevices.getFirstChild() == null) {
				mDevicesElement.removeChild(disableDevices);
			}
		}
		// Saves through the core's manager reference rather than calling flush on this instance
		// directly. A save failure propagates as TmException after the change is already made in
		// memory.
		tmCore.mDbManager.flush(true);
	}

	/**
	 * Scans DisabledDevices for a child whose text equals pTokenId. Returns false when the list
	 * element is absent. Nothing is cached, so each call walks the list again.
	 */
	public boolean isTokenDisabled(String pTokenId) {
		Logger.i("TmCore", "isTokenDisabled");

		boolean disabled = false;
		Node disabledTokens = node(mDevicesElement, "./DisabledDevices");
		if (disabledTokens != null) {
			Node disabledToken = disabledTokens.getFirstChild();
			while (disabledToken != null && !disabled) {
				if (disabledToken.getTextContent().equals(pTokenId))
					disabled = true;
				else
					disabledToken = disabledToken.getNextSibling();
			}
		}
		return disabled;
	}

}
