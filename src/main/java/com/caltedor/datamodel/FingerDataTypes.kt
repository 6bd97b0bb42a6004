package com.caltedor.datamodel

/**
 * Data formats for FingerData. Parcels store each entry's ordinal, not i.
 */
enum class FingerDataTypes(val i: Int) {
    JPEG(0),
    PNG(1),
    ISO(2),
    ANSI(3),
    WSQ(4)
}
