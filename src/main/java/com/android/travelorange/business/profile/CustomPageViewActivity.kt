/*
 * Parses the entries from the extra and marks each picture whose desc does not start with http as
 * a local file to send. All entries are shown. Saving maps the pending pictures through upload,
 * and the subscriber requests the results one by one. Only on completion does it write back every
 * entry, with its sent address and its index as sort. An upload error ends the stream with a
 * toast, and nothing is saved.
 */
package com.android.travelorange.business.profile

import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import com.android.travelorange.BaseActivity
import com.android.travelorange.R
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.GuidePersonalise
import com.android.travelorange.fromJson
import com.android.travelorange.logd
import com.android.travelorange.toJson
import com.android.travelorange.view.PictureEntity
import com.android.travelorange.view.RatioImageView
import com.bumptech.glide.Glide
import com.trello.rxlifecycle2.android.ActivityEvent
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import org.reactivestreams.Publisher
import org.reactivestreams.Subscriber
import org.reactivestreams.Subscription

/**
 * Shows a custom page (extra "guidePersonalise": its entries as JSON) as visitors see it; the
 * menu saves it: the pictures still on the phone are sent first.
 */
class CustomPageViewActivity : BaseActivity() {

    /**
     * These are the same objects that are shown; saving changes them in place and then sends them.
     */
    private lateinit var dataList: List<GuidePersonalise>
    /** One per entry: the picture to send, null for an entry that is no local picture. */
    private lateinit var pictures: List<PictureEntity?>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.custom_page_view_activity)
        dataList = fromJson(intent.getStringExtra("guidePersonalise"), CustomPageViewActivityOnCreate1().type)
        pictures = dataList.map { gp ->
            if (gp.type == 3 && gp.desc?.startsWith("http") == false) PictureEntity().apply { localUri = Uri.parse(gp.desc) } else null
        }
        findViewById<RecyclerView>(R.id.vRecycler).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = CustomPageInfoAdapter(dataList)
        }
        layTitle?.vMenu?.setOnClickListener { uploadBatch() }
    }

    fun upload(pictureEntity: PictureEntity): Publisher<PictureEntity> = CustomPageViewActivityUpload1(this, pictureEntity)

    fun uploadBatch() {
        // With BUFFER, every emitted picture waits until it is requested. bindUntilEvent ties the
        // stream to the screen's DESTROY event.
        Flowable.create(CustomPageViewActivityUploadBatch1(pictures), BackpressureStrategy.BUFFER)
                .flatMap { upload(it) }
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(object : Subscriber<PictureEntity> {
                    private lateinit var subscription: Subscription

                    override fun onSubscribe(s: Subscription) {
                        subscription = s
                        // One result is asked for at the start and one more after each one
                        // arrives.
                        s.request(1)
                    }

                    override fun onNext(t: PictureEntity) = subscription.request(1)

                    override fun onError(t: Throwable) {
                        logd("uploadBatch onError ${t.message}")
                        // runOnUiThread is used because the error can arrive off the main thread.
                        // No save follows an error.
                        runOnUiThread { Toast.makeText(this@CustomPageViewActivity, "图片上传失败，请重新保存", Toast.LENGTH_SHORT).show() }
                    }

                    override fun onComplete() = modGuidePersonalise()
                })
    }

    /** Saves the entries in their order, pictures by their sent address. */
    fun modGuidePersonalise() {
        // Index i pairs each entry with its picture, since both lists were built in the same
        // order. Entries without a sent uri keep their desc.
        dataList.forEachIndexed { i, gp ->
            pictures[i]?.uri?.let { gp.desc = it.toString() }
            // sort takes the shown position, so the editor's order is the order that is saved; for
            // example, the third entry gets sort 2.
            gp.sort = i
        }
        // The whole list goes as one JSON string. The sneaker shows the saving and saved messages.
        requester().modGuidePersonalise(toJson(dataList)).requestSchedulers().attach(this)
                .subscribe(CustomPageViewActivityModGuidePersonalise2().ui(ReqUi().sneaker(this, "正在保存主页", "主页已保存")))
    }

    /** The entries of a custom page: pictures sized to their own ratio, and texts. */
    class CustomPageInfoAdapter(private val dataList: List<GuidePersonalise>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount() = dataList.size

        /**
         * There are only two view types: 3 for pictures and 1 for everything else.
         */
        override fun getItemViewType(position: Int) = if (dataList[position].type == 3) 3 else 1

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
                if (viewType == 3) ImageViewHolder(RatioImageView(parent.context).apply { layoutParams = RecyclerView.LayoutParams(-1, -2) })
                else object : RecyclerView.ViewHolder(TextView(parent.context).apply { setPadding(30, 20, 30, 20) }) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is ImageViewHolder) holder.refresh(dataList[position]) else (holder.itemView as TextView).text = dataList[position].desc
        }

        class ImageViewHolder(val vImage: RatioImageView) : RecyclerView.ViewHolder(vImage) {
            fun refresh(gp: GuidePersonalise) {
                // Loaded as a bitmap into a target that is given this holder.
                Glide.with(vImage.context).asBitmap().load(gp.desc).into(CustomPageViewActivityCustomPageInfoAdapterImageViewHolderRefresh1(this))
            }
        }
    }
}
