/*
 * Builds an article as an ordered list of text and picture cells and hands it to a preview screen.
 * Text cells come back from PropertyEditActivity through onActivityResult, and picture cells come
 * from RxImagePicker once permissions are granted. Both kinds are appended to the adapter's
 * dataList, which is the only record of what gets published. A drag handle reorders cells through
 * an ItemTouchHelper. The publish button checks the title and the list, serializes the cells with
 * Gson and starts ArticlePreviewActivity with the title, the data and the community info.
 */
package com.android.travelorange.business.subject

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.android.travelorange.BaseActivity
import com.android.travelorange.Const
import com.android.travelorange.R
import com.android.travelorange.RequestCode
import com.android.travelorange.business.PropertyEditActivity
import com.android.travelorange.convertDpToPx
import com.android.travelorange.db.CommunityInfo
import com.android.travelorange.fromJson
import com.android.travelorange.requestPermissions
import com.android.travelorange.sneakerError
import com.android.travelorange.startActivity
import com.android.travelorange.startActivityForResult
import com.android.travelorange.toJson
import com.android.travelorange.view.PictureEntity
import com.android.travelorange.view.SheetDialog
import com.android.travelorange.view.SpaceItemDecoration
import com.android.travelorange.view.imagecropper.RxImagePicker
import com.android.travelorange.view.recyclerview.helper.ItemTouchHelperAdapter
import com.android.travelorange.view.recyclerview.helper.SimpleItemTouchHelperCallback
import com.bumptech.glide.Glide
import com.google.gson.GsonBuilder

import java.util.Collections

import jp.wasabeef.recyclerview.animators.FadeInAnimator

import io.reactivex.functions.Consumer

/**
 * Screen state lives in two fields, ci and the adapter, and both are set in onCreate before any
 * listener can fire.
 */
class ArticleCreateActivity : BaseActivity() {

