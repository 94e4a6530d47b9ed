/*
 * A feedback screen where the user may pick one of three category tags, types a message and
 * submits it. init binds the views and sends their clicks to onClick, which keeps the chosen tag's
 * label in mTag and restyles the tag views. commit adds that label in front of the text, shows a
 * progress dialog and passes the text to UserService.userAdvice. On success the progress dialog
 * gives way to a confirmation dialog that closes the screen; on failure a toast is shown and the
 * screen stays open.
 */
package com.valtavo.hc.zhipin.act

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.valtavo.hc.zhipin.act.R
import com.valtavo.hc.zhipin.dialog.PromptDialog
import com.valtavo.hc.zhipin.service.UserService
import com.valtavo.hc.zhipin.thread.ThreadHandler
import com.valtavo.hc.zhipin.util.ToastUtils
import com.umeng.analytics.MobclickAgent

class AdviceAct : BaseAct(), View.OnClickListener {

    // 返回按钮
    private var mBack: ImageView? = null
    // 标题
    private var mTitle: TextView? = null
    // 标签一
    private var mTag1: TextView? = null
    // 标签二
    private var mTag2: TextView? = null
    // 标签三
    private var mTag3: TextView? = null
    // 提交按钮
    private var mCommit: Button? = null
    // 意见编辑框
    private var mEditAdvice: EditText? = null
    // 手机号编辑框
    private var mEditPhone: EditText? = null
    // 对话框
    private var mDialog: PromptDialog? = null
    // 标签
    private var mTag = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_advice)
        closeSwipeBack()
        // init must run after setContentView, because findViewById searches the inflated layout;
        // called earlier it would find nothing and the !! calls would throw.
        init()
    }

    private fun init() {
        mBack = findViewById<ImageView>(R.id.header_back)
        mTitle = findViewById<TextView>(R.id.header_title)
        mTitle!!.setText(R.string.advice2)
        mTag1 = findViewById<TextView>(R.id.tv_tag1)
        mTag2 = findViewById<TextView>(R.id.tv_tag2)
        mTag3 = findViewById<TextView>(R.id.tv_tag3)
        mCommit = findViewById<Button>(R.id.btn_commit)
        mEditAdvice = findViewById<EditText>(R.id.et_advice)
        mEditPhone = findViewById<EditText>(R.id.et_phone)
        mBack!!.setOnClickListener(this)
        mTitle!!.setOnClickListener(this)
        mTag1!!.setOnClickListener(this)
        mTag2!!.setOnClickListener(this)
        mTag3!!.setOnClickListener(this)
        mCommit!!.setOnClickListener(this)
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.header_back -> finish()
            R.id.btn_commit -> commit()
            // Each tag branch gives the tapped view the filled style with white text and resets
            // the other two to the bordered style, so only one tag looks selected; tapping the
            // same tag again just reapplies the same styles.
            R.id.tv_tag1 -> {
                mTag = "【产品建议】"
                mTag1!!.setBackgroundResource(R.drawable.shape_blue_corner)
                mTag1!!.setTextColor(ContextCompat.getColor(this, R.color.white))
                mTag2!!.setBackgroundResource(R.drawable.shape_blue_border)
                mTag2!!.setTextColor(ContextCompat.getColor(this, R.color.black_half))
                mTag3!!.setBackgroundResource(R.drawable.shape_blue_border)
                mTag3!!.setTextColor(ContextCompat.getColor(this, R.color.black_half))
            }
            R.id.tv_tag2 -> {
                mTag = "【Bug】"
                mTag2!!.setBackgroundResource(R.drawable.shape_blue_corner)
                mTag2!!.setTextColor(ContextCompat.getColor(this, R.color.white))
                mTag1!!.setBackgroundResource(R.drawable.shape_blue_border)
                mTag1!!.setTextColor(ContextCompat.getColor(this, R.color.black_half))
                mTag3!!.setBackgroundResource(R.drawable.shape_blue_border)
                mTag3!!.setTextColor(ContextCompat.getColor(this, R.color.black_half))
            }
            R.id.tv_tag3 -> {
                mTag = "【其他】"
                mTag3!!.setBackgroundResource(R.drawable.shape_blue_corner)
                mTag3!!.setTextColor(ContextCompat.getColor(this, R.color.white))
                mTag2!!.setBackgroundResource(R.drawable.shape_blue_border)
                mTag2!!.setTextColor(ContextCompat.getColor(this, R.color.black_half))
                mTag1!!.setBackgroundResource(R.drawable.shape_blue_border)
                mTag1!!.setTextColor(ContextCompat.getColor(this, R.color.black_half))
            }
        }
    }

    private fun commit() {
        var txt = mEditAdvice!!.text.toString()
        // Only text longer than four characters is sent, counted before any tag is added; "good"
        // (4 characters) shows the advice_number toast, and no request is made.
        if (txt.length > 4) {
            // The progress dialog is created before the request starts, so mDialog is set by the
            // time either callback dismisses it.
            showDialog()
            // With no tag chosen mTag stays empty and the text goes out unchanged; choosing the
            // Bug tag and typing "crash on start" sends "【Bug】 // crash on start".
            if (mTag != "") {
                txt = "$mTag // $txt"
            }
            UserService.userAdvice(txt, object : ThreadHandler.OnThreadHandlerListener {
                override fun success(obj: Any) {
                    mDialog!!.dismiss()
                    showSuccessDialog()
                }

                override fun failure() {
                    mDialog?.dismiss()
                    ToastUtils.makeText(this@AdviceAct, "failure", true).show()
                }
            })
        } else {
            ToastUtils.makeText(this, R.string.advice_number, true).show()
        }
    }

    private fun showDialog() {
        mDialog = PromptDialog(this, R.style.prompt_dialog)
        mDialog!!.setText("正在提交")
        mDialog!!.show()
    }

    private fun showSuccessDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("提交成功")
        builder.setMessage(R.string.advice_succeed)
        builder.setNegativeButton("取消", object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {
                finish()
            }
        })
        builder.setPositiveButton("确定", object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {
                finish()
            }
        })
        // Both buttons and the dismiss listener call finish, so the screen closes however the
        // confirmation dialog is left.
        builder.setOnDismissListener { finish() }
        builder.show()
    }

    /**
     * Every exit that goes through finish, such as the header back button and the confirmation
     * dialog, also plays animActOut after the activity is told to close.
     */
    override fun finish() {
        super.finish()
        animActOut()
    }

    override fun onResume() {
        super.onResume()
        // MobclickAgent.onResume here and MobclickAgent.onPause below form a pair so Umeng
        // analytics can measure time spent on this screen; keep both or neither.
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }
}
