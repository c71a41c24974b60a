/*
 * Turns hex-string packets from a tracker into per-minute step and calorie records and five-minute
 * sleep records. Step packets with command "01" are joined with an immediately following "02"
 * packet before decoding, while sleep packets are decoded one by one. Both decoders read a 4-byte
 * big-endian timestamp and shift it by the zone offset captured at construction. They then step
 * through the remaining bytes at a fixed interval, formatting each sample with the shared date
 * format to get its day label.
 */
package com.belnolix.devicelib.tracker.protocol.entity;

import android.annotation.SuppressLint;

import com.belnolix.devicelib.base.protocol.entity.SleepData;
import com.belnolix.devicelib.base.protocol.entity.StepData;
import com.belnolix.devicelib.utils.Util;
import com.belnolix.devicelib.utils.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AnalyzeFuntion {

	/**
	 * The zone offset is read once at construction and includes daylight saving.
	 */
	int zoneOffset = TimeUtils.getZoneOffset();

	/**
	 * Formats in the JVM default time zone; the fixed pattern makes substring(0, 10) the date and
	 * substring(11, 13) the hour.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	@SuppressWarnings("static-access")
	@SuppressLint({"DefaultLocale", "SimpleDateFormat"})
	public List<StepData> analyzeStepData(List<String> stepDatas) {
		List<String> tempDatas = new ArrayList<String>();
		List<StepData> analyzedSteps = new ArrayList<StepData>();
		for (int i = 0; i < stepDatas.size(); i++) {
			String originalStep = stepDatas.get(i);
			// Chars 2–4 hold the command byte; the payload drops the first and last byte, two hex
			// chars each.
			String command = originalStep.substring(2, 4);
			String stepValues = originalStep.substring(4, originalStep.length() - 2);

			if ("01".equals(command)) {
				// A "01" packet followed by a "02" packet is merged into one payload. Any other
				// "02" packet is ignored, and a "01" packet at the end of the list is used alone.
				if (i < stepDatas.size() - 1) {
					String originalSteps = stepDatas.get(i + 1);
					String secondCommand = originalSteps.substring(2, 4);
					String secondStepValues = originalSteps.substring(4, originalSteps.length() - 2);

					if ("02".equals(secondCommand)) {
						tempDatas.add(stepValues + secondStepValues);
					} else {
						tempDatas.add(stepValues);
					}
				} else if (i == stepDatas.size() - 1) {
					tempDatas.add(stepValues);
				}
			}
		}
		for (int i = 0; i < tempDatas.size(); i++) {
			String stepValues = tempDatas.get(i);

			stepValues = stepValues.replace(" ", "");
			stepValues = stepValues.toUpperCase();

			byte[] step = Util.hexStringToByte(stepValues);
			long time1 = step[0] & 0xff;
			long time2 = step[1] & 0xff;
			long time3 = step[2] & 0xff;
			long time4 = step[3] & 0xff;

			// Example: bytes 00 00 0E 10 give 3600; with zoneOffset 0, the third pair (utcIndex 2)
			// is stamped (3600 + 120) * 1000, so utctime is in milliseconds.
			long startUtc = (time4 + (time3 << 8) + (time2 << 16) + (time1 << 24)) - zoneOffset;
			int utcIndex = 0;
			// The loop reads byte pairs (steps, calories) at one-minute intervals; a last odd byte
			// has no pair and is left out.
			for (int j = 4; j + 1 < step.length; j++) {
				StepData stepData = new StepData();

				int stepsum = step[j] & 0xff;
				int caloriesum = step[j + 1] & 0xff;

				long currentDataUTC = (startUtc + 60 * utcIndex) * 1000;
				utcIndex++;
				j++;
				String time = dateFormat.format(new Date(currentDataUTC));
				String marktime = time.substring(0, 10);

				stepData.setSteptime(time);
				stepData.setStepdata(stepsum);
				stepData.setCaloriedata(caloriesum);
				stepData.setMarktime(marktime);
				stepData.setUtctime(currentDataUTC);

				analyzedSteps.add(stepData);
			}
		}
		return analyzedSteps;
	}

	@SuppressWarnings("static-access")
	@SuppressLint("DefaultLocale")
	public List<SleepData> analyzeSleepData(List<String> sleepDatas) {
		List<String> tempDatas = new ArrayList<String>();
		List<SleepData> analyzedSleeps = new ArrayList<SleepData>();
		for (int i = 0; i < sleepDatas.size(); i++) {

			String sleep = sleepDatas.get(i);
			// The last 2 chars, the checksum byte, are removed from each sleep string before hex
			// decoding.
			String sleepstring = sleep.substring(0, sleep.length() - 2);
			tempDatas.add(sleepstring);
		}

		for (int i = 0; i < tempDatas.size(); i++) {
			String sleep = tempDatas.get(i);
			sleep = sleep.replace(" ", "");
			sleep = sleep.toUpperCase();
			byte[] sleepBytes = Util.hexStringToByte(sleep);
			long time1 = sleepBytes[2] & 0xff;
			long time2 = sleepBytes[3] & 0xff;
			long time3 = sleepBytes[4] & 0xff;
			long time4 = sleepBytes[5] & 0xff;

			long startUtc = (time4 + (time3 << 8) + (time2 << 16) + (time1 << 24)) - zoneOffset;
			// Each byte from index 6 is one sample, 300 seconds after the previous one; bytes 0
			// and 1 are skipped.
			for (int j = 6; j < sleepBytes.length; j++) {
				SleepData sleepData = new SleepData();
				int sleepsum = sleepBytes[j] & 0xff;
				long sampleUtc = (startUtc + 300 * (j - 6));
				long sampleMillis = sampleUtc * 1000;
				String time = dateFormat.format(new Date(sampleMillis));

				// Unlike step utctime, sleeptime is stored in seconds.
				sleepData.setSleeptime(sampleUtc);
				sleepData.setSleepdata(sleepsum);

				//12点以后的数据标记日期加12小时，即记入次日
				int hour = Integer.parseInt(time.substring(11, 13));
				// Hour 12 still belongs to the same day. From 13:00 the 12-hour shift moves the
				// label forward, so 22:30 on one day becomes 10:30 the next and is labelled with
				// that next date.
				if (hour <= 12) {
					String timehour = time.substring(0, 10);
					sleepData.setMarktime(timehour);
				} else {
					sampleMillis += 3600 * 12 * 1000;
					String timehour = dateFormat.format(new Date(sampleMillis));
					sleepData.setMarktime(timehour.substring(0, 10));
				}
				analyzedSleeps.add(sleepData);
			}
		}
		return analyzedSleeps;
	}
}
