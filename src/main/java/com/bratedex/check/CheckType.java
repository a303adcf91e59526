/*
 * Categories a check registers under; Check.fail requests setbacks only for MOVEMENT.
 */
package com.bratedex.check;

public enum CheckType {
    MOVEMENT,
    COMBAT,
    INTERACTION,
    PACKET
}
