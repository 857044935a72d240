/*
 * Shows a read-only preview of an article passed in through the intent, as a title row followed by
 * one row per text or picture cell, and publishes it when the submit view is tapped. Publishing
 * runs in two stages. First, uploadBatch pushes every picture that still has a local uri through
 * upload, which fetches a token, compresses and uploads the file, and swaps the local uri for the
 * remote one. Only when that stream completes does requestPublishPost send the cells to the server
 * as JSON. The uploading flag and pictureEntityList tie the stages together, and one Sneaker bar
 * held in requestSneaker reports progress and results.
 */
package com.android.travelorange.business.subject

import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.alibaba.android.vlayout.layout.SingleLayoutHelper
import com.android.travelorange.Bus
import com.android.travelorange.BaseActivity
import com.android.travelorange.R
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.EmptyEntity
import com.android.travelorange.api.resp.PictureUploadTokenInfo
import com.android.travelorange.asyncTask
import com.android.travelorange.db.CommunityInfo
import com.android.travelorange.fromJson
import com.android.travelorange.logd
import com.android.travelorange.loge
import com.android.travelorange.postEvent
import com.android.travelorange.toJson
import com.android.travelorange.utils.PictureHelper
import com.android.travelorange.view.PictureEntity
import com.android.travelorange.view.Sneaker
import com.android.travelorange.view.SpaceItemDecoration
import com.bumptech.glide.Glide
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.trello.rxlifecycle2.android.ActivityEvent

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableOnSubscribe
import io.reactivex.functions.Consumer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import jp.wasabeef.recyclerview.animators.FadeInAnimator

import org.reactivestreams.Publisher
import org.reactivestreams.Subscriber
import org.reactivestreams.Subscription

class ArticlePreviewActivity : BaseActivity() {

    /**
     * Cells of the article in display order: type 1 carries text and type 2 a picture. It is
     * filled once in onCreate and read by the cell adapter and by requestPublishPost.
     */
    private val articleCells = mutableListOf<ArticleCells>()
    private lateinit var title: String
    private lateinit var ci: CommunityInfo
    private lateinit var virtualLayoutManager: VirtualLayoutManager
    private lateinit var delegateAdapter: DelegateAdapter
    private lateinit var articlePreviewAdapter: ArticlePreviewAdapter

    /**
     * The bar that notifyRequestingMessageChange reuses while it is showing; null until the first
     * submit tap.
     */
    private var requestSneaker: Sneaker? = null

    /**
     * Picture entities of the type-2 cells, rebuilt on every submit tap. They are the same objects
     * held by articleCells, so an upload that rewrites an entity also changes what
     * requestPublishPost sends.
     */
    private val pictureEntityList = ArrayList<PictureEntity>()

