/*
 * Groups the capability blocks for big-data storage, reminders, cycling, heart rate and ANT into
 * one entity. Each block is a nested class of int fields that default to 0 until set. The outer
 * entity holds one reference per block, and each stays null until its setter is called. toString
 * nests each block's own toString, so the whole capability set can be logged in one line.
 */
package com.belnolix.devicelib.base.protocol.entity;

public class DeviceSupportEntity {

    /**
     * All five references start null, and each getter returns null until the matching setter has
     * run, so readers must check before reading a block's fields.
     */
    private BigDataSaveSupport bigData;       //大数据存储能力
    private RemindSupport remind;             //提醒支持
    private BicycleSupport bicycle;           //骑行模式
    private HeartRateSupport heartRate;       //心率能力支持
    /**
     * Unlike the other blocks it has no inline comment, but it is handled in the same way: set,
     * read and printed like the rest.
     */
    private ANTSupport antSupport;



    /**
     * Returns the stored reference itself, so changing the returned block changes this entity.
     */
    public ANTSupport getAntSupport() {
        return antSupport;
    }

    public BicycleSupport getBicycle() {
        return bicycle;
    }

    public BigDataSaveSupport getBigData() {
        return bigData;
    }

    public HeartRateSupport getHeartRate() {
        return heartRate;
    }

    public RemindSupport getRemind() {
        return remind;
    }

    /**
     * Stores the caller's object without copying it; later changes the caller makes to it show
     * through here.
     */
    public void setAntSupport(ANTSupport antSupport) {
        this.antSupport = antSupport;
    }

    public void setBicycle(BicycleSupport bicycle) {
        this.bicycle = bicycle;
    }

    public void setBigData(BigDataSaveSupport bigData) {
        this.bigData = bigData;
    }

    public void setHeartRate(HeartRateSupport heartRate) {
        this.heartRate = heartRate;
    }

    public void setRemind(RemindSupport remind) {
        this.remind = remind;
    }


    /**
     * Six int fields, each 0 until set. A block parsed with no value for a field therefore cannot
     * be told apart from one that holds 0.
     */
    public static class BigDataSaveSupport {
        private int totalData;
        private int sleep;
        private int train;
        private int cadence;
        private int heartRate;
        private int sportDetail;

        public int getCadence() {
            return cadence;
        }

        public int getHeartRate() {
            return heartRate;
        }

        public int getSleep() {
            return sleep;
        }

        public int getSportDetail() {
            return sportDetail;
        }

        public int getTotalData() {
            return totalData;
        }

        public int getTrain() {
            return train;
        }

        public void setCadence(int cadence) {
            this.cadence = cadence;
        }

        public void setHeartRate(int heartRate) {
            this.heartRate = heartRate;
        }

        public void setSleep(int sleep) {
            this.sleep = sleep;
        }

        public void setSportDetail(int sportDetail) {
            this.sportDetail = sportDetail;
        }

        public void setTotalData(int totalData) {
            this.totalData = totalData;
        }

        public void setTrain(int train) {
            this.train = train;
        }

        /**
         * Prints fields in declaration order, e.g. a fresh block gives totalData=0, sleep=0,
         * train=0, cadence=0, heartRate=0, sportDetail=0.
         */
        @Override
        public String toString() {
            return "BigDataSaveSupport{" +
                    "totalData=" + totalData +
                    ", sleep=" + sleep +
                    ", train=" + train +
                    ", cadence=" + cadence +
                    ", heartRate=" + heartRate +
                    ", sportDetail=" + sportDetail +
                    '}';
        }
    }

    /**
     * Holds a single int that is 0 until set.
     */
    public static class ANTSupport {
        private int ant;

        public int getAnt() {
            return ant;
        }

        public void setAnt(int ant) {
            this.ant = ant;
        }

        @Override
        public String toString() {
            return "ANTSupport{" +
                    "ant=" + ant +
                    '}';
        }
    }

    /**
     * Declares no toString, so the outer toString prints this block in the default class-name@hash
     * form rather than its bicycle value.
     */
    public static class BicycleSupport {
        private int bicycle;

        public int getBicycle() {
            return bicycle;
        }

        public void setBicycle(int bicycle) {
            this.bicycle = bicycle;
        }
    }

    /**
     * Holds a single int, separate from BigDataSaveSupport's own heartRate field; the two are set
     * independently.
     */
    public static class HeartRateSupport {
        private int heartRate;

        public int getHeartRate() {
            return heartRate;
        }

        public void setHeartRate(int heartRate) {
            this.heartRate = heartRate;
        }

        @Override
        public String toString() {
            return "HeartRateSupport{" +
                    "heartRate=" + heartRate +
                    '}';
        }
    }

    /**
     * Nine int fields, each 0 until set, named and printed exactly as declared.
     */
    public static class RemindSupport {
        private int keepFiled;
        private int drinkWater;
        private int longSeate;
        private int alarmShow;
        private int alarmReimd;
        private int messageShow;
        private int messageRemind;
        private int callMsgShow;
        private int telephone;

        public int getAlarmReimd() {
            return alarmReimd;
        }

        public int getAlarmShow() {
            return alarmShow;
        }

        public int getCallMsgShow() {
            return callMsgShow;
        }

        public int getDrinkWater() {
            return drinkWater;
        }

        public int getKeepFiled() {
            return keepFiled;
        }

        public int getLongSeate() {
            return longSeate;
        }

        public int getMessageRemind() {
            return messageRemind;
        }

        public int getMessageShow() {
            return messageShow;
        }

        public int getTelephone() {
            return telephone;
        }

        public void setAlarmReimd(int alarmReimd) {
            this.alarmReimd = alarmReimd;
        }

        public void setAlarmShow(int alarmShow) {
            this.alarmShow = alarmShow;
        }

        public void setCallMsgShow(int callMsgShow) {
            this.callMsgShow = callMsgShow;
        }

        public void setDrinkWater(int drinkWater) {
            this.drinkWater = drinkWater;
        }

        public void setKeepFiled(int keepFiled) {
            this.keepFiled = keepFiled;
        }

        public void setLongSeate(int longSeate) {
            this.longSeate = longSeate;
        }

        public void setMessageRemind(int messageRemind) {
            this.messageRemind = messageRemind;
        }

        public void setMessageShow(int messageShow) {
            this.messageShow = messageShow;
        }

        public void setTelephone(int telephone) {
            this.telephone = telephone;
        }

        /**
         * Field order in the output matches declaration order, from keepFiled through telephone.
         */
        @Override
        public String toString() {
            return "RemindSupport{" +
                    "keepFiled=" + keepFiled +
                    ", drinkWater=" + drinkWater +
                    ", longSeate=" + longSeate +
                    ", alarmShow=" + alarmShow +
                    ", alarmReimd=" + alarmReimd +
                    ", messageShow=" + messageShow +
                    ", messageRemind=" + messageRemind +
                    ", callMsgShow=" + callMsgShow +
                    ", telephone=" + telephone +
                    '}';
        }
    }

    /**
     * A block whose setter was never called prints as null, e.g. bigData=null.
     */
    @Override
    public String toString() {
        return "DeviceSupportEntity{" +
                "bigData=" + bigData +
                ", remind=" + remind +
                ", bicycle=" + bicycle +
                ", heartRate=" + heartRate +
                ", antSupport=" + antSupport +
                '}';
    }
}
