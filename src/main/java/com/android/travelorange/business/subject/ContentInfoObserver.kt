/*
 * Handles a successful content-info query for the owning activity: it stores the result,
 * broadcasts it, queues a fade-in, and then requests the comment list.
 */
package com.android.travelorange.business.subject

import com.android.travelorange.Bus
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.resp.ContentInfo
import com.android.travelorange.asyncTask
import com.android.travelorange.postEvent

class ContentInfoObserver constructor(override val activity: SubjectTextImageActivity) : SimpleObserver<ContentInfo.Wrapper, ContentInfo>(), QueryContentInfoCallback {

    override fun onSuccess(o: ContentInfo.Wrapper) {
        activity.contentInfo = o.contentInfo
        postEvent(Bus.CONTENT_LIST_REFRESH, activity.contentInfo)
        activity.asyncTask(FadeInRunnable(this))

        // The countdown and adapter reset run only when the image-text list has a non-null first
        // entry. A null or empty list skips both.
        if (o.contentInfo.imageTextInfo?.firstOrNull() != null) {
            activity.intervalCountdown()
            activity.subjectTextImageContentAdapter.set()
        }

        activity.requestQueryCommentsAllList()
    }

}
