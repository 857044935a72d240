/*
 * Shows a paged product list with pull-to-refresh and loading on scroll. currentIndex holds the
 * offset for the next request and fetchOver blocks further paging. The scroll listener sets the
 * offset to the count already loaded, and the pull listener resets both fields.
 * requestProductionList fetches Const.FETCH_SIZE items and either replaces or appends them,
 * depending on whether its offset was zero. It then toggles the empty view based on the new count.
 * Tapping a row opens the product detail screen with that product's id.
 */
package com.android.travelorange.business.explain

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.android.travelorange.BaseActivity
import com.android.travelorange.Const
import com.android.travelorange.R
import com.android.travelorange.addScrollToBottomListener
import com.android.travelorange.asImageInto
import com.android.travelorange.initialAdapter
import com.android.travelorange.initialPullEvent
import com.android.travelorange.startActivity
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.ProductInfo
import com.android.travelorange.view.RatioImageView
import com.android.travelorange.view.recyclerview.adapter.LoadMoreAdapter
import kotlinx.android.synthetic.main.activity_production_list.*
import java.util.ArrayList

class ProductionListActivity : BaseActivity() {
    private val productionAdapter = ProductionAdapter()
    private val loadMoreAdapter = LoadMoreAdapter()

    /**
     * A value of 0 means a fresh load that replaces the list rather than extending it.
     */
    private var currentIndex: Int = 0
    /**
     * This is set from loadMoreAdapter.hideRefreshing after each page; while it is true, reaching
     * the bottom starts no request.
     */
    private var fetchOver: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_production_list)

        findViewById<View>(R.id.layEmpty).setBackgroundColor(0xFFF0F0F0.toInt())

        vRecycler.initialAdapter(listOf(productionAdapter, loadMoreAdapter))
        vRecycler.addScrollToBottomListener(Runnable {
            if (!fetchOver) {
                // Example: with 20 rows loaded, the next request asks for items starting at offset
                // 20.
                currentIndex = productionAdapter.itemCount
                requestProductionList()
            }
        })

        layRefresh.initialPullEvent(Runnable {
            // A pull refresh restarts from the first page and re-enables paging.
            currentIndex = 0
            fetchOver = false
            requestProductionList()
        }, vRecycler)

        findViewById<TextView>(R.id.apply_list).setOnClickListener {
            startActivity(ApplyProductListActivity::class.java)
        }

        findViewById<TextView>(R.id.apply_act).setOnClickListener {
            startActivity(ApplyExplainActivity::class.java)
        }

        requestProductionList()
    }

    private fun requestProductionList() {
        // The offset is captured so the callback chooses between reset and append using the value
        // this request sent, even if currentIndex changes while the request is in flight.
        val requestIndex = currentIndex
        loadMoreAdapter.displayRefreshing(requestIndex == 0)
        requester().getProductList(currentIndex, Const.FETCH_SIZE)
            .requestSchedulers()
            .attach(this)
            .subscribe(object : SimpleObserver<ProductInfo, ProductInfo>() {
                override fun onSuccess(o: ProductInfo) {
                    productionAdapter.append(o.productList, requestIndex == 0)
                    findViewById<View>(R.id.layEmpty).visibility = if (productionAdapter.itemCount < 1) View.VISIBLE else View.GONE
                    // hideRefreshing receives the total row count and the size of this page, and
                    // its result decides whether paging continues.
                    fetchOver = loadMoreAdapter.hideRefreshing(productionAdapter.itemCount, o.productList?.size)
                }
            }.ui(ReqUi().pull(layRefresh)))
    }

    class ProductionAdapter : DelegateAdapter.Adapter<RecyclerView.ViewHolder>() {
        private val dataList = ArrayList<ProductInfo>()

        override fun onCreateLayoutHelper(): LayoutHelper = LinearLayoutHelper()

        /**
         * With reset, the list is replaced and fully redrawn. Otherwise the rows go to the end and
         * only the new range is announced; for example, 20 existing rows plus 10 new ones notifies
         * positions 20 to 29.
         */
        fun append(sourceList: List<ProductInfo>, reset: Boolean) {
            if (reset) {
                dataList.clear()
                dataList.addAll(sourceList)
                notifyDataSetChanged()
            } else {
                dataList.addAll(sourceList)
                notifyItemRangeInserted(dataList.size - sourceList.size, sourceList.size)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_product, parent, false)
            return ProductionViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // There is only one view type, so every holder comes from onCreateViewHolder as a
            // ProductionViewHolder.
            val viewHolder = holder as ProductionViewHolder
            viewHolder.refresh(dataList[position])
        }

        override fun getItemCount(): Int = dataList.size

        inner class ProductionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val product_image: RatioImageView
            val product_title: TextView
            val product_info: TextView
            /**
             * refresh sets this on every bind and the click listener reads it, so a recycled
             * holder opens the product it currently shows.
             */
            lateinit var pi: ProductInfo

            init {
                product_image = itemView.findViewById(R.id.product_image)
                product_title = itemView.findViewById(R.id.product_title)
                product_info = itemView.findViewById(R.id.product_info)

                itemView.setOnClickListener {
                    itemView.startActivity(ProductDetailActivity::class.java, mapOf("product_id" to pi.id.toString()))
                }
            }

            fun refresh(entity: ProductInfo) {
                pi = entity

                product_title.text = "${pi.title}"
                // A nonzero order count reports both counts; otherwise the text says that no order
                // is completed yet.
                if (pi.orderCount != 0) {
                    product_info.text = "${pi.speechCount}场正在拼单，${pi.orderCount}场已成单"
                } else {
                    product_info.text = "${pi.speechCount}场正在拼单，暂未成单"
                }

                pi.videoThumb.asImageInto(product_image)
            }
        }
    }
}
