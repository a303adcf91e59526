package com.bratedex.config;

/** Tunables for the speed check. */
public record SpeedSettings(double baseSpeed, double sprintMultiplier, double airSpeed,
                            double frictionBase, double speedEffectPerLevel,
                            double sprintJumpBoost, double jumpBoostMultiplier,
                            double tolerance, int buffer,
                            int teleportExemptMillis, double minTps, int maxPacketGapMillis,
                            int velocityWindowMillis) {
}
