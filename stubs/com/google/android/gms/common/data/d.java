/*
 * Stand-in for Play services' DataHolder (outside code, not served by a registry): a status code
 * and the rows of one result, open until closed.
 */
package com.google.android.gms.common.data;

public final class d {
    private final int statusCode;
    private final Object[] rows;
    private boolean closed;

    public d(int statusCode, Object... rows) {
        this.statusCode = statusCode;
        this.rows = rows;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public int getCount() {
        return rows.length;
    }

    public Object get(int row) {
        if (closed) {
            throw new IllegalStateException("The data holder is closed");
        }
        return rows[row];
    }

    public synchronized void close() {
        closed = true;
    }

    public synchronized boolean isClosed() {
        return closed;
    }
}
