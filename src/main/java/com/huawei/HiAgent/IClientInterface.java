/*
 * A binder interface with one call, SendToClient, which carries a Message and returns an int. Stub
 * is the receiving side: onTransact unmarshals the message and hands it to the implementation.
 * Proxy is the calling side that asInterface returns for a remote binder. Both sides must agree on
 * the descriptor, on transaction code 1, and on a presence int ahead of the Message: 1 followed by
 * its fields, or 0 for null.
 */
package com.huawei.HiAgent;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IClientInterface extends IInterface {
    int SendToClient(Message msg) throws RemoteException;

    abstract class Stub extends Binder implements IClientInterface {
        /**
         * Must match on both ends. enforceInterface checks it against the token that Proxy writes
         * first.
         */
        private static final String DESCRIPTOR = "com.huawei.HiAgent.IClientInterface";
        static final int TRANSACTION_SendToClient = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder in the same process yields the local object, so calls
         * skip marshalling; any other binder is wrapped in a Proxy.
         */
        public static IClientInterface asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if ((iin != null) && (iin instanceof IClientInterface)) {
                return ((IClientInterface) iin);
            }
            return new com.huawei.HiAgent.IClientInterface.Stub.Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_SendToClient: {
                    data.enforceInterface(DESCRIPTOR);
                    com.huawei.HiAgent.Message _arg0;
                    // A presence flag of 0 hands a null message to the implementation.
                    if ((0 != data.readInt())) {
                        _arg0 = com.huawei.HiAgent.Message.CREATOR
                                .createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    int _result = SendToClient(_arg0);
                    // The no-exception status is written before the result, matching Proxy's
                    // readException followed by readInt.
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IClientInterface {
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

            @Override
            public int SendToClient(com.huawei.HiAgent.Message msg)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (msg != null) {
                        _data.writeInt(1);
                        msg.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Flags of 0 make this a blocking call that waits for the reply.
                    mRemote.transact(Stub.TRANSACTION_SendToClient, _data,
                            _reply, 0);
                    // Rethrows any exception the remote side recorded, before the result is read.
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    // Both parcels are recycled in finally, even when transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }
}
