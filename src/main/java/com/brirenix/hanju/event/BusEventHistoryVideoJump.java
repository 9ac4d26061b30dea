/*
 * Holds a series id and an episode number as plain public fields, which receivers can read or
 * change.
 */
package com.brirenix.hanju.event;

/**
 * Carries the same sid and seriesNo pair as BusEventVideoJump, but as a separate event type.
 */
public class BusEventHistoryVideoJump {

  public String sid;
  public int seriesNo;

  public BusEventHistoryVideoJump(String sid, int seriesNo) {
    this.sid = sid;
    this.seriesNo = seriesNo;
  }
}
