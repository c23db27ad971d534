/*
 * Holds one body-fat computation at a time. setBasicInfo builds the library's input and result
 * objects and runs the calculation, and the getters then read the stored result. Before the first
 * setBasicInfo call, getBodyFitModel returns null and the string getters return "".
 */
package com.ellelor.communication.manager;

import com.holtek.libHTBodyfat.HTBodyBasicInfo;
import com.holtek.libHTBodyfat.HTBodyResultTwoLegs;

public class BodyFitManager {

    private static BodyFitManager mInstance;
    private HTBodyResultTwoLegs resultTwoLeg;
    private HTBodyBasicInfo basicInfo;

    public static BodyFitManager instance() {
        if (mInstance == null) {
            synchronized (BodyFitManager.class) {
                if (mInstance == null) {
                    mInstance = new BodyFitManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Replaces any earlier result on each call and returns the library's status code; the
     * HTBodyBasicInfo constructor takes height and weight before age, unlike this method's
     * parameter order.
     */
    public int setBasicInfo(int gender, int age, int height, double weight, int unit) {
        basicInfo = new HTBodyBasicInfo(gender, height, weight, age, unit);
        resultTwoLeg = new HTBodyResultTwoLegs();

        return resultTwoLeg.getBodyfatWithBasicInfo(basicInfo);
    }

    public HTBodyResultTwoLegs getBodyFitModel(){

        return resultTwoLeg;
    }

    /**
     * Converts the stored field by string concatenation.
     */
    public String getHtVFAL(){
        if(resultTwoLeg == null){
            return "";
        }
        return resultTwoLeg.htVFAL + "";
    }

    public String getHtBodyAge(){
        if(resultTwoLeg == null){
            return "";
        }
        return resultTwoLeg.htBodyAge + "";
    }
}
