// Stand-in for Room's Migration (start and end schema versions).
package migration

abstract class SchemaMigration(@JvmField val startVersion: Int, @JvmField val endVersion: Int)
