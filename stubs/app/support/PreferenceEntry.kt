// Stand-in for WorkManager's Preference entity and its Room insertion adapter.
package app.support

class PreferenceEntry(val key: String, val value: Long?)

interface PreferenceInsertAdapter {
    fun insert(entry: PreferenceEntry)
}
