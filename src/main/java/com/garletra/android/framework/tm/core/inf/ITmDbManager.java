/*
 * Declares the contract for a persistent store of users and enrollments, with initialize, load,
 * flush and unInitialize alongside lookup, add and remove methods keyed by site URL, account and
 * enrollment ID. Its constants name the nodes and attributes of a file called FidoDb.xml and a .bk
 * backup extension. The DbRecord, UserRecord, EnrollmentRecord and UserParams classes carry data
 * in and out of these methods.
 */
package com.garletra.android.framework.tm.core.inf;

import com.garletra.android.framework.api.GetRegistrationsOut$RegistrationType;
import com.garletra.android.framework.types.TmException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public interface ITmDbManager {

	/**
	 * Interface fields are implicitly public static final, so this key and every FIDODB constant
	 * below are shared compile-time strings.
	 */
	public String FIDODB_KEY_DISABLE_ENCRYTPION = "disableEncryption";

	public boolean load();

	/**
	 * Receives the database path together with an ITmEncryptDecrypt instance; failures are
	 * reported as TmException.
	 */
	public void initialize(String dbPath, ITmEncryptDecrypt encryptDecrypt)
			throws TmException;

	public void unInitialize();

	public void flush(boolean forced) throws TmException;

	public List<String> GetUserList(String url, String account)
			throws TmException;

	/**
	 * The two GetUserListEx overloads differ only in their filter: this one takes an index string,
	 * the next an attribute map, and both return UserParams rather than plain names.
	 */
	public List<ITmDbManager$UserParams> GetUserListEx(String url, String account, String indx)
			throws TmException;

    public List<ITmDbManager$UserParams> GetUserListEx(String url, String account, Map<String, String> attributes)
    		throws TmException;

	public String GetDeviceID() throws TmException;

	/**
	 * GetEnrollmentIDEx declares TmException, while GetUserEnrollmentID below takes the same three
	 * arguments and declares no checked exception.
	 */
	public String GetEnrollmentIDEx(String url, String user, String account) throws TmException;

	public String GetUserEnrollmentID(String url, String user, String account);

	public String GenerateUserEnrollmentID(String url);

	public String GetEnrollmentSettings(String url, String enrollmentID);

	public void SetEnrollmentSettings(String url, String enrollmentID,
			String enrollmentSettings);

	public void RemoveRecord(String url, String deviceID, String account)
			throws TmException;

	/**
	 * AddRecord takes individual strings, whereas AddRecordAsym takes a whole UserRecord including
	 * key blobs; neither declares a checked exception.
	 */
	public void AddRecord(String url, String userID, String accountName,
			String enrollmentID, String indx, String enrollmentSettings,
			String authSuite, String authScheme);

	public void AddRecordAsym(ITmDbManager$DbRecord$UserRecord rec);
	
	public boolean EnrollmentExists(String url, String enrollmentID);

	public void AddEnrollmentAttribute(ITmDbManager$DbRecord$EnrollmentRecord rec) throws TmException;

	/**
	 * setLockInfo, resetLockInfo and getLockInfo form a set, clear and read trio over a single
	 * lock-info string.
	 */
	public void setLockInfo(String info);

	public void resetLockInfo();

	public String getLockInfo();

	/**
	 * Several of these similar-looking names map to different values: FIDODB_ATTR_USER_ID is UID
	 * but FIDODB_ATTR_USERID is ID, and FIDODB_ATTR_DEVICEID is Id while FIDODB_ATTR_DEVICEID_NAME
	 * is DeviceId.
	 */
	public String FIDODB_ATTR_REFERENCE_COUNTER = "ReferenceCounter";
	public String FIDODB_ATTR_FP_INDEX = "IDX";
	public String FIDODB_ATTR_TEMPLATE_ID = "TID";
	public String FIDODB_ATTR_USER_ID = "UID";
    public String FIDODB_ATTR_USERID = "ID";
	public String FIDODB_ATTR_SUITE = "Suite";
	public String FIDODB_ATTR_SCHEME = "Scheme";
	public String FIDODB_ATTR_PUBLIC_KEY = "PublicKey";
	public String FIDODB_ATTR_PRIVATE_KEY = "PrivateKey";
	public String FIDODB_ATTR_ENROLLMENT_ID = "EnrollmentId";
	public String FIDODB_ATTR_ACCOUNTNAME = "AccountName";
	public String FIDODB_ATTR_WEBSITEURL = "URL";
	public String FIDODB_ATTR_MACHINEID_NAME = "MachineId";
	public String FIDODB_ATTR_DEVICEID_NAME = "DeviceId";
	public String FIDODB_ATTR_DEVICEID = "Id";
	public String FIDODB_ATTR_VERSION = "Version";
	/**
	 * Names the store's file, and TM_DB_BAKUP_FILE_EXT is the extension named for its backup copy.
	 */
	public String FIDODB_FILE_NAME = "FidoDb.xml";
	public String TM_DB_BAKUP_FILE_EXT = ".bk";
	/**
	 * Gives the string forms of zero and one, kept beside the version value 1.0.
	 */
	public String FIDODB_STRCONST_ZERO = "0";
	public String FIDODB_STRCONST_ONE = "1";
	public String FIDODB_VAL_VERSION = "1.0";
	/**
	 * Element names for the document tree, starting at the FidoDB root.
	 */
	public String FIDODB_NODE_ROOT = "FidoDB";
	public String FIDODB_NODE_USERS = "Users";
	public String FIDODB_NODE_USER = "User";
	public String FIDODB_NODE_WEBSITE = "Website";
	public String FIDODB_NODE_DEVICES = "Devices";
	public String FIDODB_NODE_DEVICE = "Device";
	public String FIDODB_NODE_URL = "URL";
	public String FIDODB_NODE_USERDEVS = "UserDevices";
	public String FIDODB_NODE_URLS = "URLs";
	public String FIDODB_NODE_LOGOS = "Logos";
	public String FIDODB_NODE_ENROLLMENTS = "Enrollments";
	public String FIDODB_NODE_ENROLLMENT = "Enrollment";
	public String FIDODB_NODE_ENROLLMENT_SETTINGS = "EnrollmentSettings";
	public String FIDODB_NODE_GRANTED_ACCESS_MEMBER = "FamilyMember";
	public String FIDODB_GRANTED_ACCESS_MEMBER_TMPL = "OwnerOf";
	public String FIDODB_NODE_GRANTED_ACCESS_OWNER = "Owner";
	/**
	 * Template that wraps a value in a FamUser element, whose tag matches
	 * FIDODB_ATTR_ACCESS_MEMBER_NAME below.
	 */
	public String FIDODB_ATTR_ACCESS_MEMBER_TMPL = "<FamUser>%hs</FamUser>";
	public String FIDODB_ATTR_ACCESS_MEMBER_NAME = "FamUser";
	// device seed storage
	public String FIDODB_ATTR_DEVICE_SEED_ALG = "Alg";
	public String FIDODB_ATTR_DEVICE_SEED_ALG_PARAM = "AlgParam";
	public String FIDODB_ATTR_DEVICE_SEED_VALUE = "SeedValue";
	public String FIDODB_ATTR_DEVICE_SEED_INDEX = "SeedIndex";

	public String FIDODB_NODE_DISABLED_DEVICES = "DisabledDevices";
	public String FIDODB_NODE_DISABLED_DEVICEID = "DisabledDeviceId";

	/**
	 * Takes a user ID and a criteria string and returns RegistrationType entries; unlike most
	 * lookups here, it declares no checked exception.
	 */
	public List<GetRegistrationsOut$RegistrationType> GetRegistrations(
			String userID, String pRegistrationsCriteria);
	
	/**
	 * Declares a concrete ArrayList return type rather than List.
	 */
	public ArrayList<String> getWebSiteUrlList();
}
