/*
 * Carries one satellite's status figures together with receiver-wide values so they can be passed
 * between Android components as a Parcelable. writeToParcel flattens the nine fields in a fixed
 * order, and CREATOR.createFromParcel reads them back in that same order into a fresh object
 * filled through the setters. The two sequences must stay in step: adding, removing or reordering
 * a field on one side only shifts every later value and corrupts the result.
 */
package com.telmevia.adas.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 *  功能描述: GPS信息对象, 用于GPS的详细状态传输(实现Parcelable以便广播传输)
 */

public class GpsStatusInfo implements Parcelable {
    private int maxSatellites;
    private int mTimeToFirstFix;
    private boolean mHasEphemeris;
    private boolean mHasAlmanac;
    private boolean mUsedInFix;
    private int mPrn;
    private float mSnr;
    private float mElevation;
    private float mAzimuth;

    /**
     * Empty constructor used by createFromParcel, which then fills every field through the
     * setters.
     */
    public GpsStatusInfo(){

    }

    public GpsStatusInfo(int maxSatellites,int mTimeToFirstFix,boolean mHasEphemeris,boolean mHasAlmanac,
                         boolean mUsedInFix,int mPrn,float mSnr,float mElevation,float mAzimuth){
        this.maxSatellites = maxSatellites;
        this.mTimeToFirstFix = mTimeToFirstFix;
        this.mHasEphemeris = mHasEphemeris;
        this.mHasAlmanac = mHasAlmanac;
        this.mUsedInFix = mUsedInFix;
        this.mPrn = mPrn;
        this.mSnr = mSnr;
        this.mElevation = mElevation;
        this.mAzimuth = mAzimuth;
    }

    public int getmTimeToFirstFix() {
        return mTimeToFirstFix;
    }

    public void setmTimeToFirstFix(int mTimeToFirstFix) {
        this.mTimeToFirstFix = mTimeToFirstFix;
    }


    public boolean getHasEphemeris() {
        return mHasEphemeris;
    }

    public void setmHasEphemeris(boolean mHasEphemeris) {
        this.mHasEphemeris = mHasEphemeris;
    }

    public boolean getHasAlmanac() {
        return mHasAlmanac;
    }

    public void setmHasAlmanac(boolean mHasAlmanac) {
        this.mHasAlmanac = mHasAlmanac;
    }

    public boolean getUsedInFix() {
        return mUsedInFix;
    }

    public void setmUsedInFix(boolean mUsedInFix) {
        this.mUsedInFix = mUsedInFix;
    }

    public int getmPrn() {
        return mPrn;
    }

    public void setmPrn(int mPrn) {
        this.mPrn = mPrn;
    }

    public float getmSnr() {
        return mSnr;
    }

    public void setmSnr(float mSnr) {
        this.mSnr = mSnr;
    }

    public float getmElevation() {
        return mElevation;
    }

    public void setmElevation(float mElevation) {
        this.mElevation = mElevation;
    }

    public float getmAzimuth() {
        return mAzimuth;
    }

    public void setmAzimuth(float mAzimuth) {
        this.mAzimuth = mAzimuth;
    }

    public int getMaxSatellites() {
        return maxSatellites;
    }

    public void setMaxSatellites(int maxSatellites) {
        this.maxSatellites = maxSatellites;
    }

    public static final Creator<GpsStatusInfo> CREATOR = new Creator<GpsStatusInfo>() {
        @Override
        public GpsStatusInfo createFromParcel(Parcel in) {
            GpsStatusInfo info = new GpsStatusInfo();
            info.setMaxSatellites(in.readInt());
            info.setmTimeToFirstFix(in.readInt());
            // Booleans travel as ints: 1 reads back as true and any other value as false, so a
            // stored 0 or 2 both become false.
            boolean boolean_mHasEphemeris = ( in.readInt() == 1);
            boolean boolean_mHasAlmanca = ( in.readInt() == 1);
            boolean boolean_mUsedInFix =  ( in.readInt() == 1);
            // The three flags are read into locals first, so the order of these setter calls is
            // free, but the readInt order above must match writeToParcel.
            info.setmHasEphemeris(boolean_mHasEphemeris);
            info.setmHasAlmanac(boolean_mHasAlmanca);
            info.setmUsedInFix(boolean_mUsedInFix);
            info.setmPrn(in.readInt());
            // The three floats follow the six ints; reading them with readInt instead would
            // misalign every value after it.
            info.setmSnr(in.readFloat());
            info.setmElevation(in.readFloat());
            info.setmAzimuth(in.readFloat());
            return info;
        }

        @Override
        public GpsStatusInfo[] newArray(int size) {
            return new GpsStatusInfo[size];
        }
    };

    /**
     * Returns 0 because only ints and floats are written, with no file descriptors in the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format: two ints, three 0/1 flag ints, one int, then three
        // floats, which is exactly what createFromParcel expects.
        dest.writeInt(maxSatellites);
        dest.writeInt(mTimeToFirstFix);
        dest.writeInt(mHasEphemeris ? 1: 0);
        dest.writeInt(mHasAlmanac? 1: 0);
        dest.writeInt(mUsedInFix? 1: 0);
        dest.writeInt(mPrn);
        dest.writeFloat(mSnr);
        dest.writeFloat(mElevation);
        dest.writeFloat(mAzimuth);
    }
}
