/*
 * Holds one row of the recorded-audio table as filled by DBHelper.getAudioRecords, plus a playback
 * flag.
 */
package com.miroro.tmobile;

public class AudioRecordInfo {
	/**
	 * Not stored in the database, so each freshly loaded record starts as false.
	 */
	public boolean isPlaying = false;
	
	private int seq;
	private String fileName;
	private String filePath;
	private String recordTime;
	
	public int getSeq() {
		return seq;
	}

	public String getFileName() {
		return fileName;
	}
	
	public String getFilePath() {
		return filePath;
	}

	public String getRecordTime() {
		return recordTime;
	}

	public void setSeq(int data) {
		seq = data;
	}

	public void setFileName(String data) {
		fileName = data;
	}
	
	public void setFilePath(String data) {
		filePath = data;
	}
	
	public void setRecordTime(String data) {
		recordTime = data;
	}
}
