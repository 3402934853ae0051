/*
 * Contract for the core that runs one Job and reports an integer status, which FidoService turns
 * into an error with OstpError.get.
 */
package com.garletra.android.framework.service;

import com.garletra.android.framework.job.Job;

public interface IFidoCore {
    int processMessage(Job job);
}
