package com.example.rpclient;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
}
