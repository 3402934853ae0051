package com.garletra.android.framework.service;

import java.util.List;

/**
 * The manifest a relying-party server publishes at /ostp/manifest: the apps and web origins it
 * trusts, how often to refresh them, and its Trusted Server Identity block.
 */
public class WLManifest {

    /**
     * Trusted Server Identity: a certificate chained to the embedded root and its signature over
     * "Exp:AppID".
     */
    public static class TSIBlock {
        public String AppID;
        public String Cert;
        public String Sig;
        public long Exp;
    }

    public static class Apps {
        /**
         * Android package names.
         */
        public List<String> and;
    }

    /**
     * Read from the "TSI" key by AppListProcessor.
     */
    public TSIBlock tsi;

    /**
     * Seconds between refreshes; 0 keeps the default.
     */
    public long updatePeriod;

    public Apps apps;

    public List<String> urls;
}
