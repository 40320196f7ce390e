package com.syvito.clients;

/**
 * The staff app's What's On: the guest screen's date slider and the chosen day's events, opened
 * from the staff tab.
 */
public class ActivityHIEWhatsOn extends ActivityHIWhatsOn {
}
