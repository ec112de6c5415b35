/*
 * Turns raw accelerometer readings into motion estimates. calib stores a reference reading and
 * derives the tilt sines and cosines that beschleudigung applies to each later reading.
 * getFixSpeed steps a speed from the acceleration while the GPS value repeats, and the
 * getFixSpeedState methods classify the motion as speeding up, slowing down or steady. backCar and
 * backCar2 set -2 after sustained acceleration at zero speed and clear it after sustained calm.
 * All of them keep counters in instance fields, so the results depend on readings arriving in
 * order.
 */
package com.telmevia.adas.sensor;

public class AccCalcSpeed {
    private double frontacc=0;
    public static double bdZ =0;
    public static double bdX;
    public static double bdY;
    private double sinalpha;
    private double cosalpha;
    private double sinbeta;
    private double cosbeta;
    private double flag;
    private int plus=0;
    private int minus=0;
    private int pm=0;
    private int yon;//1表示加速 -1表示减速 0表示匀速
    private int r=0;

    //gps速度和根据加速度计算出的速度
    private double gpsVSpeed;
    private double calVSpeed;
    private int count1,count2,count3;
    private int timer1,timer2,timer3;


    //回正
    public void calib(double accelXcalib, double accelYcalib, double accelZcalib)  {
        // Axes are remapped (x = -Y, y = X), and the remapped reading is also kept in the static
        // bdX, bdY and bdZ. Example: X=0, Y=-3, Z=4 gives x=3, y=0, z=4, so beta=4 and alpha=5,
        // then sinalpha=0.6, cosalpha=0.8, sinbeta=0, cosbeta=1, and flag=-1 because y is not
        // positive.
        double sensor_x = -accelYcalib;
        double sensor_y=  accelXcalib;
        double sensor_z = accelZcalib;
        bdX= sensor_x;
        bdY= sensor_y;
        bdZ = sensor_z;

        double beta = Math.sqrt(sensor_y * sensor_y + sensor_z * sensor_z);
        double alpha = Math.sqrt(sensor_x * sensor_x + beta * beta);


        sinbeta = Math.abs(sensor_y) / beta;
        cosbeta = Math.abs(sensor_z) / beta;
        sinalpha = Math.abs(sensor_x) / alpha;
        cosalpha = Math.abs(beta) / alpha;


        if (sensor_y <= 0) {
            flag = -1;
        } else {
            flag = 1;
        }
    }
    //data accelerometer
    public double[] beschleudigung(double accelXcalib, double accelYcalib, double accelZcalib) {
        // The result is {y, x}, with the remapped-x component first. With the calib example, the
        // same reading X=0, Y=-3, Z=4 gives z=4, y=0.8*3+0.6*4=4.8 and x=0. Before calib runs, all
        // the coefficients are 0, so any reading with a nonzero Z yields {0, 0}.
        double sensor_x = -accelYcalib;
        double sensor_y =  accelXcalib;
        double sensor_z = (accelZcalib/Math.abs(accelZcalib))*Math.sqrt(sensor_y * sensor_y + accelZcalib * accelZcalib);


        double y = cosalpha * sensor_x + sinalpha * sensor_z;
        double x= cosbeta * sensor_y  + flag*accelZcalib * sinbeta;

        double[] acc=new double[2];
        acc[0]=y;
        acc[1]=x;

        return acc;
    }

    /**
     * A new GPS value is returned unchanged and resets the estimate; while GPS repeats, the
     * estimate drops by a tenth of accSpeed on each call. Example: with GPS at 20 and accSpeed 5,
     * the call that first sees 20 returns 20 and the following calls return 19.5, then 19.0.
     */
    protected double getFixSpeed(double gpsSpeed,double accSpeed) {
        double fixSpeed=gpsSpeed;
        if(gpsVSpeed!=gpsSpeed){
            gpsVSpeed=gpsSpeed;
            calVSpeed=0;
        }
        else{
            if(calVSpeed==0){
                calVSpeed =gpsVSpeed -accSpeed /10;
            }
            else{
                calVSpeed =calVSpeed -accSpeed /10;
            }
            fixSpeed= calVSpeed;
        }
        return fixSpeed ;
    }

