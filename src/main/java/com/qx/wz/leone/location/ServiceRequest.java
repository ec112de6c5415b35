package com.qx.wz.leone.location;

/**
 * A location request, like android.location.LocationRequest: the provider, the shortest interval
 * between deliveries, the smallest move, how many updates and until when (elapsedRealtime ms).
 * The defaults ask the "rtd" provider for every 1 s fix, without end.
 */
public final class ServiceRequest {
    private String provider = "rtd";
    private long fastestInterval = 1000L;
    private float smallestDisplacement = 0f;
    private int numUpdates = Integer.MAX_VALUE;
    private long expireAt = Long.MAX_VALUE;

    public String getProvider() {
        return provider;
    }

    public long getFastestInterval() {
        return fastestInterval;
    }

    public float getSmallestDisplacement() {
        return smallestDisplacement;
    }

    public int getNumUpdates() {
        return numUpdates;
    }

    public long getExpireAt() {
        return expireAt;
    }

    /**
     * Stops at zero; the unlimited default is never counted down.
     */
    public void decrementNumUpdates() {
        if (numUpdates != Integer.MAX_VALUE && numUpdates > 0) {
            numUpdates--;
        }
    }

    @Override
    public String toString() {
        return "ServiceRequest[" + provider + " fastest=" + fastestInterval + "ms displacement="
                + smallestDisplacement + "m num=" + numUpdates + " expireAt=" + expireAt + "]";
    }
}
