/*
 * Sends IFidoService calls across a Binder. processXmlCommand writes the interface token and the
 * parameter list, runs transaction 1, then reads back a result code and the updated list.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.garletra.android.framework.service.IFidoService;

import java.util.List;

/**
 * Client side of IFidoService: writes what IFidoService$Stub.onTransact reads.
 */
public class IFidoServiceProxy implements IFidoService {
    private static final String DESCRIPTOR = "com.garletra.android.framework.service.IFidoService";

    private final IBinder remote;

    public IFidoServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public int processXmlCommand(List<String> parameters) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeStringList(parameters);
            remote.transact(1, data, reply, 0);
            // Rethrows any exception the service wrote into the reply, before any value is read.
            reply.readException();
            int result = reply.readInt();
            // The reply list is read back into parameters, so the caller's own list carries the
            // service's output.
            reply.readStringList(parameters);
            return result;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