    /**
     * Parsed from the "communityInfo" extra in onCreate and serialized back to JSON when
     * publishing, so the preview receives the same community.
     */
    private lateinit var ci: CommunityInfo

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.article_create_activity)
        val ciStr = intent.getStringExtra("communityInfo")
        ci = fromJson(ciStr, CommunityInfo::class.java)
        // The title is checked before the content, so an article missing both reports the title
        // error first and stops there.
        layTitle?.vMenu?.setOnClickListener {
            // publish article
            val contentList = articleCreateAdapter.result()
            val title = findViewById<EditText>(R.id.vPublishTitle).text.toString()
            if (title.isEmpty()) {
                sneakerError("请添加文章标题")
                return@setOnClickListener
            }

            if (contentList.isEmpty()) {
                sneakerError("请添加文章内容")
                return@setOnClickListener
            }

            // The Uri serializer is registered because picture cells hold their image as a Uri in
            // PictureEntity.localUri, and Gson must write that field through
            // PictureEntity.UriSerializer.
            val gson = GsonBuilder()
                    .registerTypeAdapter(Uri::class.java, PictureEntity.UriSerializer())
                    .create()
            val data = gson.toJson(contentList)
            startActivity(
                    ArticlePreviewActivity::class.java,
                    mapOf(
                            "communityInfo" to toJson(ci),
                            "title" to title,
                            "data" to data
                    )
            )
        }

        findViewById<RecyclerView>(R.id.vRecycler).run {
            itemAnimator = FadeInAnimator()
            // Twelve units of space sit at the edges and between cells, and the gap is painted in
            // the white colour resource.
            addItemDecoration(
                    SpaceItemDecoration(context)
                            .setEdgeSpace(12f)
                            .setSpace(12f)
                            .setSpaceColor(ContextCompat.getColor(context, R.color.white))
            )
            layoutManager = LinearLayoutManager(context)
        }
        // config adapter
        articleCreateAdapter = ArticleCreateAdapter()
        // Swipe is turned off, so the user removes cells with each cell's delete button rather
        // than by swiping.
        val itemTouchHelper = ItemTouchHelper(
                object : SimpleItemTouchHelperCallback(articleCreateAdapter) {
                    override fun isItemViewSwipeEnabled(): Boolean {
                        return false
                    }
                }
        )
        itemTouchHelper.attachToRecyclerView(findViewById(R.id.vRecycler))
        // The adapter keeps the helper so a ViewHolder's sort handle can call startDrag on it.
        articleCreateAdapter.itemTouchHelper = itemTouchHelper
        findViewById<RecyclerView>(R.id.vRecycler).adapter = articleCreateAdapter

        // empty set ui
        findViewById<TextView>(R.id.vEmptySet).setOnClickListener {
            // PropertyEditActivity gets parallel key and value arrays. The "add" action sends the
            // result to the append branch of onActivityResult, and the 120dp minimum input height
            // goes as a pixel string.
            startActivityForResult(
                    PropertyEditActivity::class.java, RequestCode.PROPERTY_EDIT,
                    arrayOf("title", "content", "maxLength", "action", "inputMinHeight"),
                    arrayOf("添加正文内容", "", "9999", "add", (convertDpToPx(120f)).toString())
            )
        }
        // Same request as the empty-set view, so both entry points add a new text cell at the end.
        findViewById<TextView>(R.id.vText).setOnClickListener {
            startActivityForResult(
                    PropertyEditActivity::class.java, RequestCode.PROPERTY_EDIT,
                    arrayOf("title", "content", "maxLength", "action", "inputMinHeight"),
                    arrayOf("添加正文内容", "", "9999", "add", (convertDpToPx(120f)).toString())
            )
        }
        findViewById<TextView>(R.id.vPicture).setOnClickListener {
            // A sheet offers album or camera. In both, the dialog closes once the permission
            // result arrives, whether granted or not, and a picked image Uri becomes a type 2 cell
            // appended at the end.
            SheetDialog.Builder(this)
                    .addMenu("从相册中选择",
                            DialogInterface.OnClickListener { dialog, _ ->
                                requestPermissions(
                                        arrayOf(
                                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                                        )
                                        , Consumer {
                                    dialog.dismiss()
                                    if (it) {
                                        RxImagePicker(this)
                                                .setTranslucentStatusHeight(Const.statusBarHeight)
                                                .queryAlbum()
                                                .subscribe(
                                                        Consumer {
                                                            val pic = PictureEntity()
                                                            pic.localUri = it
                                                            articleCreateAdapter.add(ArticleCells(2, null, pic))
                                                        }
                                                )
                                    }
                                }
                                )
                            }
                    )
                    .addMenu("拍一张",
                            DialogInterface.OnClickListener { dialog, _ ->
                                requestPermissions(
                                        arrayOf(
                                    Manifest.permission.CAMERA
                                    , Manifest.permission.READ_EXTERNAL_STORAGE
                                    , Manifest.permission.WRITE_EXTERNAL_STORAGE
                            )
                                        , Consumer {
                                    dialog.dismiss()
                                    if (it) {
                                        RxImagePicker(this)
                                                .setTranslucentStatusHeight(Const.statusBarHeight)
                                                .takeCamera()
                                                .subscribe(
                                                        Consumer {
                                                            val pic = PictureEntity()
                                                            pic.localUri = it
                                                            articleCreateAdapter.add(ArticleCells(2, null, pic))
                                                        }
                                                )
                                    }
                                }
                                )
                            }
                    )
                    .create()
                    .show()
        }
    }

    /**
     * Declared after onCreate but assigned inside it. The results handler and the ViewHolders
     * depend on it being set.
     */
    private lateinit var articleCreateAdapter: ArticleCreateAdapter

    /**
     * Handles only successful PROPERTY_EDIT results. "add" appends a type 1 cell, and "editN"
     * updates cell N: for example "edit3" gives substring(4) = "3", so index 3 changes. A null
     * action throws, any other action is ignored, and the edit suffix must be digits for parseInt.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RequestCode.PROPERTY_EDIT && resultCode == Activity.RESULT_OK) {
            val action = data?.getStringExtra("action")
            when {
                action == null -> throw NullPointerException()
                action.startsWith("add") -> {
                    articleCreateAdapter.add(ArticleCells(1, data!!.getStringExtra("result"), null))
                }
                action.startsWith("edit") -> {
                    articleCreateAdapter.change(
                            data!!.getStringExtra("result"), Integer.parseInt(action.substring("edit".length)))
                }
                else -> {
                }
            }
        }
    }

    /**
     * Holds the cells in display order and is the single source for rendering, reordering,
     * deletion and publishing.
     */
    inner class ArticleCreateAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(), ItemTouchHelperAdapter {

        /**
         * Null until onCreate assigns it. startDrag is called through a safe call, so dragging
         * does nothing before then.
         */
        var itemTouchHelper: ItemTouchHelper? = null
        val dataList: MutableList<ArticleCells> = mutableListOf()
        /**
         * Replaces the whole list but leaves the empty-set view as it is.
         */
        fun set(sourceList: List<ArticleCells>) {
            dataList.clear()
            dataList.addAll(sourceList)
            notifyDataSetChanged()
        }

        fun result(): List<ArticleCells> {
            return dataList
        }

        /**
         * Appends and hides the empty-set view. notifyDataSetChanged rebinds every visible cell,
         * which also refreshes each holder's pos.
         */
        fun add(source: ArticleCells) {
            dataList.add(source)
            notifyDataSetChanged()
            findViewById<TextView>(R.id.vEmptySet).visibility = View.GONE
        }

        /**
         * Indexes outside 0 until size are ignored, so with two cells idx 2 does nothing. A valid
         * index is forced to type 1, which turns a picture cell into text while its pic is left in
         * place.
         */
        fun change(textValue: String, idx: Int) {
            if (idx < dataList.size && idx >= 0) {
                dataList[idx].type = 1
                dataList[idx].text = textValue
                notifyItemChanged(idx)
            }
        }

        /**
         * One layout serves both cell types. refresh switches which view is visible.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.article_create_cell, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as ViewHolder).refresh(dataList[position], position)
        }

        override fun getItemCount(): Int {
            return dataList.size
        }

        /**
         * Swapping the two positions keeps dataList matching the screen as a dragged cell passes a
         * neighbour. Returning true accepts the move.
         */
        override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
            Collections.swap(dataList, fromPosition, toPosition)
            notifyItemMoved(fromPosition, toPosition)
            return true
        }

        /**
         * Removes the item without showing the empty-set view, unlike the delete button.
         */
        override fun onItemDismiss(position: Int) {
            dataList.removeAt(position)
            notifyItemRemoved(position)
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val vDelete: View = itemView.findViewById(R.id.vDelete)
            private val vSort: View = itemView.findViewById(R.id.vSort)
            private val vImg: ImageView = itemView.findViewById(R.id.vImg)
            val vText: TextView = itemView.findViewById(R.id.vText)

            /**
             * ac and pos are captured at bind time. After notifyItemMoved or notifyItemRemoved
             * they are not rebound, so click handlers read adapterPosition instead of pos.
             */
            private lateinit var ac: ArticleCells
            var pos: Int = 0

            init {
                // The current text is passed for editing, and the action carries the live
                // position, for example "edit3", which onActivityResult parses back into an index.
                vText.setOnClickListener {
                    startActivityForResult(
                            PropertyEditActivity::class.java, RequestCode.PROPERTY_EDIT,
                            arrayOf("title", "content", "maxLength", "action", "inputMinHeight"),
                            arrayOf("添加正文内容", vText.text.toString(), "9999", "edit" + adapterPosition.toString(), (convertDpToPx(120f)).toString())
                    )
                }
                // The drag starts at the first touch on the handle. Returning false leaves the
                // event unconsumed for other handlers.
                vSort.setOnTouchListener { _, motionEvent ->
                    if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                        itemTouchHelper?.startDrag(this)
                    }
                    false
                }
                vDelete.setOnClickListener {
                    // the bound position goes stale after removals and moves
                    val position = adapterPosition
                    // adapterPosition can be -1 (NO_POSITION) while layout is pending, so only
                    // in-range indexes are removed.
                    if (position >= 0 && position < dataList.size) {
                        dataList.removeAt(position)
                        notifyItemRemoved(position)
                    }
                    // The only place the empty-set view comes back, once the last cell is deleted
                    // with this button.
                    if (dataList.isEmpty()) {
                        findViewById<TextView>(R.id.vEmptySet).visibility = View.VISIBLE
                    }

                }
            }

            /**
             * Shows the text or the image according to the type. A type other than 1 or 2 leaves
             * both views as a recycled holder last set them, and the picture branch needs pic to
             * be non-null.
             */
            fun refresh(articleCells: ArticleCells, position: Int) {
                ac = articleCells
                pos = position
                // type 1 text, 2 picture
                if (ac.type == 1) {
                    vImg.visibility = View.GONE
                    vText.visibility = View.VISIBLE
                    vText.text = ac.text
                } else if (ac.type == 2) {
                    vImg.visibility = View.VISIBLE
                    vText.visibility = View.GONE
                    Glide.with(vImg.context).load(ac.pic!!.localUri).into(vImg)
                }
            }
        }
    }
}
