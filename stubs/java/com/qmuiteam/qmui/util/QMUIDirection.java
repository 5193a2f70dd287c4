// Stand-in for QMUI 1.x QMUIDirection (no registry serves QMUI 1.x): the way a view slides.
package com.qmuiteam.qmui.util;

public enum QMUIDirection {
    TOP_TO_BOTTOM, BOTTOM_TO_TOP
}
