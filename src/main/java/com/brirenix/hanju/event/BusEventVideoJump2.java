package com.brirenix.hanju.event;

/**
 * Carries the same sid and seriesNo pair as BusEventVideoJump, but as a separate event type.
 */
public class BusEventVideoJump2 {

  public String sid;
  public int seriesNo;

  public BusEventVideoJump2(String sid, int seriesNo) {
    this.sid = sid;
    this.seriesNo = seriesNo;
  }
}
