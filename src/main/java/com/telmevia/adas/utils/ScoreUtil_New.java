/*
 * Turns a trip length in metres and its warning events into a score, normally 0 to 100. Events are
 * counted by type code, and each count becomes a sub-score that falls as events per kilometre
 * rise. The sub-scores are summed with weights that add up to 1, and the total is scaled down by a
 * factor chosen from the overspeed rate. Lane-departure events weigh more the faster the car was
 * going.
 */
package com.telmevia.adas.utils;

import com.telmevia.adas.Constants;
import com.telmevia.adas.bean.Event;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class ScoreUtil_New {

    private final static Logger log = Logger.getLogger(ScoreUtil_New.class);


    public static int obtianScore(long totalDistence,
                                  List<Event> events) {

        // A zero distance returns 0 at once, which also keeps the later divisions by kilometres
        // from dividing by zero.
        if (totalDistence == 0) return 0;
        int ldwCount = 0;
        int hmwCount = 0;
        int ttcCount = 0;
        int sdCount = 0;
        int suCount = 0;
        int tuCount = 0;
        int osCount = 0;
        List<Event> ldwEvent = new ArrayList<Event>();
        // Codes 1 and 2 both count as lane departure, and code 5 counts only at or above
        // Constants.SOFT_TTC_SPEED. Any other code is ignored, and speeds are cut to whole
        // numbers.
        for (Event e : events) {
            double eventSpeed = e.getSpeed().intValue();
            int type = e.getType();
            switch (type) {
                case 1:
                    ldwCount++;
                    ldwEvent.add(e);
                    break;
                case 2:
                    ldwCount++;
                    ldwEvent.add(e);
                    break;
                case 3:
                    hmwCount++;
                    break;
                case 5:
                    if (eventSpeed >= Constants.SOFT_TTC_SPEED)
                        ttcCount++;
                    break;
                case 111:
                    sdCount++;
                    break;
                case 112:
                    suCount++;
                    break;
                case 113:
                    tuCount++;
                    break;
                case 114:
                    osCount++;
                    break;
                default:

            }
        }

        double districeKm = totalDistence / 1000.0;
        log.debug("dis " + districeKm + "ldw " + ldwCount + " hmw " + hmwCount + " ttc " + ttcCount + " sd " + sdCount + " su " + suCount + " tu " + tuCount + " os " + osCount);
        // 计算实际Fi值
        double fi_low = fiLdw(ldwCount, ldwEvent);
        log.debug("Ldw Fi " + fi_low);
        double ldw_s = alphaEvent(districeKm, ldwCount, LDW_ALPHA, fi_low);
        // For example, 25 km with 3 events of type 3 gives hmw_s = 100 × 0.8^(3/25) ≈ 97.4.
        double hmw_s = alphaEvent(districeKm, hmwCount, HMW_TTC_ALPHA, 1);
        double ttc_s = alphaEvent(districeKm, ttcCount, HMW_TTC_ALPHA, 1);
        double sd_s = alphaEvent(districeKm, sdCount, OTHER_ALPHA, 1);
        double su_s = alphaEvent(districeKm, suCount, OTHER_ALPHA, 1);
        double tu_s = alphaEvent(districeKm, tuCount, OTHER_ALPHA, 1);
        // Overspeed is a rate per kilometre, not a sub-score; it only picks the factor below.
        double os_s = osCount / districeKm;
        log.debug("ldw_s " + ldw_s + " hmw_s " + hmw_s + " ttc_s " + ttc_s + " sd_s " + sd_s + " su_s " + su_s + " tu_s " + tu_s + " os_s " + os_s);
        // With no events every sub-score is 100, so the weighted sum is 100.
        double final_s = LDW_WEIGHT * ldw_s + HMW_WEIGHT * hmw_s + TTC_WEIGHT * ttc_s + SD_WEIGHT * sd_s + SU__WEIGHT * su_s + TU__WEIGHT * tu_s;
        log.debug("不含超速得分 " + final_s);
        // 超速得分比率
        double os_fi = 0;
        // For example, 3 overspeed events over 2 km give 1.5 per km, which falls in the band above
        // 1 up to 2 and keeps 0.8 of the score.
        if (osCount == 0) {
            os_fi = 1;
        } else if (os_s > 0 && os_s <= 1) {
            os_fi = 0.9;
        } else if (os_s > 1 && os_s <= 2) {
            os_fi = 0.8;
        } else if (os_s > 2 && os_s <= 4) {
            os_fi = 0.7;
        } else
            os_fi = 0.6;
        final_s = final_s * os_fi;
        log.debug("最终得分 " + final_s);
        return (int) Math.round(final_s);
    }

    /**
     * 100 × alpha^(count × fi / km): no events gives 100, and more events per kilometre, a larger
     * fi or a smaller alpha all lower it.
     */
    public static double alphaEvent(double dis, int eventCount, double alpha, double fi) {
        double score = 100 * Math.pow(alpha, eventCount * fi / dis);
        return score;
    }

    /**
     * Averages a per-event factor by speed band: 1 up to 60, 1.5 up to 80, 5 up to 100 and 50
     * above. Events at 50 and 90 give (1 + 5) / 2 = 3.
     */
    private static double fiLdw(int ldwCount, List<Event> ldwEvent) {
        if (ldwCount == 0) return 1;
        int c1 = 0;
        int c2 = 0;
        int c3 = 0;
        int c4 = 0;
        for (Event e : ldwEvent) {
            double speed = e.getSpeed().intValue();
            if (speed <= 60) {
                c1++;
            } else if (speed > 60 && speed <= 80) {
                c2++;
            } else if (speed > 80 && speed <= 100) {
                c3++;
            } else {
                c4++;
            }
        }
        log.debug("Ldw c1 " + c1 + " c2 " + c2 + " c3 " + c3 + " c4 " + c4);
        double fi_low = 1 * (c1 / (double) ldwCount) + 1.5 * (c2 / (double) ldwCount)
                + 5 * (c3 / (double) ldwCount) + 50 * (c4 / (double) ldwCount);
        return fi_low;
    }

    private static final double LDW_ALPHA = 0.88;
    private static final double HMW_TTC_ALPHA = 0.8;
    private static final double OTHER_ALPHA = 0.75;


    private static final double LDW_WEIGHT = 0.225;
    private static final double HMW_WEIGHT = 0.1;
    private static final double TTC_WEIGHT = 0.3375;
    private static final double SD_WEIGHT = 0.1125;
    private static final double SU__WEIGHT = 0.1125;
    private static final double TU__WEIGHT = 0.1125;
}
