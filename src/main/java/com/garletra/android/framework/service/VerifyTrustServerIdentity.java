package com.garletra.android.framework.service;

import android.util.Base64;

import com.garletra.android.utils.Logger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import unnamed.CertificateDecoder;

/**
 * VerifyTrustServerIdentity class.
 * Verifies Trusted Server Identity.
 *
 */
public class VerifyTrustServerIdentity {

    /**
     * Instance Variables
     */
	private static final String TAG = VerifyTrustServerIdentity.class.getSimpleName();

    /**
     * Functions
     */

    public static String getTag(){
        return TAG;
    }

    /**
     * Verify the given TSI.
     *
     * @param aTSIBlock The TSI block
     * @param aAppId    The relying party app id
     * @return <code>true</code> if successful;<br>
     *         <code>false</code> otherwise.
     */
	public static boolean isTSIValid(WLManifest.TSIBlock aTSIBlock, String aAppId)
    {
		/* Check if the TSI block or it's parameters are null */
        if (aTSIBlock == null || isBlank(aTSIBlock.AppID) || isBlank(aTSIBlock.Cert)
                || isBlank(aTSIBlock.Sig) || isBlank(aAppId))
        {
			return false;
		}
		
		/* Validate the expiration date; a block without expiration date is rejected */
        long	aExpDate = aTSIBlock.Exp;
        // Exp is compared with epoch seconds below, so zero or a negative value never counts as an
        // expiry time.
        if (aExpDate <= 0)
        {
			return false;
		}

        /* Current UTC time in seconds */
        Calendar aCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // After clear() and setTime(), the calendar holds the current instant. The UTC zone does
        // not affect getTimeInMillis, so this is plain epoch seconds.
        aCalendar.clear();
        aCalendar.setTime(new Date());
        long	aCurrentDate = aCalendar.getTimeInMillis() / 1000L;
        // Expiry is inclusive. With Exp 100, a check at second 100 passes and a check at second
        // 101 fails.
        if (aCurrentDate > 0 && aCurrentDate > aExpDate)
        {
			return false;
		}
		
		/* Get TSI block AppId */
		String	aBlockAppId = aTSIBlock.AppID;
		
		/* Check the relying party app id with the TSI block AppId */
		if (isBlank(aBlockAppId) || (aBlockAppId.compareTo(aAppId) != 0))
        {
			// The match is exact and case-sensitive.
			return false;
		}

        /* Validate the TSI certificate against the embedded root certificate */
        X509Certificate tsiCert = CertificateDecoder.decodeCertificate(aTSIBlock.Cert);
        X509Certificate rootCert = CertificateDecoder.decodeCertificate("LS0tLS1CRUdJTiBDRVJUSUZJQ0FURS0tLS0tCk1JSUI5ekNDQVo4Q0NRQ0U3ak44bDhsN1BEQUpCZ2NxaGtqT1BRUUJNSUdFTVFzd0NRWURWUVFHRXdKVlV6RUwKTUFrR0ExVUVDQXdDUTBFeEVqQVFCZ05WQkFjTUNWQmhiRzhnUVd4MGJ6RWJNQmtHQTFVRUNnd1NUbTlySUU1dgpheUJNWVdKekxDQkpibU11TVJRd0VnWURWUVFEREF0VVUwa2dVbTl2ZENCMk1URWhNQjhHQ1NxR1NJYjNEUUVKCkFSWVNjM1Z3Y0c5eWRFQnViMnR1YjJzdVkyOXRNQjRYRFRFME1ESXdOekUyTWpReU5sb1hEVFEwTURFek1URTIKTWpReU5sb3dnWVF4Q3pBSkJnTlZCQVlUQWxWVE1Rc3dDUVlEVlFRSURBSkRRVEVTTUJBR0ExVUVCd3dKVUdGcwpieUJCYkhSdk1Sc3dHUVlEVlFRS0RCSk9iMnNnVG05cklFeGhZbk1zSUVsdVl5NHhGREFTQmdOVkJBTU1DMVJUClNTQlNiMjkwSUhZeE1TRXdId1lKS29aSWh2Y05BUWtCRmhKemRYQndiM0owUUc1dmEyNXZheTVqYjIwd1dUQVQKQmdjcWhrak9QUUlCQmdncWhrak9QUU1CQndOQ0FBU24yODdsQnFFWnNJcFgwcEdYSk1ZclpEWCtGV2JmeWdkbQpmdE50UW1tNXVKN3Z2cGZnY3BaOEQ4emRVV0g3TjAxRGVWeTFlU25uWnVsMUZxcHZySERkTUFrR0J5cUdTTTQ5CkJBRURSd0F3UkFJZ0RrcEwxYWQ0WE5wUXgxRjdrcDBWTDRmcjlvVHE4MW5aZFRlazdxWDFoUThDSUFTbkt4MHYKeEtPTkhKM2tscG9qcGdQVnQvOVRtZTBFbkQwWVYxQnAxTFJwCi0tLS0tRU5EIENFUlRJRklDQVRFLS0tLS0K");

        // The chain check runs before the signature check, so the key in Cert is only used once
        // the root key is shown to have signed Cert.
        if (!verifyCertificate(tsiCert, rootCert))
        {
			return false;
		}

        /* Validate signature of TSI Block */
		return verifySignature(aTSIBlock.Sig, aTSIBlock.Exp + ":" + aTSIBlock.AppID, aTSIBlock.Cert);
	}

