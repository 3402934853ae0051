/*
 * Sends ITMService calls across a Binder. tokens uses transaction 1 and fills the caller's list.
 * processTM and processToken share transactBundle, with codes 2 and 3. Each call writes the
 * interface token first, checks the reply for a remote exception, and then reads an int result.
 */
package unnamed;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.garletra.android.framework.tm.ITMService;

import java.util.List;

/**
 * Client side of ITMService: writes what ITMService$Stub.onTransact reads and reads back its
 * reply, the Bundle included.
 */
public class ITMServiceProxy implements ITMService {
    private static final String DESCRIPTOR = "com.garletra.android.framework.tm.ITMService";

    private final IBinder remote;

    public ITMServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public int tokens(List<String> tuidList) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            // tokens sends no arguments; the token IDs come back only through tuidList.
            remote.transact(1, data, reply, 0);
            reply.readException();
            int result = reply.readInt();
            reply.readStringList(tuidList);
            return result;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public int processTM(Bundle bundle) throws RemoteException {
        return transactBundle(2, null, bundle);
    }

    @Override
    public int processToken(String tuid, Bundle bundle) throws RemoteException {
        return transactBundle(3, tuid, bundle);
    }

    private int transactBundle(int code, String tuid, Bundle bundle) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            // Only processToken (code 3) carries a token ID, and it is written ahead of the
            // bundle.
            if (code == 3) {
                data.writeString(tuid);
            }
            if (bundle != null) {
                // A flag of 1 or 0 tells the other side whether a bundle follows.
                data.writeInt(1);
                bundle.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            remote.transact(code, data, reply, 0);
            reply.readException();
            int result = reply.readInt();
            // The reply flag is read in every case to keep the parcel in step. The caller's bundle
            // is filled from the reply only when one was passed in, and this is how output values
            // reach the caller.
            if (reply.readInt() != 0 && bundle != null) {
                bundle.readFromParcel(reply);
            }
            return result;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
