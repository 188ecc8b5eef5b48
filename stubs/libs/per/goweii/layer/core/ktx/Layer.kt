// Stand-in for goweii Layer (not served by the registry): Kotlin builders for a layer's bind callback and level.
package per.goweii.layer.core.ktx

import per.goweii.layer.popup.PopupLayer

@Suppress("UNCHECKED_CAST")
fun <T : PopupLayer> T.onBindData(onBindData: T.() -> Unit): T = apply {
    addOnBindDataListener { layer -> (layer as T).onBindData() }
}

fun <T : PopupLayer> T.level(level: Int): T = apply { setLevel(level) }
