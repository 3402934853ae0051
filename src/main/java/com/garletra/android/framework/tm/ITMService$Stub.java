/*
 * Receives binder transactions for the token manager service and hands them to the abstract
 * tokens, processTM and processToken methods that a subclass supplies. asInterface gives callers
 * either the object itself, when it lives in the same process, or a proxy around a remote binder.
 * Each handled call checks the interface descriptor and reads its arguments from the parcel in a
 * fixed order. It then writes a no-exception marker and the int status. Calls that take a bundle
 * also write that bundle back, so values the implementation puts into it reach the caller.
 */
package com.garletra.android.framework.tm;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.ArrayList;

import unnamed.ITMServiceProxy;

public abstract class ITMService$Stub extends Binder implements ITMService
{
    public ITMService$Stub() {
        // Registering under the descriptor lets queryLocalInterface in the same process return
        // this object, so asInterface hands back the object itself instead of a proxy.
        this.attachInterface(this, "com.garletra.android.framework.tm.ITMService");
    }

    public static ITMService asInterface(final IBinder binder) {
        ITMService service = null;
        // A null binder yields a null service instead of a proxy.
        if (binder != null) {
            final IInterface queryLocalInterface = binder.queryLocalInterface("com.garletra.android.framework.tm.ITMService");
            if (queryLocalInterface != null && queryLocalInterface instanceof ITMService) {
                service = (ITMService)queryLocalInterface;
            }
            else {
                service = new ITMServiceProxy(binder);
            }
        }
        return service;
    }

    public IBinder asBinder() {
        return this;
    }

    public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
        Bundle tokenBundle = null;
        boolean handled = true;
        switch (code) {
            default:
                // Unknown codes go to Binder, which handles its own system transactions and
                // returns false for the rest.
                handled = super.onTransact(code, data, reply, flags);
                break;
            // Answers with the descriptor string.
            case INTERFACE_TRANSACTION:
                reply.writeString("com.garletra.android.framework.tm.ITMService");
                break;
            case 1:
                data.enforceInterface("com.garletra.android.framework.tm.ITMService");
                final ArrayList<String> list = new ArrayList<String>();
                // The implementation appends tuids to the list; the status int is written before
                // the list, so the reader must read them in that order.
                final int tokens = this.tokens(list);
                reply.writeNoException();
                reply.writeInt(tokens);
                reply.writeStringList(list);
                break;
            case 2:
                data.enforceInterface("com.garletra.android.framework.tm.ITMService");
                Bundle bundle;
                // A leading int of zero means the sender sent no bundle, and processTM then
                // receives null.
                if (data.readInt() != 0) {
                    bundle = Bundle.CREATOR.createFromParcel(data);
                }
                else {
                    bundle = null;
                }
                final int processTM = this.processTM(bundle);
                reply.writeNoException();
                reply.writeInt(processTM);
                if (bundle != null) {
                    reply.writeInt(1);
                    // The flag 1 followed by the bundle lets the caller read back what processTM
                    // stored in it, such as the OUT_PARAM response.
                    bundle.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    break;
                }
                reply.writeInt(0);
                break;
            case 3:
                data.enforceInterface("com.garletra.android.framework.tm.ITMService");
                final String tuid = data.readString();
                // The tuid string comes before the bundle flag; when the flag is zero, tokenBundle
                // keeps the null it was given at the top.
                if (data.readInt() != 0) {
                    tokenBundle = Bundle.CREATOR.createFromParcel(data);
                }
                final int processToken = this.processToken(tuid, tokenBundle);
                reply.writeNoException();
                reply.writeInt(processToken);
                if (tokenBundle != null) {
                    reply.writeInt(1);
                    tokenBundle.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    break;
                }
                reply.writeInt(0);
                break;
        }
        return handled;
    }
}
