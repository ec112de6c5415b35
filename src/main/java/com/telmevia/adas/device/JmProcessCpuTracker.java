package com.telmevia.adas.device;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * System CPU load and temperature, sampled on each update(). The load comes from the "cpu" line
 * of /proc/stat: the getLast*Time values are the jiffies spent in each state since the previous
 * sample, and getTotalCpuPercent is the busy share of them. The temperature is the hottest
 * thermal zone under /sys/class/thermal, in degrees Celsius. What can't be read counts as no
 * change: the load then reads 0 %, and the temperature keeps its last value (0 before the first
 * reading). Per-process and per-thread figures are not collected.
 */
public class JmProcessCpuTracker {
    private static final String PROC_STAT = "/proc/stat";
    private static final String THERMAL_DIR = "/sys/class/thermal";

    private final boolean mIncludeThreads;

    // Totals at the previous sample: user (with nice), system, iowait, irq, softirq, idle.
    private long mBaseUserTime;
    private long mBaseSystemTime;
    private long mBaseIoWaitTime;
    private long mBaseIrqTime;
    private long mBaseSoftIrqTime;
    private long mBaseIdleTime;

    private int mRelUserTime;
    private int mRelSystemTime;
    private int mRelIoWaitTime;
    private int mRelIrqTime;
    private int mRelSoftIrqTime;
    private int mRelIdleTime;

    private float mLastCpuTemp;

    public JmProcessCpuTracker(boolean includeThreads) {
        mIncludeThreads = includeThreads;
    }

    /**
     * Takes the first sample, so the first update() reports the load since now.
     */
    public void init() {
        readStat();
        clearRel();
    }

    /**
     * Called at the end of each update(); subclasses read the new values here.
     */
    public void onLoadChanged() {
    }

    public void update() {
        if (!readStat()) {
            clearRel();
        }
        float temp = readTemperature();
        if (temp > 0) {
            mLastCpuTemp = temp;
        }
        onLoadChanged();
    }

    private void clearRel() {
        mRelUserTime = mRelSystemTime = mRelIoWaitTime = mRelIrqTime = mRelSoftIrqTime = mRelIdleTime = 0;
    }

    /**
     * Reads "cpu  user nice system idle iowait irq softirq ..." and sets the deltas; false when the
     * file can't be read or parsed.
     */
    private boolean readStat() {
        String line = readFirstLine(new File(PROC_STAT));
        if (line == null || !line.startsWith("cpu ")) {
            return false;
        }
        String[] f = line.trim().split("\\s+");
        if (f.length < 8) {
            return false;
        }
        try {
            long user = Long.parseLong(f[1]) + Long.parseLong(f[2]);
            long system = Long.parseLong(f[3]);
            long idle = Long.parseLong(f[4]);
            long ioWait = Long.parseLong(f[5]);
            long irq = Long.parseLong(f[6]);
            long softIrq = Long.parseLong(f[7]);
            mRelUserTime = (int) (user - mBaseUserTime);
            mRelSystemTime = (int) (system - mBaseSystemTime);
            mRelIdleTime = (int) (idle - mBaseIdleTime);
            mRelIoWaitTime = (int) (ioWait - mBaseIoWaitTime);
            mRelIrqTime = (int) (irq - mBaseIrqTime);
            mRelSoftIrqTime = (int) (softIrq - mBaseSoftIrqTime);
            mBaseUserTime = user;
            mBaseSystemTime = system;
            mBaseIdleTime = idle;
            mBaseIoWaitTime = ioWait;
            mBaseIrqTime = irq;
            mBaseSoftIrqTime = softIrq;
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * The hottest plausible zone. Zones report millidegrees, some tenths of a degree or degrees.
     */
    private float readTemperature() {
        File[] zones = new File(THERMAL_DIR).listFiles();
        float max = 0;
        if (zones == null) {
            return max;
        }
        for (File zone : zones) {
            if (!zone.getName().startsWith("thermal_zone")) {
                continue;
            }
            String line = readFirstLine(new File(zone, "temp"));
            try {
                float value = Float.parseFloat(line.trim());
                float celsius = value >= 1000 ? value / 1000f : value > 200 ? value / 10f : value;
                if (celsius > max && celsius < 150) {
                    max = celsius;
                }
            } catch (RuntimeException e) {
                // unreadable or not a number: skip this zone
            }
        }
        return max;
    }

    private static String readFirstLine(File file) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            return reader.readLine();
        } catch (IOException | SecurityException e) {
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Busy share of the time since the previous sample, 0..100; 0 when nothing was counted.
     */
    public float getTotalCpuPercent() {
        int busy = mRelUserTime + mRelSystemTime + mRelIoWaitTime + mRelIrqTime + mRelSoftIrqTime;
        int total = busy + mRelIdleTime;
        return total <= 0 ? 0 : busy * 100f / total;
    }

    public float getLastCpuTempValue() {
        return mLastCpuTemp;
    }

    public int getLastUserTime() {
        return mRelUserTime;
    }

    public int getLastSystemTime() {
        return mRelSystemTime;
    }

    public int getLastIoWaitTime() {
        return mRelIoWaitTime;
    }

    public int getLastIrqTime() {
        return mRelIrqTime;
    }

    public int getLastSoftIrqTime() {
        return mRelSoftIrqTime;
    }

    public int getLastIdleTime() {
        return mRelIdleTime;
    }
}
