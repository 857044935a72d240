/*
 * Lets the signed-in user fill in their profile and submit it in one request. Each row in onCreate
 * opens either a choice dialog or a child activity started for a result under a RequestCode.
 * onActivityResult reads the returned extras, updates the shown text and writes the value into
 * propertiesMap. That map is the shared staging area: refreshPersonProperties seeds it from
 * App.get().currentUser, edits overwrite it, and requestCompletePersonInfo checks it, sends every
 * entry, then copies accepted values back onto currentUser before finishing. Familiar cities and
 * tags live in lists and are joined with Const.DOT_SEPARATOR into single map values.
 */
package com.android.travelorange.business.account

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.android.travelorange.BaseActivity
import com.android.travelorange.Const
import com.android.travelorange.R
import com.android.travelorange.RequestCode
import com.android.travelorange.App
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.resp.EmptyEntity
import com.android.travelorange.api.resp.GuideInfo
import com.android.travelorange.asImageInto
import com.android.travelorange.asyncTask
import com.android.travelorange.business.PropertyEditActivity
import com.android.travelorange.business.search.SearchCityActivity
import com.android.travelorange.business.search.SearchCityAndScenicSpotResultAdapter
import com.android.travelorange.fromJson
import com.android.travelorange.sneakerError
import com.android.travelorange.startActivityForResult
import com.android.travelorange.utils.GlideOptions
import com.android.travelorange.view.SheetDialog
import com.bumptech.glide.Glide
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import kotlinx.android.synthetic.main.account_info_complete_activity.*

class AccountInfoCompleteActivity : BaseActivity() {
	
