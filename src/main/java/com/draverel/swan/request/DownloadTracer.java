/*
 * Holds the metrics for one download that DownloadTask fills in. Start and end are epoch
 * milliseconds, connect and used times are whole seconds, and speeds are bytes per second.
 * tryTimes goes up by one for each startAttempt call. The fields are public as well as behind
 * accessors, and startAttempt updates tryTimes directly.
 */
package com.draverel.swan.request;

import com.draverel.swan.util.FormatUtils;

public class DownloadTracer {
	/**
	 * DownloadTask sets this only for resumable tasks, from the attempt's createTime.
	 */
	public long startTime;
	public long endTime;
	public int connectNetworkUsedTime;
	/**
	 * Whole seconds from the stats' startTime to finish, connection time included.
	 */
	public int usedTime;
	public long maxSpeed;
	public long avgSpeed;
	public int tryTimes;
	/**
	 * Left out of toString; refreshed by syncTracer as well as by complete.
	 */
	public long currentSpeed;
	
	public DownloadTracer() {
	}
	
	/**
	 * currentSpeed is left out, and speeds are shown through FormatUtils.formatSize.
	 */
	@Override  
    public String toString() {  
        return "Tracer{" +  
                "startTime=" + startTime +  
                ", endTime=" + endTime +  
                ", connectNetworkUsedTime=" + connectNetworkUsedTime +  
                ", usedTime=" + usedTime +  
                ", maxSpeed=" + FormatUtils.formatSize(maxSpeed) +
                ", avgSpeed=" + FormatUtils.formatSize(avgSpeed) +
                ", tryTimes=" + tryTimes +  
                '}';  
    }


	public long getAvgSpeed() {
		return avgSpeed;
	}


	public int getConnectNetworkUsedTime() {
		return connectNetworkUsedTime;
	}


	public long getCurrentSpeed() {
		return currentSpeed;
	}


	public long getEndTime() {
		return endTime;
	}


	public long getMaxSpeed() {
		return maxSpeed;
	}


	public long getStartTime() {
		return startTime;
	}


	public int getTryTimes() {
		return tryTimes;
	}


	public int getUsedTime() {
		return usedTime;
	}


	public void setAvgSpeed(long avgSpeed) {
		this.avgSpeed = avgSpeed;
	}


	public void setConnectNetworkUsedTime(int connectNetworkUsedTime) {
		this.connectNetworkUsedTime = connectNetworkUsedTime;
	}


	public void setCurrentSpeed(long currentSpeed) {
		this.currentSpeed = currentSpeed;
	}


	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}


	public void setMaxSpeed(long maxSpeed) {
		this.maxSpeed = maxSpeed;
	}


	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}


	public void setTryTimes(int tryTimes) {
		this.tryTimes = tryTimes;
	}


	public void setUsedTime(int usedTime) {
		this.usedTime = usedTime;
	}  
	
	
}
