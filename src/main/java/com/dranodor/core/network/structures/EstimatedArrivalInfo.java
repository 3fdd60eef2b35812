package com.dranodor.core.network.structures;

/** Связка приблизительного времени и дистанции до водителя */
public class EstimatedArrivalInfo {
    /** приблизительное время до водителя */
    private int minTime;
    /** приблизительная дистанци до водителя */
    private int dist;

    /**
     * minTime of Integer.MAX_VALUE means no estimate; Trck passes it when POS is empty.
     */
    public EstimatedArrivalInfo(int minTime, int dist) {
        this.minTime = minTime;
        this.dist = dist;
    }

    /** Если minTime=Integer.MAX_VALUE, значит инфы нет */
    public boolean hasInfo(){
        // Only the sentinel counts as missing; a minTime of 0 or less still reports info.
        return minTime!= Integer.MAX_VALUE;
    }

    /** приблизительное время до водителя */
    public int getMinTime() {
        return minTime;
    }

    /** приблизительная дистанци до водителя */
    public int getDist() {
        return dist;
    }
}
