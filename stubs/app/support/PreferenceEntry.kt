// Stand-in for WorkManager's Preference entity and its Room insertion adapter.
package app.support

class PreferenceEntry

interface PreferenceInsertAdapter {
    fun insert(entry: PreferenceEntry)
}
