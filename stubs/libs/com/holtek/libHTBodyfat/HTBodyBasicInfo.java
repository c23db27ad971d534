// Stand-in for the Holtek body-fat library (not served): the person a calculation is for.
package com.holtek.libHTBodyfat;

public class HTBodyBasicInfo {
    /** 1 for male, 0 for female. */
    final int sex;
    /** Height in cm. */
    final int height;
    /** Weight in the given unit: 0 for kg, 1 for lb. */
    final double weight;
    final int age;
    final int unit;

    public HTBodyBasicInfo(int sex, int height, double weight, int age, int unit) {
        this.sex = sex;
        this.height = height;
        this.weight = weight;
        this.age = age;
        this.unit = unit;
    }
}
