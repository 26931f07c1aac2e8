package privacy

import android.app.Activity

/**
 * Owner of the home screen's consent request: the UMP callbacks (ResultCallback kind 4,
 * CallbackDispatcher kind 18, ConsentFormListener) reach the asking activity through it.
 */
class ConsentManager(@JvmField val activity: Activity)
