package com.garletra.android.framework.agent.api;

/**
 * Output of Op "MFAC": the range of supported OSTP versions.
 */
public class MfacOut {
    public String VersionHighRange;

    public String VersionLowRange;
}
