package com.garletra.android.framework.service;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * Binder interface of FidoService. parameters[0] is the AgentAPI request JSON; the reply JSON is
 * appended to the list, and the return value is the result code.
 */
public interface IFidoService extends IInterface {
    int processXmlCommand(List<String> parameters) throws RemoteException;
}
