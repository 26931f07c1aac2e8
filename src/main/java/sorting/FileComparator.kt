package sorting

import java.io.File

/**
 * Orders saved files; kind 3 (the only one used, by "My creations") puts the newest first.
 */
class FileComparator(@JvmField val kind: Int) : Comparator<File> {
    override fun compare(first: File, second: File): Int {
        return second.lastModified().compareTo(first.lastModified())
    }
}