    //判断是否加速或减速
    protected int getFixSpeedState(double gpsSpeed, double accSpeed) {
        // gpsVSpeed is written only by getFixSpeed, so this comparison depends on whether
        // getFixSpeed has already seen the same gpsSpeed.
        if (gpsVSpeed == 0) {
            if (gpsSpeed == 0) {
                plus = 0;
                minus = 0;
                yon = 0;
            } else {
                if (gpsVSpeed - gpsSpeed > 1 ) {
                    yon = -1;
                    plus = 0;
                    minus = 0;
                } else if(gpsVSpeed - gpsSpeed <0){
                    yon = 1;
                    plus = 0;
                    minus = 0;
                }
            }
        } else {
            if (gpsSpeed == 0) {
                yon = 0;
                plus = 0;
                minus = 0;
            } else {
                if (gpsVSpeed == gpsSpeed  || gpsSpeed == 0) {
                    if (gpsVSpeed == gpsSpeed ) {
                        if (accSpeed < -1.2 && accSpeed!= frontacc) {
                            plus = plus + 1;
                        }
                        if (accSpeed > 1.2  && accSpeed!= frontacc) {
                            minus = minus +1;
                        }
                        if (plus == 3) {
                            yon = 1;
                            plus = 0;
                            minus = 0;
                        }
                        if (minus == 3) {
                            yon = -1;
                            plus = 0;
                            minus = 0;
                        }
                    }
                } else {
                    if (gpsVSpeed - gpsSpeed > 1) {
                        yon = -1;
                        plus = 0;
                        minus = 0;
                    } else if(gpsVSpeed - gpsSpeed <0){
                        yon = 1;
                        plus = 0;
                        minus = 0;
                    }
                }
            }
        }
        frontacc = accSpeed;
        return yon;
    }

    public int getFixSpeedState(double accSpeed) {
        // A reading counts only if it differs from the reading just before, and readings of
        // another kind do not clear the counters; the first of plus, minus or pm to reach 3 sets
        // yon and clears all three. Example: -1.5, 0.2, -1.6, -1.5 brings plus to 3 on the last
        // call, giving yon 1.
        if (accSpeed < -1.2 && accSpeed!= frontacc) {
            plus = plus + 1;
        }
        if (accSpeed > 1.2  && accSpeed!= frontacc  ) {
            minus = minus +1;
        }
        if (accSpeed > -0.5 && accSpeed < 0.5 && accSpeed!= frontacc ) {
            pm = pm + 1;
        }

        if (plus == 3) {
            yon = 1;
            plus = 0;
            minus = 0;
            pm = 0;
        }
        if (minus == 3) {
            yon = -1;
            plus = 0;
            minus = 0;
            pm = 0;
        }
        if(pm==3){
            yon = 0;
            plus = 0;
            minus = 0;
            pm = 0;
        }
        frontacc = accSpeed;
        return yon;
    }

//判别带车
    public int backCar(double speed,double accSpeed) {
        // timer1 starts at 1 on the first reading above 0.2 at zero speed and then rises by one
        // per call; when it reaches 3 with all three calls counted, r becomes -2. After that, five
        // calls in a row below 0.1 bring r back to 0. Example: 0.3, 0.3, 0.3 at speed 0 gives -2
        // on the third call.
        if(timer1!=0) timer1++;
        if(timer2!=0) timer2++;


        if((accSpeed>0.2)&&(speed==0)){
            count1++;
            if(timer1==0) timer1=1;
        }
        if(timer1==3){
            if(count1==3){
                if(speed==0) r=-2;
            }
            count1=0;
            timer1=0;

        }else if(accSpeed<0.2){
            count1=0;
            timer1=0;
        }

        if(r<0){
            if(accSpeed<0.1){
                count2++;
                if(timer2==0) timer2=1;
            }
        }
        if(timer2==5){
            if(count2==5){
                r=0;
            }
            timer2=0;
            count2=0;
        }else if(accSpeed>0.1){
            timer2=0;
            count2=0;
        }

        return r;
    }

    protected int backCar2(double speed,double accSpeed){
        // Same steps as backCar on the same counters and r, so calling both for one reading
        // advances the timers twice.
        if(timer1!=0) timer1++;
        if(timer2!=0) timer2++;

        if((accSpeed>0.2)&&(speed==0)){
            count1++;
            if(timer1==0) timer1=1;
        }
        if(timer1==3){
            if(count1==3){
                if(speed==0) r=-2;
            }
            count1=0;
            timer1=0;

        }else if(accSpeed<0.2){
            count1=0;
            timer1=0;
        }

        if(r<0){
            if(accSpeed<0.1){
                count2++;
                if(timer2==0) timer2=1;
            }
        }
        if(timer2==5){
            if(count2==5){
                r=0;
            }
            timer2=0;
            count2=0;
        }else if(accSpeed>0.1){
            timer2=0;
            count2=0;
        }

        return r;
    }



}
