package com.bratedex.persistence;

/**
 * Her persisted record for one player, a plain data holder written to {@code playerdata.json}. The anomaly baseline is three
 * parallel arrays of three entries each. Missing fields deserialise to {@code 0}/{@code null}, which
 * {@link PlayerRecord#hasAnomalyBaseline()} reads as "no baseline yet".
 */
public class PlayerRecord {

    /** Flags this player has accrued. */
    public int flags;
    /** Kicks this player has received. */
    public int kicks;

    /** Her anomaly sample count per situation. */
    public long[] anomalyCount;
    /** Her anomaly mean per situation. */
    public double[] anomalyMean;
    /** Her anomaly Welford m2 per situation, so variance resumes exactly on restore. */
    public double[] anomalyM2;

    /** True once she carries a complete anomaly baseline worth restoring. */
    public boolean hasAnomalyBaseline() {
        // All three arrays must exist and hold exactly three entries; a missing array or any other
        // length means no baseline, so restoreAnomaly skips the record.
        return anomalyCount != null && anomalyCount.length == 3
                && anomalyMean != null && anomalyMean.length == 3
                && anomalyM2 != null && anomalyM2.length == 3;
    }
}
