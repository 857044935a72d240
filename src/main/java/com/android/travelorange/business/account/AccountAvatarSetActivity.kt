/*
 * Reuses PropertyIconEditActivity's screen and changes only the title, the button text and how the
 * uploaded url is saved. The url goes to editPersonInfo as the icon property, and only after that
 * call succeeds does the activity return it as pictureUrl and finish.
 */
package com.android.travelorange.business.account

import android.os.Bundle
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.EmptyEntity
import com.android.travelorange.setResultAndFinish
import kotlinx.android.synthetic.main.property_icon_edit_activity.*

/** The guide's avatar: picked, uploaded and saved like the life picture; returns "pictureUrl". */
class AccountAvatarSetActivity : PropertyIconEditActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        layTitle?.title("设置头像")
        vUpload.text = "上传头像"
    }

    // Receives the url of the picture already uploaded; nothing is returned to the caller if the
    // edit request fails.
    override fun saveProperty(uploadedUrl: String) {
        requester().editPersonInfo(ObjPropertiesEditor.editBuild().append("icon", uploadedUrl).create())
            .requestSchedulers().attach(this)
            .subscribe(object : SimpleObserver<EmptyEntity, EmptyEntity>() {
                // The result is set only on success, so a failed save leaves the screen open.
                override fun onSuccess(o: EmptyEntity) = setResultAndFinish(arrayOf("pictureUrl"), arrayOf(uploadedUrl))
            }.ui(ReqUi().sneaker(this, "我的头像设置中", "我的头像设置完成")))
    }
}
