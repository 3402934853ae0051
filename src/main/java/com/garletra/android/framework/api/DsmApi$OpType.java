/*
 * Operation kinds a DsmApi message carries in its Op field: GetInfo or GetLogs.
 */
package com.garletra.android.framework.api;

public enum DsmApi$OpType {
	GetInfo,
	GetLogs 
}
