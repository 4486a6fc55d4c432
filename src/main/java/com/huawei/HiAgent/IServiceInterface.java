/*
 * Defines the binder calls a client makes on the bound service, with the marshalling for both ends
 * written out by hand. Stub.asInterface gives a caller an IServiceInterface. In the same process
 * it is the service's own Stub; otherwise it is a Proxy that packs each call's arguments into a
 * Parcel headed by DESCRIPTOR and sends it under that call's transaction code. Stub.onTransact
 * checks that header, unpacks the arguments in the same order and calls the service's
 * implementation. It then writes a no-exception header followed by the result. Proxy and Stub must
 * agree on codes, argument order and reply layout, because nothing but the descriptor is checked
 * on the way.
 */
package com.huawei.HiAgent;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Every method except GetUserTermsText returns an int status set by the service's implementation;
 * through a Proxy, each may throw RemoteException when the binder call fails.
 */
public interface IServiceInterface extends IInterface {
    /**
     * Either callback may be null; it is sent as a null binder and reaches the implementation as
     * null.
     */
    int RegisterCallbacks(IClientInterface cnfClientCallback, IClientInterface indClientCallback)
            throws RemoteException;

    int UnregisterCallbacks(IClientInterface cnfClientCallback, IClientInterface indClientCallback)
            throws RemoteException;

    /**
     * agreement may be null; it travels as a typed object with a presence marker.
     */
    int InitModemlogService(Agreement agreement, String appId, String token) throws RemoteException;

    int StopModemlogService() throws RemoteException;

    int StartModemlogCat() throws RemoteException;

    int StopModemlogCat() throws RemoteException;

    String GetUserTermsText() throws RemoteException;

    int SendToService(Message msg) throws RemoteException;

