/*
 * Pairs an enrollment record with a user record; neither reference is checked, so either may be
 * null.
 */
package com.garletra.android.framework.tm.core.inf;

public class ITmDbManager$DbRecord {
		public ITmDbManager$DbRecord(ITmDbManager$DbRecord$EnrollmentRecord eRec, ITmDbManager$DbRecord$UserRecord uRec) {
			enrollRecord = eRec;
			userRecord = uRec;
		}
		public ITmDbManager$DbRecord$EnrollmentRecord enrollRecord;
		public ITmDbManager$DbRecord$UserRecord userRecord;
	}
