package model

import android.graphics.Bitmap

/** A segmented image (the foreground cut out of a photo), handed to a view to show. */
class Segment(val bitmap: Bitmap)