    /**
     * Checks if the given string is either null or empty.
     *
     * @param aStr The string to check for
     * @return <code>true</code> if the string is either null or empty;<br>
     *         <code>false</code> otherwise.
     */
	private static boolean isBlank(String aStr)
    {
		// Whitespace-only counts as blank, so "  " is rejected just like "".
		return (aStr == null || aStr.trim().length() == 0);
	}

    /**
     * Verifies signature for the input message and public key provided.
     *
     * @param aSignature   The Signature
     * @param aMessage     The plain text message
     * @param aCertificate The base64 encoded X509 DER certificate
     * @return <code>true</code> if verification is successful;<br>
     *         <code>false</code> otherwise.
     */
	private static boolean verifySignature(String aSignature, String aMessage, String aCertificate)
    {
		Signature	aSIGCheck	= null;
		
		/* Decode the X509 DER certificate */
		byte[]		aCertificateBytes = Base64.decode(aCertificate, Base64.DEFAULT);

		/* Decode the Signature */
		byte[]		aSignatureBytes = Base64.decode(aSignature, Base64.DEFAULT);

		/* Get Message bytes */
		byte[]		aMessageBytes = aMessage.getBytes();

		/* Verification of TSI Block Signature */
		boolean		fSigVerification = false;
	
		InputStream inStream = null;
		try
		{
			// SHA1withECDSA needs an EC public key in Cert. Any other key type makes initVerify
			// throw, which ends in a false result.
			aSIGCheck = Signature.getInstance("SHA1withECDSA");
			CertificateFactory	cf = CertificateFactory.getInstance("X.509");
			inStream = new ByteArrayInputStream(aCertificateBytes);
			Certificate authCert = cf.generateCertificate(inStream);
			aSIGCheck.initVerify(authCert.getPublicKey());
			// The signed message is Exp, a colon, then AppID. For example, Exp 100 and AppID "app"
			// give "100:app". Changing this format on either side breaks every signature.
			aSIGCheck.update(aMessageBytes);
			fSigVerification = aSIGCheck.verify(aSignatureBytes);

            Logger.i(TAG, "verifies :" + fSigVerification);
		}
		catch (GeneralSecurityException aExp)
		{
            Logger.e(TAG, "Cannot verify signature of TSI" + ":" + aExp.getMessage());
			// The finally block still runs on this early return.
			return false;
		}
		finally
		{
			try
			{
				inStream.close();
			}
			catch (IOException aExp)
			{
                Logger.e(TAG, "Cannot close stream" + ".");
			}
		}
		return fSigVerification;
	}

    /**
     * Verify the given certificate against the root certificate.
     *
     * @param aCert     The certificate to verify
     * @param aRootCert The root certificate whose public key signed aCert
     * @return <code>true</code> if successful;<br>
     *         <code>false</code> otherwise.
     */
	private static boolean verifyCertificate(X509Certificate aCert, X509Certificate aRootCert)
    {
		// A null from decoding either certificate is rejected here.
		if (aRootCert == null || aCert == null)
		{
			return false;
		}
		
		try
		{
            // Both validity windows are checked against the device clock, so an expired root
            // rejects every block whatever its Exp.
            aCert.checkValidity();
            aRootCert.checkValidity();
            // This checks only that aCert was signed by the root key. No intermediate certificate
            // is considered.
            aCert.verify(aRootCert.getPublicKey());
		}
		catch (GeneralSecurityException aExp)
		{
            Logger.e(TAG, "Cannot verify certificate:" + aExp.getMessage());
			return false;
		}

        return true;
	}
}
