// Stand-in for goweii Layer (not served by the registry): Kotlin builder for a layer's content layout.
package per.goweii.layer.dialog.ktx

import per.goweii.layer.popup.PopupLayer

fun <T : PopupLayer> T.contentView(contentViewId: Int): T = apply { setContentView(contentViewId) }
