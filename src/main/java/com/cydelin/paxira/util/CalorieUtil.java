package com.cydelin.paxira.util;

/**
 * Estimates burned calories from a VO2 equation. For cycling the VO2 is derived
 * from the power output; for running and walking from speed and grade.
 */
public class CalorieUtil {

    public enum ActivityType {CYCLING, RUNNING, WALKING, INVALID}
    private static final double RESTING_VO2 = 3.50; // 3.5ml O2/Kg/min, that was the oxygen required for a person at rest.

    //equation for conversion
    private static final double EARTH_GRAVITY = 9.81;


    /*Calories and CO2 Emissions while Cycling*/
    private static final double K1 = 0.0053;
    private static final double K2 = 0.185;

    /**
     * Duration is in seconds and weight multiplies the result directly. INVALID always yields 0.
     */
    public static double getCalorie(double avgSpeed, double duration, double grade, double weight, ActivityType activityType)
    {
        if(activityType == ActivityType.INVALID)
            return 0;

        // Downhill grades are clamped to 0 so a descent never lowers the estimate.
        if(grade < 0) grade = 0;

        // km/h to m/s, e.g. 36 gives 10.
        double speed = avgSpeed*0.2777777777777778;
        // Seconds to minutes, e.g. 3600 s gives 60.
        double time = duration*UnitConverter.S_TO_MIN;

        if (activityType == ActivityType.CYCLING)
        {
            double power = ((EARTH_GRAVITY * weight * speed * (K1 + grade)) + (K2 * (speed * speed * speed))) * UnitConverter.W_TO_KGM;

            double vo2ofBike = power * 1.8 / weight + 7.0;

            return vo2ofBike * time * weight * UnitConverter.KGM_TO_KCAL;
        }
        else
        {
            // Only CYCLING uses the power model; any other valid type falls through to running or
            // walking VO2.
            double vo2o = activityType == ActivityType.RUNNING ? getRunningVo2(avgSpeed, grade):getWalkingVo2(avgSpeed, grade);

            // VO2 times minutes times kg gives ml of O2; ML_TO_L turns that into litres, and
            // L_TO_KCAL is the kcal counted per litre.
            return vo2o * time * weight * UnitConverter.ML_TO_L * UnitConverter.L_TO_KCAL;
        }
    }

    private static double getRunningVo2(double speed, double grade)
    {
        // Dividing by 1/60 multiplies by 60, turning a per-second speed into a per-minute one.
        double velocity = speed/ UnitConverter.S_TO_MIN;
        return 0.2 * velocity + 0.9 * velocity * grade + RESTING_VO2;
    }

    private static double getWalkingVo2(double speed, double grade)
    {
        double velocity = speed/ UnitConverter.S_TO_MIN;
        return 0.1 * velocity + 1.8 * velocity * grade + RESTING_VO2;
    }
}
