/*
 * Registers one OstpProcessor011 for each of OSTP versions 0.11, 0.12 and 0.13 when constructed.
 * It then runs each job's request through Ostp, turning every failure into a numeric error code
 * plus a response text stored on the job.
 */
package com.garletra.android.framework.service;

import com.garletra.android.framework.job.Job;
import com.garletra.android.utils.Logger;
import com.garletra.ostp.Ostp;
import com.garletra.ostp.types.OstpError;
import com.garletra.ostp.types.OstpError.Error;
import com.garletra.ostp.types.OstpException;

public class FidoCore implements IFidoCore {

    private static final String logTag = FidoCore.class.getSimpleName();

    public static String TOKEN = "token";
    public static String TITLE = "title";
    public static String STATUS = "status";
    public static String TRANS_TEXT = "trans_text";

    public FidoCore() {

        Logger.i(logTag, " Set OSTP Processor for 0.11");
        Ostp.setProcessor(Ostp.VERSION_011, new OstpProcessor011());

        Logger.i(logTag, " Set OSTP Processor for 0.12");
        Ostp.setProcessor(Ostp.VERSION_012, new OstpProcessor011());

        Logger.i(logTag, " Set OSTP Processor for 0.13");
        Ostp.setProcessor(Ostp.VERSION_013, new OstpProcessor011());
    }

    @Override
    public int processMessage(final Job job) {

        Logger.i(logTag, "processXmlCommand");
        int result = Error.SERVICE_UNAVAILABLE.code();

        // Register cancel record
        try {
            FidoCancelProcessor.initializeRecord();
            result = Ostp.processMessage(job.getStrRequest(), job);
        } catch (OstpException e) {
            Logger.e(logTag, e);

            job.setStrResponse(e.getMessage());
            result = e.error().code();

        } catch (Exception e) {
            Logger.e(logTag, e);
            job.setStrResponse(Error.SERVICE_UNAVAILABLE.text());
            result = Error.SERVICE_UNAVAILABLE.code();
        }

        Logger.i(logTag, "--status = " + OstpError.get(result));

        return result;
    }

}
