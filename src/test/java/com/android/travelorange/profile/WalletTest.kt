/*
 * Walks the wallet screens: the balance, binding a bank card, setting the pay password,
 * withdrawing, the refusals on withdrawal, unbinding a card and opening group income from the
 * balance log. The wallet activity's nullable hasBindBankCard and hasPayPassword flags serve as
 * its loaded state. The same withdraw row opens card binding, then password setting, then the
 * withdraw screen as these flags become true. Server-side effects are checked through the guide
 * record and backend.store, and refusals are checked through toasts, dialogs and the absence of
 * calls.
 */
package com.android.travelorange.profile

import android.graphics.Rect
import android.view.View
import com.android.travelorange.R
import com.android.travelorange.business.profile.BalanceActivity
import com.android.travelorange.business.profile.BalanceGroupLogActivity
import com.android.travelorange.business.profile.BalanceLogActivity
import com.android.travelorange.business.profile.BankCardActivity
import com.android.travelorange.business.profile.BankCardAddActivity
import com.android.travelorange.business.profile.PayPasswordSetActivity
import com.android.travelorange.business.profile.WithdrawActivity
import com.android.travelorange.findViewWithText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WalletTest : ProfileTestBase() {

    @Test
    fun withdrawAfterBindingACardAndSettingThePayPassword() {
        signIn("13900000001", "balance" to "150")
        val wallet = fromProfile(BalanceActivity::class.java)
        // Both flags stay null until the wallet has loaded them, and clicking earlier could route
        // the withdraw row by an unknown state.
        waitUntil("wallet state") { wallet.hasBindBankCard != null && wallet.hasPayPassword != null }
        assertTrue(texts(wallet).contains("150"))
        // the balance has its room on the screen
        assertTrue(wallet.findViewById<View>(R.id.vBalance).getGlobalVisibleRect(Rect()))
        // no card yet: the withdraw row asks for one
        click(wallet, R.id.layWithdraw)
        val add = openNext(wallet, BankCardAddActivity::class.java)
        type(add, R.id.vRealName, "张三")
        type(add, R.id.vIdCardNumber, "110101199003070011")
        type(add, R.id.vCardNumber, "6222020200112233445")
        type(add, R.id.vPhone, "13900000001")
        click(add, R.id.vSubmit)
        waitUntil("card bound") { wallet.hasBindBankCard == true }
        // then the pay password
        click(wallet, R.id.layWithdraw)
        val set = openNext(wallet, PayPasswordSetActivity::class.java)
        type(set, R.id.vPassword, "123456")
        type(set, R.id.vPasswordConfirm, "123456")
        click(set, R.id.vSubmit)
        waitUntil("password set") { wallet.hasPayPassword == true }
        // over the minimum: the pay password is asked, and the money leaves the balance
        click(wallet, R.id.layWithdraw)
        val withdraw = openNext(wallet, WithdrawActivity::class.java)
        // The card is shown by bank name and the last four digits of the number typed above,
        // 6222020200112233445 giving "(3445)".
        assertTrue(texts(withdraw).contains("工商银行 (3445)"))
        type(withdraw, R.id.vInput, "120")
        click(withdraw, R.id.vSubmit)
        // The pay password is typed into the dialog the submit opens, and setting the text alone
        // is enough to send the request.
        dialogInput().setText("123456")
        // 150 minus the withdrawn 120 leaves "30", which is kept as a string on the guide record.
        waitUntil("withdrawn") { guide("13900000001")["balance"] == "30" }
        click(wallet, R.id.layWithdrawLog)
        val log = openNext(wallet, BalanceLogActivity::class.java)
        // The log lists the withdrawal as a negative amount.
        waitUntil("log") { texts(log).contains("-120") }
    }

    @Test
    fun withdrawRules() {
        signIn("13900000002", "balance" to "150")
        val user = guide("13900000002")
        // The bound card is seeded straight into the store, so the withdraw screen can open
        // without the bind flow.
        backend.store.add("bankCard", "userId", user["id"], "card_no", "6227000011112222", "bankName", "建设银行", "isBinding", 1)
        // The extras hand over the card as JSON and a maxTakeOut of 150, which equals the balance.
        val withdraw = fromProfile(WithdrawActivity::class.java, "bankCardInfo" to """{"bankName":"建设银行","card_no":"6227000011112222"}""",
                "maxTakeOut" to "150", "takeType" to "balance")
        // Calls are cleared here so the emptiness check below covers only the local refusals.
        backend.calls.clear()
        // under the minimum: refused, the invitation is offered instead
        type(withdraw, R.id.vInput, "50")
        click(withdraw, R.id.vSubmit)
        // An amount of 50 is under the minimum, so no request is made and the dialog offers "去邀请"
        // instead.
        assertTrue(texts(dialog().window!!.decorView).contains("去邀请"))
        dialog().dismiss()
        // over what there is
        type(withdraw, R.id.vInput, "200")
        click(withdraw, R.id.vSubmit)
        // An amount of 200 exceeds the maxTakeOut of 150, and it is refused on the device with
        // "余额不足".
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast())
        assertTrue(backend.calls.isEmpty())
        // a wrong pay password: the server refuses, the balance stays
        user["payPassword"] = "not this one"
        type(withdraw, R.id.vInput, "100")
        click(withdraw, R.id.vSubmit)
        dialogInput().setText("654321")
        waitUntil("refused") { ShadowToast.getTextOfLatestToast() == "支付密码错误" }
        // The refused withdrawal of 100 leaves the balance at "150".
        assertEquals("150", user["balance"])
    }

    @Test
    fun theBoundCardIsShownAndUnbound() {
        signIn("13900000003")
        val user = guide("13900000003")
        backend.store.add("bankCard", "userId", user["id"], "card_no", "6225880011112222", "bankName", "招商银行", "cardType", "储蓄卡", "isBinding", 1)
        val card = fromProfile(BankCardActivity::class.java)
        // The card number is masked down to its last four digits, so 6225880011112222 shows as
        // "**** **** **** 2222".
        waitUntil("card") { texts(card).contains("**** **** **** 2222") }
        click(card, R.id.vUnbind)
        confirm()
        waitUntil("unbound") { card.findViewById<View>(R.id.layEmpty).visibility == View.VISIBLE }
        // Unbinding removes the bankCard record instead of clearing its isBinding field.
        assertTrue(backend.store.all("bankCard").isEmpty())
    }

    @Test
    fun aGroupEntryOfTheBalanceLogOpensTheGroupIncome() {
        signIn("13900000004")
        val user = guide("13900000004")
        // This entry's belongId "77" matches the liveProfit record's groupId, which links the log
        // row to the group income screen.
        backend.store.add("balanceLog", "userId", user["id"], "type", 2, "content", "直播团收益", "balance", "8", "belongTo", 16, "belongId", "77", "createTime", 1)
        backend.store.add("liveProfit", "groupId", "77", "orderType", 1, "obtainPrice", "8", "typeNum", 2, "createTime", 1,
                "visitorObj", mapOf("nickName" to "小李"), "giftObj", mapOf("giftName" to "鲜花"))
        val log = fromProfile(BalanceLogActivity::class.java)
        waitUntil("log") { texts(log).contains("+8") }
        // The text view is not the clickable item, so the click goes to its grandparent, the row.
        log.window.decorView.findViewWithText("直播团收益").let { (it.parent.parent as View).performClick() }
        val group = openNext(log, BalanceGroupLogActivity::class.java)
        // The line is built from the visitor's nickName, the gift's name and typeNum 2.
        waitUntil("income") { texts(group).contains("收到小李赠送的鲜花2个") }
        assertFalse(texts(group).contains("暂无记录"))
    }
}