    /**
     * Set when a submit tap starts a batch and cleared in both terminal callbacks of uploadBatch,
     * so taps made during an upload are ignored.
     */
    private var uploading = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.article_preview_activity)

        title = intent.getStringExtra("title")
        ci = fromJson(intent.getStringExtra("communityInfo"), CommunityInfo::class.java)
        // The Uri fields of PictureEntity are read through PictureEntity.UriDeserializer,
        // registered here, when the data extra (a JSON list of cells) is parsed.
        val gson = GsonBuilder()
            .registerTypeAdapter(Uri::class.java, PictureEntity.UriDeserializer()).create()
        articleCells.clear()
        articleCells.addAll(
            gson.fromJson(
                intent.getStringExtra("data"),
                object : TypeToken<List<ArticleCells>>() {}.type
            )
        )

        findViewById<TextView>(R.id.vSubmit).setOnClickListener {
            if (uploading) {
                return@setOnClickListener
            }
            uploading = true
            pictureEntityList.clear()
            // A type-2 cell must carry a pic, or the !! below throws.
            articleCells.filter {
                it.type == 2
            }.forEach {
                pictureEntityList.add(it.pic!!)
            }
            uploadBatch(pictureEntityList)
        }

        val vRecycler = findViewById<RecyclerView>(R.id.vRecycler)
        vRecycler.itemAnimator = FadeInAnimator()
        vRecycler.addItemDecoration(
            SpaceItemDecoration(vRecycler.context)
                .setEdgeSpace(12F)
                .setSpace(12F)
                .setSpaceColor(ContextCompat.getColor(vRecycler.context, R.color.white))
        )
        // The DelegateAdapter stacks the title adapter above the cell adapter, and each supplies
        // its own LayoutHelper, so the first row is the title and the following rows come from
        // articleCells.
        virtualLayoutManager = VirtualLayoutManager(vRecycler.context)
        vRecycler.layoutManager = virtualLayoutManager
        delegateAdapter = DelegateAdapter(virtualLayoutManager)
        delegateAdapter.addAdapter(ArticlePreviewTitleAdapter())
        articlePreviewAdapter = ArticlePreviewAdapter()
        delegateAdapter.addAdapter(articlePreviewAdapter)
        vRecycler.adapter = delegateAdapter
        delegateAdapter.notifyDataSetChanged()
    }

    /**
     * Entities without a local uri are skipped, so a picture that is already uploaded is not sent
     * again. If none are left, the stream completes at once and the post is published directly.
     * Example: three pictures with one already remote give two upload calls, then onComplete.
     */
    private fun uploadBatch(localList: MutableList<PictureEntity>) {
        notifyRequestingMessageChange("正在上传图片资料")
        Flowable.create(FlowableOnSubscribe<PictureEntity> { s ->
            localList.filter { it.localUri != null }.forEach { s.onNext(it) }
            s.onComplete()
        }, BackpressureStrategy.BUFFER).flatMap {
                pictureInfo ->
            upload(pictureInfo)
        }.compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribe(object : Subscriber<PictureEntity> {

            internal lateinit var subscription: Subscription

            // The subscriber asks for one result at a time and requests the next as each arrives.
            // The stream is cut when the activity is destroyed.
            override fun onSubscribe(s: Subscription) {
                logd("uploadBatch onSubscribe")
                subscription = s
                s.request(1)
            }

            override fun onNext(s: PictureEntity) {
                logd("uploadBatch onNext $s")
                subscription.request(1)
            }

            // One failed upload ends the whole batch. The flag is cleared so submit can be tapped
            // again, and pictures already uploaded keep their remote uri, so the next tap retries
            // only the rest.
            override fun onError(t: Throwable) {
                loge("uploadBatch onError ${t.message}")
                uploading = false
                notifyRequestingMessageChange(
                    "图片上传失败", true,
                    R.mipmap.sneaker_failure, 0xFFFF6C6C.toInt(), Color.WHITE
                )
            }

            // Publishing starts only here, after every upload has emitted and completed.
            override fun onComplete() {
                logd("uploadBatch onComplete")
                uploading = false
                notifyRequestingMessageChange(
                    "资料已同步至服务器..", true, R.mipmap.sneaker_success
                )
                requestPublishPost()
            }

        })
    }

    /**
     * Each returned publisher does one upload when subscribed. It requests a token, then
     * compresses the local file and uploads it with that token on the io scheduler. It emits the
     * same entity once before completing.
     */
    private fun upload(pictureEntity: PictureEntity): Publisher<PictureEntity> {
        return Publisher {
            // uploadBatch only passes entities whose localUri is non-null.
            val uri = pictureEntity.localUri!!
            requester(this).queryUploadToken().requestSchedulers().attach(this)
                .subscribe(object : SimpleObserver<PictureUploadTokenInfo, PictureUploadTokenInfo>() {
                    override fun onSuccess(o: PictureUploadTokenInfo) {
                        PictureHelper.compress(uri).flatMap { compressedUrl ->
                            PictureHelper.upload(compressedUrl, o)
                        }.subscribeOn(Schedulers.io())
                            // the batch goes on (and shows its state) on the main thread
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(Consumer { uploadedUrl ->
                                pictureEntity.uri = Uri.parse(uploadedUrl)
                                // Clearing the local uri marks the picture as uploaded for
                                // interceptRemoteRequesting, for the filter in the next
                                // uploadBatch and for the preview row.
                                pictureEntity.localUri = null
                                it.onNext(pictureEntity)
                                it.onComplete()
                            }, Consumer { err ->
                                it.onError(err)
                            })
                    }

                    // no token: the upload fails (and the waiting bar says so)
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        it.onError(e)
                    }
                })
        }
    }

    /**
     * Reuses the bar while it is on screen, changing its icon, text, colours and auto-dismiss.
     * Otherwise it builds a new loading bar, which ignores resultResId and autoDismiss. A
     * backgroundColor of -1 is opaque white as an ARGB int. Example: the first call in uploadBatch
     * creates the bar, and the later success call updates that same bar with the success icon and
     * lets it dismiss itself.
     */
    private fun notifyRequestingMessageChange(
        message: String,
        autoDismiss: Boolean = false,
        resultResId: Int? = null,
        backgroundColor: Int = -1,
        txtColor: Int = 0xFF1F1F1F.toInt()
    ) {
        requestSneaker?.run {
            if (isShowing) {
                notifyStateChanged(resultResId, message, backgroundColor, txtColor, autoDismiss)
                return
            }
        }
        requestSneaker = Sneaker.with(this)
            .setMessage(message)
            .setBackgroundColor(backgroundColor)
            .setContentTextColor(txtColor)
            .setLoading(true)
            .create()
        requestSneaker!!.show()
    }

    private fun requestPublishPost() {
        // Publishing is refused while any picture still has only a local uri.
        if (interceptRemoteRequesting()) {
            return
        }

        // Text cells send their text and picture cells send their remote uri as a string. Cells of
        // any other type are left out of the request.
        val submitArticleCells = mutableListOf<ArticleCellsReq>()
        articleCells.forEach {
            if (it.type == 1) {
                submitArticleCells.add(ArticleCellsReq(it.type, it.text!!))
            } else if (it.type == 2) {
                submitArticleCells.add(ArticleCellsReq(it.type, it.pic!!.uri.toString()))
            }
        }
        // ci.id must be set, and the cell list goes to the server as a JSON string. ReqUi shows
        // its own progress and success messages and disables the submit view while the request
        // runs.
        requester(this).guidePublishPost(ci.id!!, title, toJson(submitArticleCells))
            .requestSchedulers().attach(this)
            .subscribe(
                object : SimpleObserver<EmptyEntity, EmptyEntity>() {
                    override fun onSuccess(o: EmptyEntity) {
                        // On success the editing screen is told to finish first. This screen's own
                        // finish and the created event are posted afterwards from asyncTask.
                        postEvent(Bus.FINISH, ArticleCreateActivity::class.java.simpleName)
                        this@ArticlePreviewActivity.asyncTask(
                            Runnable {
                                postEvent(Bus.FINISH, ArticlePreviewActivity::class.java.simpleName)
                                postEvent(Bus.ARTICLE_CREATED, ArticleCreateActivity::class.java.simpleName)
                            }
                        )
                    }
                }.ui(ReqUi().sneaker(this, "发布中", "发布成功").disable(findViewById<TextView>(R.id.vSubmit)))
            )
    }

    // True while any picture has not been uploaded yet (still only has a local uri)
    private fun interceptRemoteRequesting(): Boolean {
        return pictureEntityList.any { it.localUri != null }
    }

    /**
     * Adds exactly one row at the top, which shows the title read in onCreate.
     */
    inner class ArticlePreviewTitleAdapter
        : DelegateAdapter.Adapter<RecyclerView.ViewHolder>() {

        val layoutHelper = SingleLayoutHelper()

        override fun onCreateLayoutHelper(): LayoutHelper {
            return layoutHelper
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int):
            RecyclerView.ViewHolder {
            return ViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.textview, parent, false
                )
            )
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as ViewHolder).refresh()
        }

        override fun getItemCount(): Int {
            return 1
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            private val vText: TextView = itemView.findViewById(R.id.vText)

            fun refresh() {
                vText.text = title
            }
        }
    }

    /**
     * Adds one row per entry of articleCells, laid out in a single column by the
     * LinearLayoutHelper.
     */
    inner class ArticlePreviewAdapter
        : DelegateAdapter.Adapter<RecyclerView.ViewHolder>() {

        val layoutHelper = LinearLayoutHelper()

        override fun onCreateLayoutHelper(): LayoutHelper {
            return layoutHelper
        }

        fun set() {
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int):
            RecyclerView.ViewHolder {
            return ViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.article_preview_cell, parent, false
                )
            )
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as ViewHolder).refresh(articleCells[position], position)
        }

        override fun getItemCount(): Int {
            return articleCells.size
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            private lateinit var ac: ArticleCells
            private var pos: Int = 0

            private val vText: TextView = itemView.findViewById(R.id.vText)
            private val vImg: ImageView = itemView.findViewById(R.id.vImg)

            /**
             * Shows either the text or the image of a cell and hides the other view. For a type
             * other than 1 or 2 neither branch runs, so a recycled row keeps whatever the last
             * bound cell set.
             */
            fun refresh(articleCells: ArticleCells, position: Int) {
                ac = articleCells
                this.pos = position
                when {
                    ac.type == 1 -> {
                        vImg.visibility = View.GONE
                        vText.visibility = View.VISIBLE
                        vText.text = ac.text
                    }
                    ac.type == 2 -> {
                        vImg.visibility = View.VISIBLE
                        vText.visibility = View.GONE
                        // Previews from the local uri, or from the uploaded uri once the upload
                        // has cleared the local one.
                        val uri = ac.pic!!.localUri ?: ac.pic!!.uri
                        Glide.with(vImg.context).load(uri).into(vImg)
                    }
                }
            }

            init {
                // Long text cells are cut to six lines in the preview.
                vText.maxLines = 6
            }
        }
    }
}
