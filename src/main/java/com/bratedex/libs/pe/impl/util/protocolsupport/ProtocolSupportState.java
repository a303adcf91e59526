/*
 * Package-private three-way flag: not yet determined, disabled, or enabled.
 */
package com.bratedex.libs.pe.impl.util.protocolsupport;

enum ProtocolSupportState {
    UNKNOWN,
    DISABLED,
    ENABLED
}
