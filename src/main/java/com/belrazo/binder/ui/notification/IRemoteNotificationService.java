/*
 * Defines a Binder IPC interface with one call, setBinder, which passes an IBinder to another
 * process. asInterface returns the local implementation when the binder is in the same process.
 * Otherwise it wraps the binder in Proxy2, which writes the interface token and the binder into a
 * Parcel and sends transaction 1. On the receiving side Stub.onTransact checks the token, reads
 * the binder, calls setBinder and writes an empty exception header back.
 */
package com.belrazo.binder.ui.notification;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The local interface implemented by the remote interfaces.
 */
public interface IRemoteNotificationService extends android.os.IInterface {
      /** Local-side IPC implementation stub class. */
      public static abstract class Stub extends android.os.Binder implements IRemoteNotificationService {
        private static class Proxy2 implements IRemoteNotificationService
        {
          private IBinder remote;
          Proxy2(IBinder remote)
          {
            this.remote = remote;
          }
          public IBinder asBinder()
          {
            return remote;
          }

	      /**
	       * Makes a blocking call (flags 0), and readException rethrows any exception the remote
	       * setBinder reported. The parcels return to the pool in finally, even when transact
	       * throws.
	       */
	      public void setBinder(IBinder binder) throws RemoteException {
		    Parcel data = Parcel.obtain();
		    Parcel reply = Parcel.obtain();
		    try {
			    // The token must equal DESCRIPTOR for enforceInterface on the receiving side to
			    // accept the call.
			    data.writeInterfaceToken(DESCRIPTOR);
			    data.writeStrongBinder(binder);
			    remote.transact(Stub.TRANSACTION_setBinder, data, reply, 0);
			    reply.readException();
		    } finally {
			    reply.recycle();
			    data.recycle();
		    }
	      }
        }
        /**
         * Construct the stub at attach it to the interface.
         */
        @SuppressWarnings("deprecation")
        public Stub()
        {
          // Registering here lets queryLocalInterface return this object to callers in the same
          // process.
          this.attachInterface(this, DESCRIPTOR);
        }
        
        
        /**
         * Cast an IBinder object into an IRemoteNotificationService interface,
         * generating a proxy if needed.
         */
        public static IRemoteNotificationService asInterface(android.os.IBinder obj)
        {
          if ((obj == null)) {
            return null;
          }
          android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
          if (((iin != null) && (iin instanceof IRemoteNotificationService))) {
            return ((IRemoteNotificationService)iin);
          }
          return new Stub.Proxy2(obj);
        }
        
        
        /** {@inheritDoc} */
        public android.os.IBinder asBinder()
        {
          return this;
        }
        
        
        /** {@inheritDoc} */
        @Override 
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
        {
          switch (code)
          {
            case INTERFACE_TRANSACTION:
            {
              reply.writeString(DESCRIPTOR);
              return true;
            }
            case TRANSACTION_setBinder:
            {
              // enforceInterface throws SecurityException when the token in the call differs.
              data.enforceInterface(DESCRIPTOR);
              IBinder binder = data.readStrongBinder();
                setBinder(binder);
                reply.writeNoException();
                return true;
            }
            default:
            {
              return super.onTransact(code, data, reply, flags);
            }
          }
        }
        
        
        private static final java.lang.String DESCRIPTOR = "com.belrazo.binder.ui.notification.IRemoteNotificationService";

	/**
	 * Equals IBinder.FIRST_CALL_TRANSACTION, the first code free for user-defined calls.
	 */
	static final int TRANSACTION_setBinder = 1;
      }
      
      
      /** Send binder interface to the notification service. */
      public void setBinder(android.os.IBinder binder) throws android.os.RemoteException;
}
