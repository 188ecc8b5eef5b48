/*
 * Shows the signed-in agent's profile: a round avatar, the name, and a list of account rows, all
 * read from Configs.agentInfo, plus a logout button. The rows are captured when the fragment is
 * created and handed to a quick adapter in initData. Logout wipes the session and opens one of two
 * login screens.
 */
package com.example.personal.ui

import android.view.View
import android.widget.TextView
import androidx.paging.ExperimentalPagingApi
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.common.base.AppManager
import com.example.common.base.BaseFragment
import com.example.common.utils.IdTypeNameTransUtils
import com.example.common.utils.MMKVUtil
import com.example.common.utils.RemoveCookieUtil
import com.example.personal.R
import com.example.personal.bean.FragmentPersonalInfoBean
import com.example.personal.databinding.FragmentPersonalBinding
import com.example.personal.viewmodel.PersonalViewModel
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.welremex.shdr_sdk.service.model.AgentInfo
import com.welremex.shdr_sdk.utils.Configs
import org.koin.androidx.viewmodel.ext.android.viewModel

@ExperimentalPagingApi
class PersonalFragment : BaseFragment<FragmentPersonalBinding>() {

    companion object

    private val mViewMode by viewModel<PersonalViewModel>()
    /**
     * Built once, when the fragment is constructed, so later changes to Configs.agentInfo do not
     * reach these rows. Null text fields become empty strings, and idType is stored as its string
     * form.
     */
    private val userInfoDataList = mutableListOf(
        FragmentPersonalInfoBean("工号",Configs.agentInfo.agentCode ?: ""),
        FragmentPersonalInfoBean("手机号",Configs.agentInfo.mobile ?: ""),
        FragmentPersonalInfoBean("证件类型",Configs.agentInfo.idType.toString()),
        FragmentPersonalInfoBean("证件号码",Configs.agentInfo.idNo ?: ""),
        FragmentPersonalInfoBean("中介机构",Configs.agentInfo.orgName ?: "")
    )
    private val adapter by lazy {
        object : BaseQuickAdapter<FragmentPersonalInfoBean, BaseViewHolder>(
            R.layout.item_fragment_personal_userinfo
        ) {
            override fun convert(holder: BaseViewHolder, item: FragmentPersonalInfoBean) {
                holder.getView<TextView>(R.id.tvUserInfoKey).apply {
                    text = item.key
                }
                // Only the 证件类型 row is matched by its label. IdTypeNameTransUtils turns its stored
                // idType string into display text, while every other row shows its value as it is.
                if (item.key == "证件类型") {
                    holder.getView<TextView>(R.id.tvUserInfoValue).apply {
                        text = IdTypeNameTransUtils.transIntToStr(item.value)
                    }
                } else {
                    holder.getView<TextView>(R.id.tvUserInfoValue).apply {
                        text = item.value
                    }
                }
            }
        }
    }

    override fun initData() {
        //加载头像
        val ImgUrl = Configs.agentInfo.headImage
        mBinding?.run {
            // A null or empty headImage falls back to the launcher icon, so the avatar view always
            // receives an image.
            if (ImgUrl.isNullOrEmpty()) {
                Glide.with(this@PersonalFragment)  //主要获取生命周期的作用
                    .load(R.mipmap.ic_launcher_round)
                    .circleCrop() //直接使用实现的Transformation
                    .into(this.ivHead)
            } else {
                Glide.with(this@PersonalFragment)  //主要获取生命周期的作用
                    .load(ImgUrl)
                    .circleCrop() //直接使用实现的Transformation
                    .into(this.ivHead)
            }
        }
        //加载个人信息recyclerView
        context?.let {
            // The layout manager is set only when the fragment has a context, but the adapter
            // below is attached either way.
            mBinding?.rvUserInfo?.layoutManager = LinearLayoutManager(it)
        }
        mBinding?.rvUserInfo?.adapter = adapter
        adapter.setNewInstance(userInfoDataList)

        //退出登陆按钮
        mBinding?.tvLogout?.setOnClickListener(::logout)
        //加载姓名
        mBinding?.tvUserName?.text = Configs.agentInfo.name?: ""

    }

    private fun logout(view: View){
        //清除数据
        Configs.agentInfo = AgentInfo("", "", "", "", "", 1, "", "", 1, "")
        Configs.accessToken = ""
        RemoveCookieUtil.removeCookie()
        //清除缓存的activity
        AppManager.finishAllActivity()
        // A missing key counts as "1". Missing, empty or "1" opens LoginActivity, and any other
        // value, such as "2", opens CertificatePwdLoginActivity.
        val loginModel = MMKVUtil.decodeString("loginModel") ?: "1"
        if (loginModel == "" || loginModel == "1") {
            ARouter.getInstance().build("/login/LoginActivity").navigation()
        } else {
            ARouter.getInstance().build("/login/CertificatePwdLoginActivity").navigation()
        }
    }

    override fun onResume() {
        super.onResume()
        // Re-applied on each resume, so the bars are shown again whenever this fragment comes back
        // to the foreground.
        ImmersionBar.with(this).hideBar(BarHide.FLAG_SHOW_BAR).init()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_personal
    }

}
