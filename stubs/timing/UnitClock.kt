// Stand-in for the library clock kept as MultiRoleDelegate kind 26's delegate (a clock in one time unit).
package timing

import app.dispatch.MultiRoleDelegate
import java.util.concurrent.TimeUnit

class UnitClock(unit: TimeUnit)