	// Keys are the field names sent on submit and read back in onSuccess. Values may be null when
	// seeded from a user who lacks that field.
	private val propertiesMap = HashMap<String, String?>()
	// Backs the city TagAdapter directly, so removing an entry here and rebuilding the adapter is
	// how a chip disappears. A picked city is only added if it is not already present.
	private val inputFamiliarCities = mutableListOf<String>()
	// Backs the tag TagAdapter. It is replaced as a whole by a TAG_EDIT result and passed, joined,
	// to the tag editor as its preselection.
	private val inputMyTags = mutableListOf<String>()
	
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.account_info_complete_activity)
		
		// Opens only when a user is signed in, passing the current icon as "pictureUrl". A missing
		// lifeIcon in the next row is sent as an empty string instead.
		layAvatar?.setOnClickListener {
			val me = App.get().currentUser
			me?.let { person ->
				startActivityForResult(this, AccountAvatarSetActivity::class.java,
						RequestCode.AVATAR_PICTURE,
						arrayOf("pictureUrl"), arrayOf(person.icon))
			}
		}
		layLifePicture?.setOnClickListener {
			val me = App.get().currentUser
			me?.let { person ->
				startActivityForResult(this, AccountLifePictureSetActivity::class.java,
						RequestCode.LIFE_PICTURE,
						arrayOf("pictureUrl"), arrayOf(person.lifeIcon ?: ""))
			}
		}
		// The "action" extra comes back in the result, which is how onActivityResult tells a
		// nickname edit from a motto edit, since both use PROPERTY_EDIT. The limit is sent as
		// text, here "20".
		layNickname?.setOnClickListener {
			val nickname = vNickname.text.toString()
			
			startActivityForResult(this, PropertyEditActivity::class.java,
					RequestCode.PROPERTY_EDIT,
					arrayOf("title", "content", "maxLength", "action"),
					arrayOf("设置昵称", nickname, 20.toString(), "nickname"))
		}
		// "男" stages "1" and "女" stages "0". Choosing the value already shown changes nothing.
		layGender?.setOnClickListener {
			SheetDialog.Builder(this)
				.addMenu("男") { d, _ ->
					d.dismiss()
					if (vGender.text != "男") {
						vGender.text = "男"
						propertiesMap["gender"] = 1.toString()
					}
				}.addMenu("女") { d, _ ->
					d.dismiss()
					if (vGender.text != "女") {
						vGender.text = "女"
						propertiesMap["gender"] = 0.toString()
					}
				}
				.create().show()
		}
		// AREA and FAMILIAR_PLACE open the same city search; only the request code decides whether
		// the pick replaces the location or is added to the familiar cities.
		layArea?.setOnClickListener {
			startActivityForResult(this, SearchCityActivity::class.java, RequestCode.AREA)
		}
		layMotto?.setOnClickListener {
			val nickname = vMotto.text.toString()
			
			startActivityForResult(this, PropertyEditActivity::class.java,
					RequestCode.PROPERTY_EDIT,
					arrayOf("title", "content", "maxLength", "action"),
					arrayOf("设置签名", nickname, 40.toString(), "motto"))
		}
		
		layFamiliarCity?.setOnClickListener {
			startActivityForResult(this, SearchCityActivity::class.java, RequestCode.FAMILIAR_PLACE)
		}
		layTag?.setOnClickListener {
			startActivityForResult(this, AccountTagEditActivity::class.java, RequestCode.TAG_EDIT,
					arrayOf("selected"),
					arrayOf(inputMyTags.joinToString(Const.DOT_SEPARATOR)))
		}
		// The title bar menu runs the checks and submit.
		layTitle?.vMenu?.setOnClickListener {
			requestCompletePersonInfo()
		}
		refreshPersonProperties()
	}
	
	// Copies currentUser into the views and the map. With no user it does nothing, so lifeIcon
	// stays unset and submit is refused. The avatar is shown but never staged; avatar results
	// update currentUser directly.
	private fun refreshPersonProperties() {
		val me = App.get().currentUser
		me?.let { person ->
			// 头像
			asImageInto(person.icon, vAvatar, GlideOptions.Circle, R.drawable.b_gray_e3e3d3_oval)
			vLifePicture.text = if (person.lifeIcon.isNullOrEmpty()) "" else "已设置"
			propertiesMap["lifeIcon"] = person.lifeIcon
			// 昵称
			vNickname.text = person.nickName
			propertiesMap["nickName"] = person.nickName
			// 性别
			vGender.text = if (person.gender == GuideInfo.GENDER_MALE) "男" else "女"
			propertiesMap["gender"] = person.gender.toString()
			// 所在地
			vArea.text = person.location
			// Staged from the TextView rather than the user field, so a null location becomes an
			// empty string, which submit rejects.
			propertiesMap["location"] = vArea.text.toString()
			// 签名
			vMotto.text = person.lifeMotto
			propertiesMap["lifeMotto"] = vMotto.text.toString()
			// 熟悉城市
			inputFamiliarCities.clear()
			if (!person.familiarPlace.isNullOrEmpty()) {
				// The separator is used as a regex. With separator S, "aSbS" splits to [a, b, ""]
				// and dropLastWhile removes the trailing empty entry. The key is only staged when
				// the field is non-empty, so an empty value leaves it absent and submit is
				// refused.
				inputFamiliarCities.addAll(person.familiarPlace!!.split(Const.DOT_SEPARATOR.toRegex()).dropLastWhile { it.isEmpty() })
				propertiesMap["familiarPlace"] = inputFamiliarCities.joinToString(Const.DOT_SEPARATOR)
			}
			
			resetFamiliarCityContent()
			// 我的标签
			inputMyTags.clear()
			if (!person.guideKeyword.isNullOrEmpty()) {
				inputMyTags.addAll(person.guideKeyword!!.split(Const.DOT_SEPARATOR.toRegex()).dropLastWhile { it.isEmpty() })
				propertiesMap["guideKeyword"] = inputMyTags.joinToString(Const.DOT_SEPARATOR)
			}
			
			resetMyTagContent()
		}
	}
	
	/**
	 * 重置熟悉城市内容
	 */
	private fun resetFamiliarCityContent() {
		// 熟悉城市内容
		layCityOrScenicSpotContent.visibility = if (inputFamiliarCities.isEmpty()) View.GONE else View.VISIBLE
		// Rebuilt on every change rather than notified. The delete button removes the first entry
		// equal to s and restages the joined list; deleting the last city stages "", which fails
		// the check.
		layCityOrScenicSpotContent.adapter = object : TagAdapter<String>(inputFamiliarCities) {
			override fun getView(parent: FlowLayout, position: Int, s: String): View? {
				
				val view = LayoutInflater.from(parent.context).inflate(R.layout.property_edit_item, parent, false)
				
				val vValue = view.findViewById<TextView>(R.id.vValue)
				val vDelete = view.findViewById<ImageView>(R.id.vDelete)
				vValue.text = s
				vDelete.setOnClickListener {
					inputFamiliarCities.remove(s)
					resetFamiliarCityContent()
					propertiesMap["familiarPlace"] = inputFamiliarCities.joinToString(Const.DOT_SEPARATOR)
				}
				return view
			}
		}
	}
	
	/**
	 * 重置我的标签内容
	 */
	private fun resetMyTagContent() {
		// 我的标签内容
		layTagContent.visibility = if (inputMyTags.isEmpty()) View.GONE else View.VISIBLE
		layTagContent.adapter = object : TagAdapter<String>(inputMyTags) {
			override fun getView(parent: FlowLayout, position: Int, s: String): View? {
				val view = LayoutInflater.from(parent.context).inflate(R.layout.property_edit_item, parent, false)
				
				val vValue = view.findViewById<TextView>(R.id.vValue)
				val vDelete = view.findViewById<ImageView>(R.id.vDelete)
				vValue.text = s
				// Same pattern as cities: removing the last tag stages "", and submit is then
				// refused.
				vDelete.setOnClickListener {
					inputMyTags.remove(s)
					resetMyTagContent()
					propertiesMap["guideKeyword"] = inputMyTags.joinToString(Const.DOT_SEPARATOR)
				}
				
				return view
			}
		}
	}
	
	// Chooses the handler by request code, and each handler ignores any result other than
	// RESULT_OK.
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		if (requestCode == RequestCode.PROPERTY_EDIT) {
			// 昵称、签名编辑
			if (resultCode == Activity.RESULT_OK) {
				val action = data?.getStringExtra("action")
				when {
					"nickname" == action -> {
						val nickname = data?.getStringExtra("result")
						// Only a changed value is shown and restaged.
						if (vNickname.text != nickname) {
							vNickname.text = nickname
							propertiesMap["nickName"] = vNickname.text.toString()
						}
					}
					"motto" == action -> {
						val motto = data?.getStringExtra("result")
						if (vMotto.text != motto) {
							vMotto.text = motto
							propertiesMap["lifeMotto"] = vMotto.text.toString()
						}
					}
				}
			}
		} else if (requestCode == RequestCode.LIFE_PICTURE) {
			// 生活照
			if (resultCode == Activity.RESULT_OK) {
				val me = App.get().currentUser
				me?.let { person ->
					val pictureUrl: String? = data?.getStringExtra("pictureUrl")
					pictureUrl?.let { u ->
						if (u.isNotEmpty()) {
							person.lifeIcon = u
							App.get().currentUser = person
							propertiesMap["lifeIcon"] = person.lifeIcon
						}
					}
					if (!person.lifeIcon.isNullOrEmpty()) vLifePicture.text = "已设置"
					else vLifePicture.text = ""
				}
			}
		} else if (requestCode == RequestCode.AVATAR_PICTURE) {
			// 头像
			if (resultCode == Activity.RESULT_OK) {
				val me = App.get().currentUser
				me?.let { person ->
					val pictureUrl: String? = data?.getStringExtra("pictureUrl")
					pictureUrl?.let { u ->
						if (u.isNotEmpty()) {
							// The avatar is written to currentUser at once instead of waiting for
							// submit.
							person.icon = u
							App.get().currentUser = person
							Glide.with(this).load(person.icon)
									.apply(GlideOptions.Circle)
									.into(vAvatar)
						}
					}
				}
			}
		} else if (requestCode == RequestCode.AREA) {
			// 所在地设置
			if (resultCode == Activity.RESULT_OK) {
				val result = data?.getStringExtra("result")
				result?.let { s ->
					if (s.isNotEmpty()) {
						// The result is JSON for one search Item, and its content name becomes the
						// location text.
						val item = fromJson(this, s,
								SearchCityAndScenicSpotResultAdapter.Item::class.java)
						vArea.text = item.content!!.name
						propertiesMap["location"] = vArea.text.toString()
					}
				}
			}
		} else if (requestCode == RequestCode.FAMILIAR_PLACE) {
			// 熟悉地设置
			if (resultCode == Activity.RESULT_OK) {
				val result = data?.getStringExtra("result")
				result?.let { s ->
					if (s.isNotEmpty()) {
						val item = fromJson(this, s, SearchCityAndScenicSpotResultAdapter.Item::class.java)
						val city = item.content!!.name
						// A duplicate city is ignored, though the joined list is still restaged.
						if (!inputFamiliarCities.contains(city)) {
							inputFamiliarCities.add(city)
							resetFamiliarCityContent()
						}
						propertiesMap["familiarPlace"] = inputFamiliarCities.joinToString(Const.DOT_SEPARATOR)
					}
				}
			}
		} else if (requestCode == RequestCode.TAG_EDIT) {
			if (resultCode == Activity.RESULT_OK) {
				val selected = data?.getStringExtra("selected")
				val me = App.get().currentUser
				
				// A selection equal to the tags on screen is ignored. Any other selection
				// replaces the whole tag list instead of merging with it.
				if (me != null && selected != null && inputMyTags.joinToString(Const.DOT_SEPARATOR) != selected) {
					inputMyTags.clear()
					inputMyTags.addAll(selected.split(Const.DOT_SEPARATOR.toRegex()).dropLastWhile { it.isEmpty() })
					resetMyTagContent()
					propertiesMap["guideKeyword"] = inputMyTags.joinToString(Const.DOT_SEPARATOR)
				}
			}
		}
	}
	
	// Checks run in order: life picture, nickname, location, familiar cities, tags. The first
	// failure shows an error and stops. Nickname uses a blank check, so whitespace alone fails,
	// while the others only reject null or empty. Gender and motto are not required.
	private fun requestCompletePersonInfo() {
		if (propertiesMap["lifeIcon"].isNullOrEmpty()) {
			sneakerError("尚未设置生活照")
			return
		}
		if (propertiesMap["nickName"].isNullOrBlank()) {
			sneakerError("昵称不能为空")
			return
		}
		if (propertiesMap["location"].isNullOrEmpty()) {
			sneakerError("所在地不能为空")
			return
		}
		if (propertiesMap["familiarPlace"].isNullOrEmpty()) {
			sneakerError("熟悉城市不能为空")
			return
		}
		if (propertiesMap["guideKeyword"].isNullOrEmpty()) {
			sneakerError("我的标签不能为空")
			return
		}
		// Every staged key is sent, including gender and lifeMotto, even if unchanged.
		val propBuilder = ObjPropertiesEditor.editBuild()
		propertiesMap.keys.forEach { key ->
			propBuilder.append(key, propertiesMap[key]!!)
		}
		val requestBody = propBuilder.create()
		requestSchedulers(requester(this).editPersonInfo(requestBody))
			.attach(this)
			.subscribe(object : SimpleObserver<EmptyEntity, EmptyEntity>() {
				override fun onSuccess(o: EmptyEntity) {
					// Copies accepted values back. lifeIcon is not listed because currentUser
					// already received it when the picture was chosen.
					App.get().currentUser?.let { person ->
						propertiesMap.keys.forEach { k ->
							when (k) {
								"gender" -> person.gender = propertiesMap[k]!!.toInt()
								"location" -> person.location = propertiesMap[k]
								"nickName" -> person.nickName = propertiesMap[k]
								"lifeMotto" -> person.lifeMotto = propertiesMap[k]
								"familiarPlace" -> person.familiarPlace = propertiesMap[k]
								"guideKeyword" -> person.guideKeyword = propertiesMap[k]
							}
						}
						App.get().currentUser = person
					}
					// Finishing is posted through asyncTask rather than called inline. Since back
					// is disabled, a successful submit is the only exit shown here.
					asyncTask(this@AccountInfoCompleteActivity, Runnable {
						this@AccountInfoCompleteActivity.finish()
					})
				}
			}.ui(ReqUi().sneaker(this, "资料完善中", "资料已完善")))
	}
	
	// Back navigation is disabled on this screen
	override fun onBackPressed() {}
}
