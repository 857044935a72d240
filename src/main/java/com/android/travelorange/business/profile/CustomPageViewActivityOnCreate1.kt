/*
 * Gson type token that carries the generic type List<GuidePersonalise> for parsing.
 */
package com.android.travelorange.business.profile

import com.android.travelorange.api.resp.GuidePersonalise
import com.google.gson.reflect.TypeToken

class CustomPageViewActivityOnCreate1 : TypeToken<List<GuidePersonalise>>() {}
