package com.prinotra.android.cloud;

/**
 * An item kept in the cloud; AppMain holds the list of them.
 */
public class CloudItem {
}
