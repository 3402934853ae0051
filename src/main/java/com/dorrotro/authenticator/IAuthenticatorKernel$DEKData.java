package com.dorrotro.authenticator;

/**
 * A data-encryption key the kernel holds for an application.
 */
public class IAuthenticatorKernel$DEKData {
}
