/*
 * Defines the Binder contract a remote MQTT service uses to push connection-status changes and
 * incoming messages back into this process. Stub is the receiving side: it attaches itself under
 * DESCRIPTOR, and onTransact unpacks each incoming Parcel by transaction code and calls the
 * abstract methods a subclass implements. Proxy is the sending side: it writes the interface token
 * and arguments into a Parcel and blocks on transact until the reply reports whether the callee
 * threw. asInterface chooses between the two, so callers in the same process skip marshalling
 * entirely.
 */
package com.dorrilin.hitomservice.mqtt;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMqttCallback extends IInterface {
    void onStatusChanged(int connectStatus) throws RemoteException;

    void onMessageReceived(String topic, byte[] message) throws RemoteException;

    abstract class Stub extends Binder implements IMqttCallback {
        /**
         * Both ends must use this exact string, because enforceInterface rejects any Parcel whose
         * token, written by writeInterfaceToken, differs.
         */
        private static final String DESCRIPTOR = "com.dorrilin.hitomservice.IMqttCallback";
        /**
         * These codes are part of the format shared with the remote side, so renumbering either
         * one breaks every peer built against the old values.
         */
        static final int TRANSACTION_onStatusChanged = 1;
        static final int TRANSACTION_onMessageReceived = 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMqttCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // queryLocalInterface is non-null only when the binder was created in this process by
            // a Stub, and then that object is returned directly instead of being wrapped.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IMqttCallback))) {
                return ((IMqttCallback) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // INTERFACE_TRANSACTION is the framework's descriptor query, and answering it
                // tells the caller which interface this binder implements.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onStatusChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    onStatusChanged(data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onMessageReceived: {
                    data.enforceInterface(DESCRIPTOR);
                    // The read order must mirror the Proxy's write order, topic string first and
                    // then the byte array, or the two sides fall out of step.
                    onMessageReceived(data.readString(), data.createByteArray());
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not matched above go to Binder's default handling, which covers framework
            // codes and otherwise returns false.
            return super.onTransact(code, data, reply, flags);
        }

        static class Proxy implements IMqttCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            private static String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onStatusChanged(int connectStatus) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(connectStatus);
                    // Flags value 0 makes this a two-way call, so the caller waits until the
                    // remote onStatusChanged has returned.
                    mRemote.transact(TRANSACTION_onStatusChanged, _data, _reply, 0);
                    // Rethrows here any exception that the remote stub recorded in the reply in
                    // place of writeNoException.
                    _reply.readException();
                } finally {
                    // Both Parcels go back to the pool even when transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onMessageReceived(String topic, byte[] message) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(topic);
                    _data.writeByteArray(message);
                    mRemote.transact(TRANSACTION_onMessageReceived, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
