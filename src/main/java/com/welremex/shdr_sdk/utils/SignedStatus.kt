package com.welremex.shdr_sdk.utils

/**
 * <P>签约步骤</P>
 * <ul>
 *     <li>[CREATED] 1 保单创建完毕</li>
 *     <li>[SIGNING] 2 签约中</li>
 *     <li>[SIGNED] 3 签约已完成</li>
 *     <li>[DOCGENING] 4 电子保单生成完毕</li>
 *     <li>[COMPLETED] 5 电子保单生成成功,点击查看进行确认</li>
 * </ul>
 */
object SignedStatus {
    /**
     * Values follow the signing order listed above, from 1 to 5, so keep each one distinct.
     */
    const val CREATED = 1
    const val SIGNING = 2
    const val SIGNED = 3
    const val DOCGENING = 4
    const val COMPLETED = 5
}
