/*
 * Defines the Binder contract through which a client process drives a remote MQTT service:
 * subscribe to and unsubscribe from topics, publish payloads with a QoS, read the connection
 * status, and register or drop an IMqttCallback. Stub unpacks each call in onTransact and forwards
 * it to a subclass. Proxy writes arguments in a fixed order, blocks on transact, then reads either
 * an exception or the return value. Callbacks cross the boundary as binders: the Proxy sends
 * callback.asBinder() and the Stub rebuilds an IMqttCallback through
 * IMqttCallback.Stub.asInterface, so the service can call back into the client. The descriptor and
 * the transaction codes must be identical on both ends.
 */
package com.dorrilin.hitomservice.mqtt;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMqttService extends IInterface {
    void subscribe(String topic, int qos) throws RemoteException;

    void unSubscribe(String topic) throws RemoteException;

    boolean publish(String topic, byte[] message, int qos) throws RemoteException;

    int getConnectStatus() throws RemoteException;

    void registerCallback(IMqttCallback callback, String secondTopic) throws RemoteException;

    void unregisterCallback(IMqttCallback callback) throws RemoteException;


    abstract class Stub extends Binder implements IMqttService {
        private static final String DESCRIPTOR = "com.dorrilin.hitomservice.IMqttService";
        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION, so subscribe is the first user code and
         * unregisterCallback the sixth. Their order is the wire contract and must not change
         * independently on either side.
         */
        private static final int TRANSACTION_subscribe = IBinder.FIRST_CALL_TRANSACTION + 0;
        private static final int TRANSACTION_unSubscribe = IBinder.FIRST_CALL_TRANSACTION + 1;
        private static final int TRANSACTION_publish = IBinder.FIRST_CALL_TRANSACTION + 2;
        private static final int TRANSACTION_getConnectStatus = IBinder.FIRST_CALL_TRANSACTION + 3;
        private static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 4;
        private static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 5;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for null input and the local Stub when the binder lives in this process.
         * Otherwise it returns a Proxy that wraps the remote binder.
         */
        public static IMqttService asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IMqttService))) {
                return ((IMqttService) iin);
            }
            return new IMqttService.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_subscribe: {
                    // Arguments are read in the order Proxy.subscribe wrote them: the topic
                    // string, then the qos int.
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    int _arg1 = data.readInt();
                    this.subscribe(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unSubscribe: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    this.unSubscribe(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_publish: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    // createByteArray returns a new array sized from the length the Proxy wrote,
                    // or null when the Proxy wrote a null array.
                    byte[] _arg1 = data.createByteArray();
                    int _arg2 = data.readInt();
                    boolean _result = this.publish(_arg0, _arg1, _arg2);
                    // The exception slot has to come before the result, because Proxy.publish
                    // calls readException before it reads the int.
                    reply.writeNoException();
                    // The boolean travels as 1 or 0, and the Proxy maps any nonzero value back to
                    // true.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getConnectStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getConnectStatus();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_registerCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    // readStrongBinder yields the caller's callback binder, and a null binder
                    // becomes a null callback. asInterface returns the original object when the
                    // client is local, and otherwise wraps the binder in a Proxy.
                    IMqttCallback _arg0 = IMqttCallback.Stub.asInterface(data.readStrongBinder());
                    String _arg1 = data.readString();
                    this.registerCallback(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    // For a remote client this builds a new Proxy, so the object received here is
                    // not the same Java instance that registerCallback received for the same
                    // binder.
                    IMqttCallback _arg0 = IMqttCallback.Stub.asInterface(data.readStrongBinder());
                    this.unregisterCallback(_arg0);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not handled above, including unknown ones, go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }


        static final class Proxy implements IMqttService {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public final IBinder asBinder() {
                return remote;
            }

            private static String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public final void subscribe(String topic, int qos) throws RemoteException {
                // Parcels come from a shared pool and are returned in the finally block however
                // the call ends.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(topic);
                    _data.writeInt(qos);
                    // Flags value 0 makes this a blocking two-way call, so this thread waits until
                    // the service's subscribe finishes.
                    remote.transact(TRANSACTION_subscribe, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final void unSubscribe(String topic) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(topic);
                    remote.transact(TRANSACTION_unSubscribe, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final boolean publish(String topic, byte[] message, int qos) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(topic);
                    _data.writeByteArray(message);
                    _data.writeInt(qos);
                    remote.transact(TRANSACTION_publish, _data, _reply, 0);
                    _reply.readException();
                    // Reads the 1/0 int that the Stub wrote after writeNoException. It must follow
                    // readException, which consumes the exception header first.
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final int getConnectStatus() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getConnectStatus, _data, _reply, 0);
                    _reply.readException();
                    // The status int is passed through unchanged, and its meaning is defined by
                    // the service.
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final void registerCallback(IMqttCallback callback, String secondTopic) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder, which the Stub turns back into a
                    // null IMqttCallback instead of failing on this side.
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    // secondTopic is written after the binder, which matches the order in which
                    // the Stub reads them.
                    _data.writeString(secondTopic);
                    remote.transact(TRANSACTION_registerCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final void unregisterCallback(IMqttCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    remote.transact(TRANSACTION_unregisterCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
