/*
 * Mutable holder for a user's name, account, auth suite and scheme, and key strings. The
 * constructor never sets UID and TID, so they stay null until assigned.
 */
package com.garletra.android.framework.tm.core.inf;

public class ITmDbManager$UserParams {
		public ITmDbManager$UserParams(String user, String accName, String authSuite, String authScheme, String publicKey, String privateKey) {
			mUser = user;
			mAccountName = accName;
			mAuthSuite = authSuite;
			mAuthScheme = authScheme;
			mPublicKey = publicKey;
			mPrivateKey = privateKey;
		}
        public String UID;
        public String TID;
		public String mUser;
		public String mAccountName;
		public String mAuthSuite;
		public String mAuthScheme;
		public String mPublicKey;
		public String mPrivateKey;
	}
