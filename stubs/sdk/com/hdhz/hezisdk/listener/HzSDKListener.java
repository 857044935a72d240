/**
 * Stand-in for the hezi ad SDK (not served by any registry): what the SDK's activity pages report
 * to the app. With no ad service there are no such pages, so it has nothing to report.
 */
package com.hdhz.hezisdk.listener;

public interface HzSDKListener {
}
