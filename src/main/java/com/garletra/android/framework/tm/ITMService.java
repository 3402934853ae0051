package com.garletra.android.framework.tm;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * Binder interface of a token module service. Every call returns 0 or a TmError$Error code;
 * requests and replies travel in the Bundle under TMServiceImpl.IN_PARAM and OUT_PARAM.
 */
public interface ITMService extends IInterface {
    int tokens(List<String> tuidList) throws RemoteException;

    int processTM(Bundle bundle) throws RemoteException;

    int processToken(String tuid, Bundle bundle) throws RemoteException;
}
