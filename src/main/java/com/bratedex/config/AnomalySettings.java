package com.bratedex.config;

/** Tunables for the MovementAnomaly detection. */
public record AnomalySettings(
        int    minSamples,
        double zThreshold,
        double learnMaxSpeed,
        double moveEpsilon,
        int    buffer,
        double minTps,
        int    maxPacketGapMillis
) {}
