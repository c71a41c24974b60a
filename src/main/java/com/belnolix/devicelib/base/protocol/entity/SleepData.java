/*
 * Mutable holder for one sleep record: a long time value, an int sleep value and a string mark
 * time, with no checks on any of them.
 */
package com.belnolix.devicelib.base.protocol.entity;

public class SleepData {
	private long sleeptime;
	private int sleepdata;
	private String marktime;
	
	public long getSleeptime() {
		return sleeptime;
	}
	
	public int getSleepdata() {
		return sleepdata;
	}
	
	public String getMarktime() {
		return marktime;
	}

	public void setSleeptime(long sleeptime) {
		this.sleeptime = sleeptime;
	}
	
	public void setSleepdata(int sleepdata){
		this.sleepdata = sleepdata;
	}

	public void setMarktime(String marktime) {
		this.marktime = marktime;
	}

	/**
	 * Only marktime is quoted, so a null mark time prints as 'null' inside quotes.
	 */
	@Override
	public String toString() {
		return "SleepData{" +
				"sleeptime=" + sleeptime +
				", sleepdata=" + sleepdata +
				", marktime='" + marktime + '\'' +
				'}';
	}
}
