/*
 * Holds per-source notification switches for a message reminder, each an int state, plus an upload
 * flag. Missed calls and text messages start at STATE_OPEN, every other source starts at
 * STATE_CLOSE, and upload starts true. Getters and setters pass values straight through, so any
 * int can be stored, not only the two defined states.
 */
package com.belnolix.devicelib.tracker.api.entity;

/**
 * Reminder of message classes
 *
 */
public class RemindEntity {

    /**
     * These two values are the only states the field initialisers use, and a field set to any
     * other int matches neither.
     */
    public static final int STATE_OPEN = 1;
    public static final int STATE_CLOSE = 2;
    /**
     * Missed calls
     */
    private int missedCall = STATE_OPEN;
    /**
     * Message reminder
     */
    private int shortMessage = STATE_OPEN;
    /**
     * Reminder of facebook
     */
    private int faceBook = STATE_CLOSE;
    /**
     * Mail reminds
     */
    private int mail = STATE_CLOSE;
    /**
     * qq
     */
    private int qq = STATE_CLOSE;
    /**
     * WhatsAPP
     */
    private int whatsAPP = STATE_CLOSE;
    /**
     * Skype reminds
     */
    private int skype = STATE_CLOSE;
    /**
     * WeChat reminds
     */
    private int weChat = STATE_CLOSE;
    /**
     *   other
     */
    private int others = STATE_CLOSE;
    /**
     * Whether to upload
     */
    private boolean isUpload = true;

    /**
     * Named isUpload in the boolean getter style; it returns the flag last given to setUpload,
     * which is true until changed.
     */
    public boolean isUpload() {
        return isUpload;
    }

    public void setUpload(boolean upload) {
        isUpload = upload;
    }

    public int getFaceBook() {
        return faceBook;
    }

    public void setFaceBook(int faceBook) {
        this.faceBook = faceBook;
    }

    public int getMissedCall() {
        return missedCall;
    }

    public void setMissedCall(int missedCall) {
        this.missedCall = missedCall;
    }

    public int getShortMessage() {
        return shortMessage;
    }

    public void setShortMessage(int shortMessage) {
        this.shortMessage = shortMessage;
    }

    public int getMail() {
        return mail;
    }


    public void setMail(int mail) {
        this.mail = mail;
    }

    public int getQq() {
        return qq;
    }

    public void setQq(int qq) {
        this.qq = qq;
    }

    public int getWhatsAPP() {
        return whatsAPP;
    }

    public void setWhatsAPP(int whatsAPP) {
        this.whatsAPP = whatsAPP;
    }

    public int getSkype() {
        return skype;
    }

    public void setSkype(int skype) {
        this.skype = skype;
    }

    public int getWeChat() {
        return weChat;
    }

    public void setWeChat(int weChat) {
        this.weChat = weChat;
    }

    public int getOthers() {
        return others;
    }

    public void setOthers(int others) {
        this.others = others;
    }
}
