/*
 * BuyIssue payload; EventType.toJson writes each public field and leaves purchase out when it is
 * null.
 */
package com.garrotor.amreader.analytics.events;

import com.garrotor.amreader.analytics.model.Purchase;

public class BuyIssueEvent extends EventType {
  public int duration;
  public int pageIndex;
  public int buttonIndex;
  public Purchase purchase;
}
