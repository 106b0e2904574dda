/*
 * The constant's name, not its ordinal, goes into the request body.
 */
package de.i42.mdm.notfallapp.core.authenticator.definition;

/**
 * Authentication methods; the name is sent to the server as "method".
 */
public enum AuthenticatorMetod {
    CUSTOMER_GROUP
}
