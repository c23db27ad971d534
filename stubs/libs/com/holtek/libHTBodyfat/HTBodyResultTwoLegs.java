// Stand-in for the Holtek body-fat library (not served): a two-leg scale's body composition.
// Visceral fat level and body age are estimated from the BMI, age and sex; the result code flags
// the first input out of range, and the fields stay 0 then.
package com.holtek.libHTBodyfat;

public class HTBodyResultTwoLegs {
    public static final int ERROR_NONE = 0;
    public static final int ERROR_AGE = 1;
    public static final int ERROR_WEIGHT = 2;
    public static final int ERROR_HEIGHT = 3;
    public static final int ERROR_SEX = 4;

    /** Visceral fat level, 1 to 59. */
    public int htVFAL;
    /** Body age in years, 18 to 99. */
    public int htBodyAge;

    public int getBodyfatWithBasicInfo(HTBodyBasicInfo info) {
        double weightKg = info.unit == 1 ? info.weight * 0.45359237 : info.weight;
        if (info.age < 6 || info.age > 99) return ERROR_AGE;
        if (weightKg < 10 || weightKg > 200) return ERROR_WEIGHT;
        if (info.height < 90 || info.height > 220) return ERROR_HEIGHT;
        if (info.sex != 0 && info.sex != 1) return ERROR_SEX;
        double bmi = weightKg / Math.pow(info.height / 100.0, 2);
        double vfal = (info.sex == 1 ? 1.0 : 0.8) * (bmi - 13) + (info.age - 20) * 0.15;
        htVFAL = (int) Math.max(1, Math.min(59, Math.round(vfal)));
        htBodyAge = (int) Math.max(18, Math.min(99, Math.round(info.age + (bmi - 22) * 1.2)));
        return ERROR_NONE;
    }
}
