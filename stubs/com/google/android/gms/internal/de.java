/*
 * Stand-in for Play services' client base (GmsClient; outside code, not served by a registry):
 * the callbacks a client dispatches to a listener. a(callback) runs the callback on the main
 * thread: it hands the callback its listener; without a listener, or if the delivery throws, the
 * callback releases what it holds (aF).
 */
package com.google.android.gms.internal;

import android.os.Handler;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.data.d;

public abstract class de<T extends IInterface> {
    private final Handler handler = new Handler(Looper.getMainLooper());

    /** A callback to one listener. */
    public abstract class b<L> {
        private final L listener;

        public b(L listener) {
            this.listener = listener;
        }

        /** Delivers to the listener. */
        protected abstract void a(Object listener);

        /** Releases what the callback holds when it was not delivered. */
        protected abstract void aF();

        final void deliver() {
            if (listener == null) {
                aF();
                return;
            }
            try {
                a(listener);
            } catch (RuntimeException e) {
                aF();
                throw e;
            }
        }
    }

    /** A callback carrying a data holder, which it closes when it was not delivered. */
    public abstract class c<L> extends b<L> {
        private final d holder;

        public c(L listener, d holder) {
            super(listener);
            this.holder = holder;
        }

        @Override
        protected void a(Object listener) {
            a(listener, holder);
        }

        protected abstract void a(Object listener, d holder);

        @Override
        protected void aF() {
            if (holder != null) {
                holder.close();
            }
        }
    }

    public final void a(final b<?> callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.deliver();
            }
        });
    }
}
