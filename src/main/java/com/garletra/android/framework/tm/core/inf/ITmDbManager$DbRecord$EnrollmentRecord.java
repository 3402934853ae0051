/*
 * Mutable holder for one enrollment entry: an attribute map plus device ID, enrollment ID and a
 * single attribute name/value pair. The constructor stores the caller's map reference directly
 * rather than copying it.
 */
package com.garletra.android.framework.tm.core.inf;

import java.util.Map;

public 			class ITmDbManager$DbRecord$EnrollmentRecord {
public 				ITmDbManager$DbRecord$EnrollmentRecord(
							Map<String, String> enrollAttrs, String deviceID, String enrollmentID, String attrName, String attrValue)
					{
						aEnrollmentAttributes = enrollAttrs;
						aDeviceID = deviceID;
						aEnrollmentID = enrollmentID;
						aAttrName = attrName;
						aAttrValue = attrValue;
					}
					public Map<String, String> aEnrollmentAttributes;
					public String aDeviceID;
					public String aEnrollmentID;
					public String aAttrName;
					public String aAttrValue;
			}
