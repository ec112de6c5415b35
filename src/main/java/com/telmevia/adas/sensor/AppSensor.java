/*
 * Listens to the accelerometer, magnetic field and gyroscope, and turns the latest accelerometer
 * and magnetometer values into orientation angles in degrees. register subscribes to each of these
 * sensors the device has and shows a toast for each one that is missing. Every event then stores
 * its values and reruns calculateOrientation, which smooths the angles and passes them to the
 * SensorDataListener. unregister undoes register and clears the sensor fields.
 */
package com.telmevia.adas.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.widget.Toast;

public class AppSensor implements SensorEventListener{
	private static final String TAG = "AppSensor";

	private SensorManager sensorManager = null;//传感器管理器

	private boolean isRegister;
	private Context context;

	private float accelerometerValues[] = new float[3];//加速度传感器的值
	private float magneticFieldValues[] = new float[3];//地磁传感器的值
    private Sensor mAccelerator;//加速度传感器
	private Sensor mOrientation;//地磁传感器

	private float[] orientVals=new float[3];//orientationValues[]是结果数组
	private float[] inR = new float[9];//3*3的旋转矩阵
	private float[] I = new float[9];//3*3的倾斜矩阵

	private static final float NS2S = 1.0f/1000000000.0f;
	private long timestamp;
	private float[] angle = new float[3];
	private Sensor gyroscopeSensor;//陀螺仪传感器


	private SensorDataListener sensorDataListener;
	public void setSensorDataListener(SensorDataListener sensorDataListener) {
		this.sensorDataListener = sensorDataListener;
	}

	public AppSensor(Context context) {
		this.context=context;
		// 得到一个SensorManager实例 --传感器管理器
		sensorManager = (SensorManager)context.getSystemService (Context.SENSOR_SERVICE);
	}

	public boolean isRegister() {
		return isRegister;
	}

	public void register() {
		// isRegister becomes true even when none of the three sensors exists.
		isRegister=true;

		// 得到一个SensorManager实例 --传感器管理器
		if (sensorManager==null)
			sensorManager = (SensorManager)context.getSystemService (Context.SENSOR_SERVICE);

		mAccelerator = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (mAccelerator == null) {
			Toast.makeText(context, "您的设备不支持加速度！", Toast.LENGTH_SHORT).show();
		} else {
			sensorManager.registerListener(this, mAccelerator, SensorManager.SENSOR_DELAY_GAME);
		}

		mOrientation = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		if (mOrientation == null) {
			Toast.makeText(context, "您的设备不支持磁场传感器！\r\n不能使用手机屏幕校准功能！",
					Toast.LENGTH_SHORT).show();
		} else {
			sensorManager.registerListener(this, mOrientation,SensorManager.SENSOR_DELAY_GAME);
		}

		//陀螺仪
		gyroscopeSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
		if (gyroscopeSensor == null) {
			Toast.makeText(context, "您的设备不支持陀螺仪！\r\n不能使用手机屏幕校准功能！",
					Toast.LENGTH_SHORT).show();
		} else {
			sensorManager.registerListener(this, gyroscopeSensor,SensorManager.SENSOR_DELAY_GAME);
		}

		//初始化方位角
		calculateOrientation();

	}

	public void unregister() {
		// Each sensor field is cleared after unregistering, so a second unregister does nothing
		// and the next register fetches the sensors again.
		if(mAccelerator!=null){
			sensorManager.unregisterListener(this, mAccelerator);
			mAccelerator=null;
		}
		if(mOrientation!=null){
			sensorManager.unregisterListener(this, mOrientation);
			mOrientation=null;
		}

		if(gyroscopeSensor!=null){
			sensorManager.unregisterListener(this, gyroscopeSensor);
			gyroscopeSensor=null;
		}
		isRegister=false;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// 判断地磁传感器
		if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD){
			// The event's own values array is kept, not a copy.
			magneticFieldValues = event.values;
		}else if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER){
			accelerometerValues = event.values;
		}

		if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
			// The first gyroscope event only records its timestamp, because there is no interval
			// to integrate yet.
			if (timestamp != 0) {
				// 得到两次检测到手机旋转的时间差（纳秒），并将其转化为秒
				final float dT = (event.timestamp - timestamp) * NS2S;

				// 将手机在各个轴上的旋转角度相加，即可得到当前位置相对于初始位置的旋转弧度
				angle[0] += event.values[0] * dT;
				angle[1] += event.values[1] * dT;
				angle[2] += event.values[2] * dT;

				// 将弧度转化为角度
				float anglex = (float) Math.toDegrees(angle[0]);
				float angley = (float) Math.toDegrees(angle[1]);
				float anglez = (float) Math.toDegrees(angle[2]);
			}
			timestamp = event.timestamp;
		}

		//计算方向
		calculateOrientation();
	}


		/**
    	 * 计算方向
    	 */
    	private void calculateOrientation() {
    		// This runs for events of all three sensors, including the gyroscope, whose values do
    		// not enter the result. When getRotationMatrix fails, for example while the stored
    		// readings are still zero, it leaves inR unchanged and the angles come from the
    		// earlier matrix.
    		float[] cOrientVals = new float[3];
    		//弧度->角度
    		SensorManager.getRotationMatrix(inR, I, accelerometerValues,magneticFieldValues);

    		SensorManager.getOrientation(inR, cOrientVals);
    		for(int i=0;i<3;i++){
    			float tmp=getGradOrientation(cOrientVals[i]);
				// Each angle moves at most 0.15 degrees per call toward the new value, but it
				// jumps straight there if the stored angle is exactly 0 or the gap is under 0.15.
				// Example: a stored 10.0 and a new 12.0 give 10.15.
				if (Math.abs(tmp-orientVals[i])>=0.15 && orientVals[i]!=0) {
					//每次最多变化0.15度
					if (tmp>orientVals[i]){
						orientVals[i] += 0.15f;
					}else{
						orientVals[i] -= 0.15f;
					}
				}else {
					orientVals[i] = tmp;
				}
    		}


    		// The listener receives the orientVals field itself, so later calls overwrite the
    		// array it was given.
    		if (sensorDataListener!=null){
				sensorDataListener.onSensorDataChanged(SensorManager.SENSOR_ORIENTATION,orientVals);
			}
    	}
    	/**
    	 * 获取方位角--角度
    	 * @param f 弧度
    	 * @return 角度
    	 */
    	private float getGradOrientation(float f) {
    		return (float) Math.toDegrees(f);
    	}


	public interface SensorDataListener {
		//nSensorType ==  SensorManager.SENSOR_ORIENTATION;   sensorValues 为角度值
		void onSensorDataChanged(int nSensorType, float[] sensorValues);
	}
}
