package com.dorrotro.authenticator.akTEE;

public final class R {
}
