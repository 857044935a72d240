/*
 * Gson type token that captures List<String> for generic deserialization.
 */
package com.android.travelorange.business.live

import com.google.gson.reflect.TypeToken

class LiveGroupTripManageScenicSpotTypeToken: TypeToken<List<String>>()