    abstract class Stub extends Binder implements IServiceInterface {
        private static final String DESCRIPTOR = "com.huawei.HiAgent.IServiceInterface";
        /**
         * Codes start at 1, the value of FIRST_CALL_TRANSACTION; a new call needs the same number
         * in both Proxy and onTransact.
         */
        static final int TRANSACTION_RegisterCallbacks = 1;
        static final int TRANSACTION_UnregisterCallbacks = 2;
        static final int TRANSACTION_InitModemlogService = 3;
        static final int TRANSACTION_StopModemlogService = 4;
        static final int TRANSACTION_StartModemlogCat = 5;
        static final int TRANSACTION_StopModemlogCat = 6;
        static final int TRANSACTION_GetUserTermsText = 7;
        static final int TRANSACTION_SendToService = 8;

        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface find it when the
            // caller is in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static IServiceInterface asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A local hit returns the service object itself, so its calls skip parceling and pass
            // Message objects by reference.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if ((iin != null) && (iin instanceof IServiceInterface)) {
                return ((IServiceInterface) iin);
            }
            // Any other binder, including one that forwards to a Stub elsewhere, is wrapped so its
            // calls go through transact.
            return new com.huawei.HiAgent.IServiceInterface.Stub.Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // INTERFACE_TRANSACTION is the system's descriptor query and carries no token; for
            // every other code, enforceInterface throws SecurityException if the token differs
            // from DESCRIPTOR.
            if (code != INTERFACE_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            int _result;
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_RegisterCallbacks:
                case TRANSACTION_UnregisterCallbacks: {
                    // A null binder comes back as a null callback from asInterface, matching the
                    // nulls the Proxy writes.
                    IClientInterface _arg0 = IClientInterface.Stub.asInterface(data.readStrongBinder());
                    IClientInterface _arg1 = IClientInterface.Stub.asInterface(data.readStrongBinder());
                    // Register and unregister share one argument layout, so only the final call
                    // differs.
                    _result = (code == TRANSACTION_RegisterCallbacks)
                            ? RegisterCallbacks(_arg0, _arg1) : UnregisterCallbacks(_arg0, _arg1);
                    break;
                }
                case TRANSACTION_InitModemlogService: {
                    // readTypedObject first reads the presence marker written by writeTypedObject
                    // and returns null when it is zero.
                    Agreement _arg0 = data.readTypedObject(Agreement.CREATOR);
                    String _arg1 = data.readString();
                    String _arg2 = data.readString();
                    _result = InitModemlogService(_arg0, _arg1, _arg2);
                    break;
                }
                case TRANSACTION_StopModemlogService: {
                    _result = StopModemlogService();
                    break;
                }
                case TRANSACTION_StartModemlogCat: {
                    _result = StartModemlogCat();
                    break;
                }
                case TRANSACTION_StopModemlogCat: {
                    _result = StopModemlogCat();
                    break;
                }
                case TRANSACTION_GetUserTermsText: {
                    String _text = GetUserTermsText();
                    // The reply here is a String, so this case writes its own reply and returns
                    // before the int write below.
                    reply.writeNoException();
                    reply.writeString(_text);
                    return true;
                }
                case TRANSACTION_SendToService: {
                    Message _arg0 = data.readTypedObject(Message.CREATOR);
                    _result = SendToService(_arg0);
                    break;
                }
                default:
                    // Binder itself answers the standard system codes and returns false for any
                    // other unknown code.
                    return super.onTransact(code, data, reply, flags);
            }
            // The reply layout is an exception header followed by the int; Proxy.transact consumes
            // the header with readException before transactForInt reads the int.
            reply.writeNoException();
            reply.writeInt(_result);
            return true;
        }

        private static class Proxy implements IServiceInterface {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            /**
             * Every request starts with the token that onTransact enforces.
             */
            private Parcel obtainData() {
                Parcel _data = Parcel.obtain();
                _data.writeInterfaceToken(DESCRIPTOR);
                return _data;
            }

            /**
             * Flags 0 makes a blocking call that waits for the reply, and readException rethrows
             * an exception the service wrote. The request Parcel is recycled on both success and
             * failure, while the returned reply belongs to the caller, who must recycle it.
             */
            private Parcel transact(int code, Parcel _data) throws RemoteException {
                Parcel _reply = Parcel.obtain();
                try {
                    mRemote.transact(code, _data, _reply, 0);
                    _reply.readException();
                    return _reply;
                } finally {
                    _data.recycle();
                }
            }

            /**
             * The reply is recycled after its single int is read, even if the read throws.
             */
            private int transactForInt(int code, Parcel _data) throws RemoteException {
                Parcel _reply = transact(code, _data);
                try {
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                }
            }

            private int callbacks(int code, IClientInterface cnfClientCallback,
                                  IClientInterface indClientCallback) throws RemoteException {
                Parcel _data = obtainData();
                // A null callback is written as a null binder, which the Stub reads back as null.
                _data.writeStrongBinder(cnfClientCallback != null ? cnfClientCallback.asBinder() : null);
                _data.writeStrongBinder(indClientCallback != null ? indClientCallback.asBinder() : null);
                return transactForInt(code, _data);
            }

            @Override
            public int RegisterCallbacks(IClientInterface cnfClientCallback,
                                         IClientInterface indClientCallback) throws RemoteException {
                return callbacks(Stub.TRANSACTION_RegisterCallbacks, cnfClientCallback, indClientCallback);
            }

            @Override
            public int UnregisterCallbacks(IClientInterface cnfClientCallback,
                                           IClientInterface indClientCallback) throws RemoteException {
                return callbacks(Stub.TRANSACTION_UnregisterCallbacks, cnfClientCallback, indClientCallback);
            }

            @Override
            public int InitModemlogService(Agreement agreement, String appId, String token)
                    throws RemoteException {
                Parcel _data = obtainData();
                // Flags 0 writes the agreement without any return-value handling; a null agreement
                // is written as a zero marker.
                _data.writeTypedObject(agreement, 0);
                _data.writeString(appId);
                _data.writeString(token);
                return transactForInt(Stub.TRANSACTION_InitModemlogService, _data);
            }

            @Override
            public int StopModemlogService() throws RemoteException {
                return transactForInt(Stub.TRANSACTION_StopModemlogService, obtainData());
            }

            @Override
            public int StartModemlogCat() throws RemoteException {
                return transactForInt(Stub.TRANSACTION_StartModemlogCat, obtainData());
            }

            @Override
            public int StopModemlogCat() throws RemoteException {
                return transactForInt(Stub.TRANSACTION_StopModemlogCat, obtainData());
            }

            @Override
            public String GetUserTermsText() throws RemoteException {
                // GetUserTermsText reads a String straight after the exception header instead of
                // an int.
                Parcel _reply = transact(Stub.TRANSACTION_GetUserTermsText, obtainData());
                try {
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public int SendToService(Message msg) throws RemoteException {
                Parcel _data = obtainData();
                // A null msg is written as a zero marker and arrives as null at the service.
                _data.writeTypedObject(msg, 0);
                return transactForInt(Stub.TRANSACTION_SendToService, _data);
            }
        }
    }
}
