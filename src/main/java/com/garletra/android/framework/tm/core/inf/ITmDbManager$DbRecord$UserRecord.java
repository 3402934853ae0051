/*
 * Mutable holder for one user's stored record. It holds the site URL, user and account identity,
 * device and enrollment IDs, enrollment settings, auth suite and scheme, and public and private
 * key blobs, all as strings. Two constructors exist, and the shorter one leaves uid and tid null,
 * so any reader of those fields must handle null.
 */
package com.garletra.android.framework.tm.core.inf;

public 			class ITmDbManager$DbRecord$UserRecord {
/**
 * Full constructor that sets all twelve fields, including uid and tid, straight from its arguments
 * with no validation.
 */
public 				ITmDbManager$DbRecord$UserRecord(
							String url, String userID, String accountName, String deviceID, String enrollmentID, String enrollmentSettings,
							String authSuite, String authScheme, String publicKeyBlob, String privateKeyBlob, String uid, String tid)
					{
						aUrl = url;
						aUserID = userID;
						aAccountName = accountName;
						aDeviceID = deviceID;
						aEnrollmentID = enrollmentID;
						aEnrollmentSettings = enrollmentSettings;
						aAuthSuite = authSuite;
						aAuthScheme = authScheme;
						aPublicKeyBlob = publicKeyBlob;
						aPrivateKeyBlob = privateKeyBlob;
						this.uid = uid;
						this.tid = tid;
					}
/**
 * Used when no uid or tid is available; otherwise it assigns the same ten fields as the full
 * constructor.
 */
public 				ITmDbManager$DbRecord$UserRecord(
                	String url, String userID, String accountName, String deviceID, String enrollmentID, String enrollmentSettings,
                	String authSuite, String authScheme, String publicKeyBlob, String privateKeyBlob)
        		{
            		aUrl = url;
            		aUserID = userID;
            		aAccountName = accountName;
            		aDeviceID = deviceID;
            		aEnrollmentID = enrollmentID;
            		aEnrollmentSettings = enrollmentSettings;
            		aAuthSuite = authSuite;
            		aAuthScheme = authScheme;
            		aPublicKeyBlob = publicKeyBlob;
            		aPrivateKeyBlob = privateKeyBlob;
            		uid = null;
            		tid = null;
        		}
            public String aUrl;
			public String aUserID;
			public String aAccountName;
			public String aDeviceID;
			public String aEnrollmentID;
			public String aEnrollmentSettings;
			public String aAuthSuite;
			public String aAuthScheme;
			public String aPublicKeyBlob;
			public String aPrivateKeyBlob;
			public String uid;
			public String tid;
			
}
