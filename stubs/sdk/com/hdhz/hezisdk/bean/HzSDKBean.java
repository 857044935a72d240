/** Stand-in for the hezi ad SDK (not served by any registry): an ad event, carrying nothing here. */
package com.hdhz.hezisdk.bean;

public class HzSDKBean {
}
