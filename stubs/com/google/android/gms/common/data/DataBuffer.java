/*
 * Stand-in for Play services' DataBuffer (outside code, not served by a registry): the rows of a
 * data holder, which the buffer owns and closes.
 */
package com.google.android.gms.common.data;

public class DataBuffer<T> {
    private final d holder;

    public DataBuffer(d holder) {
        this.holder = holder;
    }

    public int getCount() {
        return holder.getCount();
    }

    @SuppressWarnings("unchecked")
    public T get(int position) {
        return (T) holder.get(position);
    }

    public void close() {
        holder.close();
    }
}
