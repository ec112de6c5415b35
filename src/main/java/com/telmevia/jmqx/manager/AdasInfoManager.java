/*
 * Relays lane and forward-collision detection results to registered listeners and, once init has
 * supplied a Context, also stores them through the SQLite DAOs. One lazily created instance holds
 * the two listeners and the Context. Callers register listeners with the setters, and call init
 * before the draw methods if records should be saved. drawThumbnail only notifies the
 * AdasInfoListener. drawFcwRect and drawLdw first write to the database and then pass the same
 * values to the FcwLdwListener.
 */
package com.telmevia.jmqx.manager;

import android.content.Context;

import com.telmevia.adas.bean.CarInfo;
import com.telmevia.adas.bean.MediaInfo;
import com.telmevia.adas.db.SQLiteFactory;

/**
 * 显示算法信息管理
 */


public class AdasInfoManager {
    private static AdasInfoManager instance=null;
    private AdasInfoListener adasInfoListener;
    private FcwLdwListener fcwLdwListener;
    /**
     * Non-null only after init. It serves purely as a switch that enables database writes and is
     * never passed to the DAOs.
     */
    private Context context;

    private AdasInfoManager(){
    }

    public static  AdasInfoManager getInstance(){
        if(instance==null){
            instance=new AdasInfoManager();
        }
        return instance;
    }

    public void init(Context context){
        this.context=context;
    }

    /**
     * Forwards lane state, offset and time to the AdasInfoListener only. Nothing is stored, and
     * the call has no effect when no listener is set.
     */
    public  void drawThumbnail(boolean leftLane,boolean rightLane,int leftOffset,float sec) {
        if (adasInfoListener != null) {
            adasInfoListener.onAdasInfoListener(leftLane,rightLane,leftOffset,sec);
        }
    }


    public  void drawFcw(float x1, float y1, int timeNum, int i2, float toctimestamp){

        if(context!=null){
        }
        if(fcwLdwListener!=null){
        }
    }
    /**
     * Only the first entry of Objects is stored. Its rect holds x1, y1, x2, y2: x1 and y1 are
     * saved as given, while width and height are the spans scaled by the preview size. For
     * example, a span of 0.25 with a preview width of 640 gives w1 = 160.
     */
    public  void drawFcwRect(CarInfo[] Objects, int size){
        if(context!=null){
            if(Objects!=null&&Objects.length>0){
                try {
                    float x1 =Objects[0].getRect()[0];
                    float y1 =Objects[0].getRect()[1];
                    int w1 = (int)((Objects[0].getRect()[2] - Objects[0].getRect()[0])* MediaInfo.PRIVIEW_WIDTH);
                    int h1 = (int)((Objects[0].getRect()[3] - Objects[0].getRect()[1])*MediaInfo.PRIVIEW_HEIGHT);
                    float time=Objects[0].getWarn_time();
                    SQLiteFactory.getInstance().getFcwDao().insertFcw(x1,y1,w1, h1,time);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        }
        // Called with the whole array and size even when Objects is null or empty, so
        // implementations must handle both.
        if(fcwLdwListener!=null){
            fcwLdwListener.onFcwRectListener(Objects,size);
        }
    }
    public  void drawLdw(float top_x1,  float top_y1,  float top_x41,  float top_y41,  float top_x42,  float top_y42,  float top_x2,  float top_y2, int offset){
        if(context!=null){
            // The nine values are stored exactly as received, then the same values go to the
            // listener.
            SQLiteFactory.getInstance().getLdwDao().insertLdw(top_x1,top_y1,top_x41,top_y41,top_x42,top_y42,top_x2,top_y2,offset);
        }
        if(fcwLdwListener!=null){
            fcwLdwListener.onLdwListener(top_x1,top_y1,top_x41,top_y41,top_x42,top_y42,top_x2,top_y2,offset);
        }
    }

    public void setAdasInfoListener(AdasInfoListener adaListener){
        this.adasInfoListener=adaListener;
    }

    public interface AdasInfoListener{
        void onAdasInfoListener(boolean left,boolean right,int offset,float toctimestamp);
    }

    /**
     * Callback for collision boxes and lane outlines. setFcwLdwListener replaces any earlier
     * listener, so only one receives events.
     */
    public interface FcwLdwListener{
        void onFcwListener(float x1,  float y1,  int w1,  int h1,float toctimestamp);
        void onFcwRectListener(CarInfo[] Objects, int size);
        void onLdwListener(float top_x1,  float top_y1,  float top_x41,  float top_y41,  float top_x42,  float top_y42,  float top_x2,  float top_y2, int offset);
    }
    public void setFcwLdwListener(FcwLdwListener fcwLdwListener){
        this.fcwLdwListener=fcwLdwListener;
    }
}
