/*
 * Serializable track with an id and an array of positions; getMinTime reports the smallest
 * position time and its distance.
 */
package com.dranodor.core.network.structures;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Trck  implements Serializable {

    @SerializedName("ID")
    public int ID;

    @SerializedName("POS")
    public Position [] POS;

    /** выдает минимальное время и дистанцию до ближайшего по времени водителя */
    public EstimatedArrivalInfo getMinTime (){
        // MAX_VALUE survives an empty array, so the result then has no info; a zero time becomes
        // 1, e.g. TIME 0 and DIST 300 give 1 and 300.
        int minTime = Integer.MAX_VALUE;
        int dist = 0;
        for(int i = 0; i < POS.length; i++){
            if ((int)POS[i].TIME < minTime){
                minTime = (int)POS[i].TIME;
                dist = (int)POS[i].DIST;
            }
        }

        if(minTime == 0) minTime = 1;

        return new EstimatedArrivalInfo(minTime, dist);
    }
}
