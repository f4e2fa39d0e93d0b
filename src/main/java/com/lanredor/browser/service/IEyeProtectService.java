/*
 * Defines a binder interface with three calls, written in the shape of generated AIDL code. The
 * service side extends EyeProtectStub, whose onTransact turns incoming transaction codes and
 * parcels back into calls. On the client side, asInterface returns the local object when the
 * binder lives in the same process and otherwise wraps it in EyeProtectProxy, which writes each
 * call into a parcel. When a transact call reports failure, a proxy hands the call to a static
 * default implementation if one was set. NoOpEyeProtect implements the calls with empty bodies.
 */
package com.lanredor.browser.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IEyeProtectService extends IInterface {

    abstract class EyeProtectStub extends Binder implements IEyeProtectService {

        /**
         * The proxy writes this token and onTransact checks it with enforceInterface, so both
         * sides must use the same string.
         */
        private static final String DESCRIPTOR = "com.lanredor.browser.service.IEyeProtectService";
        /**
         * The three codes are consecutive from FIRST_CALL_TRANSACTION, which the range check in
         * onTransact relies on.
         */
        static final int TRANSACTION_showOverlay = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_hideOverlay = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_updateLevel = IBinder.FIRST_CALL_TRANSACTION + 2;

        public EyeProtectStub() {
            // Registering the descriptor is what makes queryLocalInterface on this binder return
            // this object.
            attachInterface(this, DESCRIPTOR);
        }

        public static IEyeProtectService asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // In the same process the stub itself comes back, so calls go straight to it without
            // parcels.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IEyeProtectService))) {
                return ((IEyeProtectService) iin);
            }
            return new IEyeProtectService.EyeProtectStub.EyeProtectProxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            final String descriptor = DESCRIPTOR;
            // The check covers only the three call codes; INTERFACE_TRANSACTION carries no token.
            if (code >= TRANSACTION_showOverlay && code <= TRANSACTION_updateLevel) {
                data.enforceInterface(descriptor);
            }
            switch (code) {
                case TRANSACTION_updateLevel: {
                    // Reads must follow the proxy's write order: the token, checked above, then
                    // the level as an int.
                    int level = data.readInt();
                    this.updateLevel(level);
                    // The proxy's readException expects this header in every reply.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_hideOverlay: {
                    this.hideOverlay();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_showOverlay: {
                    int level = data.readInt();
                    this.showOverlay(level);
                    reply.writeNoException();
                    return true;
                }
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
            }
            // Codes not matched above go to Binder's own handling.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static IEyeProtectService getDefaultImpl() {
            return EyeProtectStub.EyeProtectProxy.sDefaultImpl;
        }

        /**
         * The default can be set once: a second call throws even when passing null, and a null
         * first call returns false and leaves it unset.
         */
        public static boolean setDefaultImpl(IEyeProtectService impl) {
            if (EyeProtectStub.EyeProtectProxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            else if ((impl != null)) {
                EyeProtectStub.EyeProtectProxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        private static class EyeProtectProxy implements IEyeProtectService {

            /**
             * Static, so one default implementation serves every proxy instance.
             */
            public static IEyeProtectService sDefaultImpl;
            private IBinder remote;

            EyeProtectProxy(IBinder binder) {
                remote = binder;
            }

            @Override
            public void updateLevel(int level) throws RemoteException {
                // Parcels come from a shared pool and go back in the finally block, even when the
                // call throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(level);
                    // Flags 0 makes a blocking call that waits for the reply; false means the
                    // remote did not handle the code.
                    boolean _status = remote.transact(TRANSACTION_updateLevel, _data, _reply, 0);
                    if (!_status && EyeProtectStub.getDefaultImpl() != null) {
                        EyeProtectStub.getDefaultImpl().updateLevel(level);
                        return;
                    }
                    // Rethrows on this side any exception the remote side wrote into the reply.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void showOverlay(int level) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(level);
                    boolean status = remote.transact(TRANSACTION_showOverlay, data, reply, 0);
                    if (!status && EyeProtectStub.getDefaultImpl() != null) {
                        EyeProtectStub.getDefaultImpl().showOverlay(level);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void hideOverlay() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // No arguments follow the token, matching the hide case in onTransact, which
                    // reads nothing.
                    boolean status = remote.transact(TRANSACTION_hideOverlay, data, reply, 0);
                    if (!status && EyeProtectStub.getDefaultImpl() != null) {
                        EyeProtectStub.getDefaultImpl().hideOverlay();
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }
    }

    /**
     * Interface member classes are implicitly public and static; asBinder here returns null
     * because there is no binder behind it.
     */
    class NoOpEyeProtect implements IEyeProtectService {

        @Override
        public void updateLevel(int level) throws RemoteException { }

        @Override
        public void showOverlay(int level) throws RemoteException { }

        @Override
        public IBinder asBinder() { return null; }

        @Override
        public void hideOverlay() throws RemoteException { }

    }

    /**
     * Each of these maps to one transaction code, and the stub and proxy implement all three.
     */
    void updateLevel(int level) throws RemoteException;

    void showOverlay(int level) throws RemoteException;

    void hideOverlay() throws RemoteException;

}
