/*
 * Declares four calls of the store's billing service and carries them over Binder, with Stub
 * unpacking them on the service side and its Proxy packing them on the client side. Both sides use
 * one parcel layout: the interface token, the apiVersion int, the packageName string, then the
 * method's remaining strings in parameter order. A reply starts with the exception header,
 * followed by either an int result or a 0/1 presence flag and a Bundle. asInterface returns the
 * local object when the binder lives in this process and wraps it in a Proxy otherwise.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * The Play Store's in-app billing service (API version 3), written out as the Binder interface that its
 * interface definition gives, with the methods the billing helper calls.
 */
public interface IInAppBillingService extends IInterface {

    /**
     * Returns the store's response code, where 0 means billing of that item type is supported for
     * this API version and package.
     */
    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
            throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {
        /**
         * The token each Proxy parcel carries first and each incoming parcel must carry, so it has
         * to match the service's own descriptor string exactly.
         */
        static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";
        // The codes follow the order of the service's methods; FIRST_CALL_TRANSACTION + 1 is getSkuDetails.
        static final int TRANSACTION_isBillingSupported = FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getBuyIntent = FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getPurchases = FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_consumePurchase = FIRST_CALL_TRANSACTION + 4;

        /**
         * attachInterface makes queryLocalInterface(DESCRIPTOR) return this object inside its own
         * process, which lets asInterface skip the Proxy.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null, an in-process Stub is returned as is, and any other binder is
         * wrapped in a new Proxy.
         */
        public static IInAppBillingService asInterface(IBinder binder) {
            if (binder == null) return null;
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IInAppBillingService) return (IInAppBillingService) local;
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The descriptor query is answered before the token check, since that transaction
            // carries no token.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside the billing range go to Binder's own handling without reading the
            // parcel, and a code inside the range with no case reaches the default below.
            if (code < TRANSACTION_isBillingSupported || code > TRANSACTION_consumePurchase) {
                return super.onTransact(code, data, reply, flags);
            }
            // enforceInterface reads the token that Proxy.call wrote and refuses a parcel whose
            // token differs.
            data.enforceInterface(DESCRIPTOR);
            // Every method starts with these two values, read once here in the same order that
            // call writes them.
            int apiVersion = data.readInt();
            String packageName = data.readString();
            switch (code) {
            case TRANSACTION_isBillingSupported: {
                int result = isBillingSupported(apiVersion, packageName, data.readString());
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            case TRANSACTION_getBuyIntent:
                // Java evaluates arguments left to right, so sku, type and developerPayload are
                // read in the order the proxy wrote them.
                writeBundle(reply, getBuyIntent(apiVersion, packageName, data.readString(), data.readString(),
                        data.readString()));
                return true;
            case TRANSACTION_getPurchases:
                writeBundle(reply, getPurchases(apiVersion, packageName, data.readString(), data.readString()));
                return true;
            case TRANSACTION_consumePurchase: {
                int result = consumePurchase(apiVersion, packageName, data.readString());
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            default:
                return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Writes the reply layout that readBundle expects: the no-exception header, then 0 for a
         * null bundle, or 1 followed by the bundle.
         */
        private static void writeBundle(Parcel reply, Bundle bundle) {
            reply.writeNoException();
            if (bundle == null) {
                reply.writeInt(0);
            } else {
                reply.writeInt(1);
                bundle.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
            }
        }

        /**
         * The client side, where each method sends one transaction through call and reads the
         * reply while the caller waits.
         */
        private static class Proxy implements IInAppBillingService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException {
                // call has already passed the exception header, so the next int is the result, and
                // the finally block returns the reply to the pool even when the read fails.
                Parcel reply = call(TRANSACTION_isBillingSupported, apiVersion, packageName, type);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                    String developerPayload) throws RemoteException {
                // readBundle recycles the reply, so no recycle is needed here.
                return readBundle(call(TRANSACTION_getBuyIntent, apiVersion, packageName, sku, type, developerPayload));
            }

            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
                    throws RemoteException {
                return readBundle(call(TRANSACTION_getPurchases, apiVersion, packageName, type, continuationToken));
            }

            @Override
            public int consumePurchase(int apiVersion, String packageName, String purchaseToken)
                    throws RemoteException {
                Parcel reply = call(TRANSACTION_consumePurchase, apiVersion, packageName, purchaseToken);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            /** Sends the call and returns the reply, past its exception header; the caller recycles it. */
            private Parcel call(int code, int apiVersion, String packageName, String... args) throws RemoteException {
                // Both parcels come from the pool; data is recycled in the finally block, and
                // reply is recycled here only on failure, because on success it passes to the
                // caller.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(apiVersion);
                    data.writeString(packageName);
                    for (String arg : args) data.writeString(arg);
                    // Flag 0 makes this a two-way call that blocks until the service has written
                    // the reply.
                    remote.transact(code, data, reply, 0);
                    // readException rethrows an exception that the service wrote in place of the
                    // no-exception header.
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            /**
             * Mirrors writeBundle: flag 0 gives null, any other flag is followed by a Bundle.
             */
            private static Bundle readBundle(Parcel reply) {
                try {
                    return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                }
            }
        }
    }
}
