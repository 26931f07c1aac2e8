// Stand-in for the library clock kept as androidx.room.j kind 26's delegate (a clock in one time unit).
package timing

import java.util.concurrent.TimeUnit

class UnitClock(unit: TimeUnit)
