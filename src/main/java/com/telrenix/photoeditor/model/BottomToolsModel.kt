/*
 * Filled field by field after construction; until then image stays 0 and name stays empty.
 */
package com.telrenix.photoeditor.model

/**
 * One entry of a tool screen's bottom option list: icon drawable and label.
 */
class BottomToolsModel {
    var image: Int = 0
    var name: String = ""
}
