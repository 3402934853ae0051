/*
 * Callback for reporting a QR processing status as a result code paired with an OSTP error.
 */
package com.garletra.android.framework.service;

import com.garletra.ostp.types.OstpError;

public interface IQRProcessingListener
{
	public void onQRProcessStatusChanged(int resultCode , OstpError.Error error); 
}
