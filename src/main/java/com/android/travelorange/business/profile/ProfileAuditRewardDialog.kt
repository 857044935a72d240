package com.android.travelorange.business.profile

import android.app.Dialog
import android.content.Context

/** The notice of the audit reward; the angel intro keeps a place for it, nothing shows it yet. */
class ProfileAuditRewardDialog(context: Context) : Dialog(context)
