/*
 * Carries one exercise session: a weight, a user number, a count, start and end times, and a live
 * list of per-type durations. Each entry in that list is a SingleSportTypeTimer that pairs a
 * SportType with a length of time. Callers fill the entity through the setters and by adding to
 * the list from getSingleSportTypeCntList. That list has no setter and starts empty, so it is
 * never null. toString formats both times through the shared SimpleDateFormat field.
 */
package com.belnolix.devicelib.base.protocol.entity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class SportTypeCntEntity {
    public SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private int weight;
    private int userNumber;
    private int sportCnt;
    private long startSportUtc;
    private long endSportUtc;

    public static enum SportType{
        Other,/*其他类型*/
        AtlasSwing,/*坎麦铃*/
        PullOver,/*仰卧提铃*/
        HighPull,/*屈伸提铃*/
        Extension;/*仰卧臂屈伸*/
        /**
         * Maps a raw number to the constant at that position in declaration order, so 2 gives
         * PullOver. Negative values, or values of 5 and above, give null rather than throwing.
         * Inserting a constant shifts every later mapping.
         */
        static public SportType getInstance(int val){
            SportType[] values=values();
            if (val<0||val>=values.length)return null;
            return values[val];
        }
    }

    public static class SingleSportTypeTimer{
        private SportType sportType;
        private long sportDuration;

        public SportType getSportType() {
            return sportType;
        }

        public void setSportType(SportType sportType) {
            this.sportType = sportType;
        }

        public long getSportDuration() {
            return sportDuration;
        }

        public void setSportDuration(long sportDuration) {
            this.sportDuration = sportDuration;
        }

        @Override
        public String toString() {
            return "\nSingleSportTypeTimer{" +
                    "\nsportType=" +sportType+
                    ", sportDuration=" + sportDuration +
                    '}';
        }
    }

    private List<SingleSportTypeTimer> singleSportTypeCntList=new ArrayList<>();

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getUserNumber() {
        return userNumber;
    }

    public void setUserNumber(int userNumber) {
        this.userNumber = userNumber;
    }

    public int getSportCnt() {
        return sportCnt;
    }

    public void setSportCnt(int sportCnt) {
        this.sportCnt = sportCnt;
    }

    public long getStartSportUtc() {
        return startSportUtc;
    }

    public void setStartSportUtc(long startSportUtc) {
        this.startSportUtc = startSportUtc;
    }

    public long getEndSportUtc() {
        return endSportUtc;
    }

    public void setEndSportUtc(long endSportUtc) {
        this.endSportUtc = endSportUtc;
    }

    /**
     * Returns the list itself, not a copy, so adding to it changes this entity.
     */
    public List<SingleSportTypeTimer> getSingleSportTypeCntList() {
        return singleSportTypeCntList;
    }

    @Override
    public String toString() {
        // SimpleDateFormat.format receives each long boxed as a Long, so it reads the UTC fields
        // as milliseconds since the epoch and prints them in the default time zone.
        return "\nSportTypeCntEntity{" +
                "\nweight=" + weight +
                "\nuserNumber=" + userNumber +
                "\nsportCnt=" + sportCnt +
                "\nstartSportUtc=" + startSportUtc+" "+simpleDateFormat.format(startSportUtc)+
                "\nendSportUtc=" + endSportUtc+" "+simpleDateFormat.format(endSportUtc)+
                "\nsingleSportTypeCntList=" + singleSportTypeCntList +
                "\n" +
                '}';
    }
}
