/*
 * Event holding a sid and a series number, both public fields.
 */
package com.brirenix.hanju.event;

public class BusEventVideoJump{
    public BusEventVideoJump(String sid,int seriesNo){
        this.sid = sid;
        this.seriesNo = seriesNo;
    }
    public String sid;
    public int seriesNo;
}
