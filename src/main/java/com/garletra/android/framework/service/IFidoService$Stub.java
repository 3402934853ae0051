/*
 * Implements the server side of the IFidoService binder interface under a fixed descriptor. The
 * constructor registers this object as the local implementation. asInterface therefore hands
 * in-process callers the object itself and wraps any other binder in IFidoServiceProxy. onTransact
 * serves transaction 1 by unmarshalling a string list, passing it to processXmlCommand, and
 * writing back the int result followed by that same list.
 */
package com.garletra.android.framework.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;

import unnamed.IFidoServiceProxy;

public abstract class IFidoService$Stub extends Binder implements IFidoService {
   public IFidoService$Stub() {
      this.attachInterface(this, "com.garletra.android.framework.service.IFidoService");
   }

   public static IFidoService asInterface(IBinder binder) {
      IFidoService service;
      if(binder == null) {
         service = null;
      } else {
         IInterface localInterface = binder.queryLocalInterface("com.garletra.android.framework.service.IFidoService");
         if(localInterface != null && localInterface instanceof IFidoService) {
            service = (IFidoService)localInterface;
         } else {
            service = new IFidoServiceProxy(binder);
         }
      }

      return service;
   }

   @Override
   public IBinder asBinder() {
      return this;
   }

   @Override
   public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      boolean handled;
      switch(code) {
      case 1:
         // Rejects a parcel written for another interface descriptor before anything is read from
         // it.
         data.enforceInterface("com.garletra.android.framework.service.IFidoService");
         ArrayList<String> list = data.createStringArrayList();
         int result = this.processXmlCommand(list);
         reply.writeNoException();
         reply.writeInt(result);
         // The list is written after the call, so entries that processXmlCommand appended, such as
         // its JSON reply, travel back to the caller.
         reply.writeStringList(list);
         handled = true;
         break;
      case INTERFACE_TRANSACTION:
         reply.writeString("com.garletra.android.framework.service.IFidoService");
         handled = true;
         break;
      default:
         handled = super.onTransact(code, data, reply, flags);
      }

      return handled;
   }
}
